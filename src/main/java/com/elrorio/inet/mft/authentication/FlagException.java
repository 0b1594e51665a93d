/*
 * Checked exception whose class holds a public, mutable static int flag starting at zero.
 */
package com.elrorio.inet.mft.authentication;

public class FlagException extends Exception {

    public static int flag=0;
}
