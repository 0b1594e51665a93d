/*
 * Uninstaller step that deletes the installation directory through FileTools.delete and always
 * reports success to the uninstaller.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.FileTools;

import java.io.File;

public final class DeleteFilesAction extends AbstractUninstallAction {
    public boolean uninstall(UninstallerContext context) throws UserCanceledException {
        File target = context.getInstallationDirectory();

        // File.deleteOnExit also asks the JVM to remove the directory when it exits.
        target.deleteOnExit();

        FileTools.delete(target, true);

        return true;
    }
}
