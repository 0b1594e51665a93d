/*
 * Checked exception with only a no-argument constructor and no message.
 */
package com.elrorio.inet.vfs;

public class FileException extends Exception {

    public FileException() { }

}
