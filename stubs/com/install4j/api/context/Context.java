/*
 * Stand-in for the install4j installer API (com.install4j): not the real installer API.
 * The installer is a host program that no registry serves; this plain type only gives
 * the members that the project's installer scripts and actions call.
 */
package com.install4j.api.context;

import java.io.File;

/**
 * Stand-in: what the host gives to scripts and actions. The host implements it.
 */
public interface Context {

    Object getVariable(String name);

    boolean getBooleanVariable(String name);

    boolean isUnattended();

    File getInstallationDirectory();

    InstallationComponentSetup getInstallationComponentById(String id);
}
