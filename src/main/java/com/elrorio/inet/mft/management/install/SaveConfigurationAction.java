/*
 * Installer step that writes the manager and client configuration files into the installation
 * directory. The host, port and password come from installer variables. A file that already exists
 * is replaced only after the user confirms. The client file gets the same settings with a shorter
 * timeout. Any failure is shown as an error message, and the step reports failure instead of
 * throwing.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.gui.tools.Confirmation;

import java.io.File;

public final class SaveConfigurationAction extends AbstractInstallAction {
    private static final String MANAGER_CONFIG_FILE = decode(unmask(""));
    private static final String CLIENT_CONFIG_FILE = decode(unmask(""));
    private static final String[] strings = {decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask(""))};
    private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 600000;

    public boolean install(InstallerContext context) throws UserCanceledException {
        try {
            String host = (String) context.getVariable(strings[4]);
            // The cast unboxes the variable, so it must hold an Integer. A missing variable gives
            // a NullPointerException, which the catch below shows as an error.
            int port = (Integer) context.getVariable(strings[3]);
            String password = (String) context.getVariable(strings[2]);

            ManagerConfiguration managerConfig =
                new ManagerConfiguration(host, port, password, DEFAULT_MANAGER_TIMEOUT, false);

            File managerConfigFile = new File(context.getInstallationDirectory(), MANAGER_CONFIG_FILE);
            // Because of short-circuit evaluation, the user is asked only when the file already
            // exists.
            if (!managerConfigFile.exists() || confirmFileOverwriting(managerConfigFile)) {
                new ManagerConfigurationFile(managerConfigFile.getAbsolutePath(), null).write(managerConfig);
            }

            File clientConfigFile = new File(context.getInstallationDirectory(), CLIENT_CONFIG_FILE);
            if (!clientConfigFile.exists() || confirmFileOverwriting(clientConfigFile)) {
                // The timeout is lowered only in this branch, after the manager file has been
                // handled, so the manager file always keeps DEFAULT_MANAGER_TIMEOUT.
                managerConfig.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
                new ManagerConfigurationFile(clientConfigFile.getAbsolutePath(), null).write(managerConfig);
            }

            return true;
        } catch (Throwable e) {
            Util.showErrorMessage(e.getMessage());
            return false;
        }
    }

    private boolean confirmFileOverwriting(File file) throws UserCanceledException {
        // The message is the file's absolute path followed by strings[0]; the file is replaced
        // only when show returns true.
        Confirmation confirmation = new Confirmation(null,
            strings[1],
            file.getAbsolutePath() + strings[0]);

        return confirmation.show();
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed here; all other inputs reach decode unchanged.
            chars[0] ^= 0x29;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key is picked by index mod 5, and the decoded result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 96; break;
                case 1: key = 50; break;
                case 2: key = 114; break;
                case 3: key = 77; break;
                default: key = 41; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
