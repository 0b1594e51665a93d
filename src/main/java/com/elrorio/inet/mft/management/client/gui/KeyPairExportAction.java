/*
 * Runs a DomainWizard in a loop until the user cancels or one pass succeeds. Each pass generates a
 * key pair and certificate, exports the key pair, optionally exports the certificate and public
 * key, then adds a CertificateViewer to the host panel. An alias the host already holds, or any
 * error thrown during generation or export, shows a notification and reopens the same wizard.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.cert.Certificate;

import javax.swing.JOptionPane;

final class KeyPairExportAction extends ContextAction {

    /**
     * Name and description go to the ContextAction superclass; the rest are titles and texts for
     * the notifications and the overwrite confirmation.
     */
    private static final String actionName = decode(toChars(""));
    private static final String actionDescription = decode(toChars(""));
    private static final String successTitle = decode(toChars(""));
    private static final String successMessage = decode(toChars(""));
    private static final String errorTitle = decode(toChars(""));
    private static final String errorMessage = decode(toChars(""));
    private static final String exceptionMessage = decode(toChars(""));
    private static final String overwriteTitle = decode(toChars(""));
    private static final String overwriteMessage = decode(toChars(""));

    /**
     * Receives the new certificate viewer and is checked for duplicate aliases before anything is
     * generated.
     */
    private final KeyStorePanel host;

    public KeyPairExportAction(EventContext eventContext, KeyStorePanel host) {
        super(eventContext, actionName, actionDescription);
        // Fails fast on a missing host rather than on first use in actionPerformed.
        Assert.notNull(host);

        this.host = host;
    }

    public void actionPerformed(ActionEvent e) {
        DomainWizard wizard = new DomainWizard(context);
        // runExportDialog returns true on cancel, so the loop body runs only for a completed
        // wizard. The break at the end of a successful pass is the only other exit.
        while (!runExportDialog(wizard)) {
            // A duplicate alias skips generation entirely and shows the wizard again.
            if (host.containsAlias(wizard.getHost())) {
                showSuccess(wizard.getHost());
                continue;
            }
            try {
                // The task is started and waited for; the same task object is then asked for the
                // key pair and certificate.
                KeyPairGenerationTask task = new KeyPairGenerationTask(context, wizard.getUsername(),
                        wizard.getPort(), wizard.getCertificateStepView()).startAndWait();
                KeyPairRecord record = new KeyPairRecord(task.getKeyPair(), new Certificate[] { task
                        .getCertificate() });
                KeyPairExporter keyPairFile = wizard.createKeyPairExporter(record.getCertificates());
                // exportKeyPair catches its own exceptions and reports a declined overwrite as
                // false, so neither reaches the catch below and the pass goes on.
                exportKeyPair(record, wizard.getKeyAlias(), keyPairFile);

                // Uses the first and only certificate in the chain built above, dated with the key
                // pair record's creation date.
                CertificateRecord certificateRecord = new CertificateRecord(record.getCertificates()[0], record
                        .getCreationDate());
                CertificateExporter certificateFile = wizard.createCertificateExporter();
                if (certificateFile != null) {
                    exportCertificate(certificateRecord, wizard.getKeyFile(), certificateFile);
                }

                PublicKeyExporter publicKeyFile = wizard.createPublicKeyExporter(record.getPrivate());
                if (publicKeyFile != null) {
                    exportPublicKey(new PublicKeyRecord(record.getPublic(), record.getCreationDate()), wizard
                            .getKeyPassword(), publicKeyFile);
                }

                host.addCertificate(new CertificateViewer(context, wizard.getHost(), certificateRecord));
            }
            catch (Throwable throwable) {
                showError(throwable);
                continue;
            }
            break;
        }
    }

    /**
     * Disposes the wizard after it is shown and reports whether it was canceled.
     */
    private boolean runExportDialog(DomainWizard wizard) {
        wizard.setVisible(true);
        wizard.dispose();
        return wizard.isCanceled();
    }

    private void showSuccess(String domain) {
        new Notification(context, successTitle, successMessage, JOptionPane.ERROR_MESSAGE).show(domain);
    }

    private void showError(Throwable t) {
        new Notification(context, errorTitle, errorMessage, JOptionPane.ERROR_MESSAGE).show(t.getMessage());
    }

    /**
     * Writes nothing and returns false when the file exists and overwriting is declined, or when
     * any exception occurs; exceptions are shown to the user instead of thrown.
     */
    private boolean exportKeyPair(KeyPairRecord record, String path, KeyPairExporter file) {
        try {
            File keyFile = new File(path);
            if (keyFile.exists() && !confirmOverwrite(keyFile.getAbsolutePath())) {
                return false;
            }
            file.setKeyPair(record);
            return true;
        } catch (Exception e) {
            showException(e);
            return false;
        }
    }

    /**
     * A null exporter counts as success without touching the file system.
     */
    private boolean exportCertificate(CertificateRecord record, String path, CertificateExporter file) {
        if (file == null) {
            return true;
        }
        try {
            File certFile = new File(path);
            if (certFile.exists() && !confirmOverwrite(certFile.getAbsolutePath())) {
                return false;
            }
            file.setCertificate(record);
            return true;
        } catch (Exception e) {
            showException(e);
            return false;
        }
    }

    /**
     * Same flow as exportCertificate, applied to the public key record.
     */
    private boolean exportPublicKey(PublicKeyRecord record, String path, PublicKeyExporter file) {
        if (file == null) {
            return true;
        }
        try {
            File publicKeyFile = new File(path);
            if (publicKeyFile.exists() && !confirmOverwrite(publicKeyFile.getAbsolutePath())) {
                return false;
            }
            file.setPublicKey(record);
            return true;
        } catch (Exception e) {
            showException(e);
            return false;
        }
    }

    /**
     * Returns the user's answer; the path is passed to show, presumably to fill in the message.
     */
    private boolean confirmOverwrite(String path) {
        return new Confirmation(context, overwriteTitle, overwriteMessage).show(path);
    }

    /**
     * Falls back to toString when the exception has no message, for example a NullPointerException
     * thrown without one.
     */
    private void showException(Exception e) {
        new Notification(context, errorTitle, exceptionMessage, JOptionPane.ERROR_MESSAGE).show(e.getMessage() != null ? e
                .getMessage() : e.toString());
    }

    // Helpers for the encoded string constants.
    private static char[] toChars(String s) {
        // Only one-character strings are changed, with their first character XORed with 0x58.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 from 111, 20, 46, 5, 88, then
     * interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
