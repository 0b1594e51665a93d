/*
 * Stand-in for the install4j installer API (com.install4j): not the real installer API.
 * The installer is a host program that no registry serves; this plain type only gives
 * the members that the project's installer scripts and actions call.
 */
package com.install4j.runtime.installer.helper;

/**
 * Stand-in: a script compiled from the installer project; the host calls evaluate with
 * the script's parameters (context first) and reads the result.
 */
public abstract class Script {

    protected abstract Object evaluate(Object[] parameters) throws Exception;
}
