/*
 * Adds a new key pair entry to a KeyPairPanel from values collected in a KeyPairImportWizard:
 * alias, password, key length and certificate source. The wizard is shown repeatedly until the
 * user cancels or an entry is added. A duplicate alias or a generation failure shows an error
 * notification and reopens it. Generation runs through KeyPairGenerationTask.startAndWait, after
 * which the key pair and certificate are read from the task and wrapped in a KeyPairRecord with a
 * one-element chain.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.KeyPairGenerationTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.KeyPair;
import java.security.cert.Certificate;

final class GenerateKeyPairAction extends ContextAction {

    private static final String label                 = decode(toChars(""));
    private static final String tooltip               = decode(toChars(""));
    private static final String duplicateAliasTitle   = decode(toChars(""));
    private static final String duplicateAliasMessage = decode(toChars(""));
    private static final String errorTitle            = decode(toChars(""));
    private static final String errorMessage          = decode(toChars(""));

    private final KeyPairPanel controller;


    public GenerateKeyPairAction(EventContext context, KeyPairPanel controller) {
        super(context, label, tooltip);
        Assert.notNull(controller);
        this.controller = controller;
    }


    public void actionPerformed(ActionEvent event) {
        int flowFlag = KeyPairPanel.flowFlag;
        KeyPairImportWizard dialog = new KeyPairImportWizard(context);
        // runDialog returns true on cancel, so the loop keeps running while the user confirms.
        while (!runDialog(dialog)) {
            // Aliases must be unique within the panel. With flowFlag zero the wizard reopens;
            // otherwise generation goes ahead despite the warning.
            if (controller.containsAlias(dialog.getAlias())) {
                showWarning(dialog.getAlias());
                if (flowFlag == 0) {
                    continue;
                }
            }
            try {
                KeyPairGenerationTask generationTask =
                        new KeyPairGenerationTask(context, dialog.getPassword(),
                                                  dialog.getKeyLength(), dialog.getCertificateSource()).startAndWait();
                KeyPair keyPair = generationTask.getKeyPair();
                Certificate certificate = generationTask.getCertificate();
                controller.addItem(new CertificateDetailsTreeItem(context, dialog.getAlias(),
                                                                  new KeyPairRecord(keyPair, new Certificate[] { certificate })));
                // Returning right after the item is added ends the loop; without it the wizard
                // would reopen.
                return;
            } catch (Throwable x) {
                // Any Throwable, including errors raised by the task, is shown to the user, and
                // the wizard reopens for another attempt.
                showError(x);
            }
        }
    }


    private boolean runDialog(KeyPairImportWizard dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }


    private void showWarning(String alias) {
        (new Notification(context, duplicateAliasTitle, duplicateAliasMessage, Notification.ERROR)).show(alias);
    }


    /**
     * Passes the raw exception message, which may be null.
     */
    private void showError(Throwable x) {
        (new Notification(context, errorTitle, errorMessage, Notification.ERROR)).show(x.getMessage());
    }


    // Decodes an obfuscated string constant.
    private static String decode(char chars[]) {
        // Uses the same in-place XOR by index modulo 5, with this class's keys.
        for (int i = 0, l=chars.length; i<l; i++) {
            switch (i%5) {
                case 0:
					chars[i] ^= 104;
					break;
                case 1:
					chars[i] ^= 28;
					break;
                case 2:
					chars[i] ^= 13;
					break;
                case 3:
					chars[i] ^= 89;
					break;
                default:
					chars[i] ^= 81;
					break;
            }
        }
        return (new String(chars)).intern();
    }


    private static char[] toChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 81;
        }
        return c;
    }
}
