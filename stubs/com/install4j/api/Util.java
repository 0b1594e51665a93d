/*
 * Stand-in for the install4j installer API (com.install4j): not the real installer API.
 * The installer is a host program that no registry serves; this plain type only gives
 * the members that the project's installer scripts and actions call.
 */
package com.install4j.api;

/**
 * Stand-in: messages go to the standard error stream, where the host shows them.
 */
public class Util {

    public static void showErrorMessage(String message) {
        System.err.println(message);
    }
}
