/*
 * Stand-in for the install4j installer API (com.install4j): not the real installer API.
 * The installer is a host program that no registry serves; this plain type only gives
 * the members that the project's installer scripts and actions call.
 */
package com.install4j.api.actions;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

/**
 * Stand-in: base of actions the host runs while uninstalling.
 */
public abstract class AbstractUninstallAction {

    public abstract boolean uninstall(UninstallerContext context) throws UserCanceledException;
}
