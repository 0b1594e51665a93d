/*
 * Exports the entry selected in a KeyStorePanel, using paths and exporters chosen in an
 * ExportOptionsPanel inside a dialog. The entry is either a certificate together with its public
 * key, or a lone public key. The dialog reopens after a failed or declined export, and the loop
 * ends on cancel or success. Both export helpers count a null exporter as done. They return false
 * when the user refuses to overwrite an existing file or when the exporter throws, and in the
 * second case they show the error as a notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class KeyExportAction extends ContextAction {

    private static final String name = decodeString(toCharArrayXor(""));
    private static final String description = decodeString(toCharArrayXor(""));
    private static final String dialogTitle = decodeString(toCharArrayXor(""));
    private static final String notifyTitle = decodeString(toCharArrayXor(""));
    private static final String errorTitle = decodeString(toCharArrayXor(""));
    private static final String confirmTitle = decodeString(toCharArrayXor(""));
    /**
     * Shown with the target file's absolute path as the argument when a file would be overwritten.
     */
    private static final String confirmMessage = decodeString(toCharArrayXor(""));
    private final KeyStorePanel keyStorePanel;

    public KeyExportAction(EventContext context, KeyStorePanel keyStorePanel) {
        super(context, name, description);
        Assert.notNull(keyStorePanel);
        this.keyStorePanel = keyStorePanel;
    }

    public void actionPerformed(ActionEvent e) {
        boolean loopOnce = KeyStorePanel.loopOnce;
        Describable entry = keyStorePanel.getSelectedEntry();
        // With nothing selected in the tree, no dialog opens.
        if (entry == null) return;
        // The flag tells the options panel whether the selection is a certificate, so it can offer
        // certificate export as well as key export.
        ExportOptionsPanel options = new ExportOptionsPanel(context, entry instanceof CertificateViewer);
        StandardDialog sd = new StandardDialog(
                null, new StringResource(context, dialogTitle).toString(), options, context
        );
        // waitForDialog returns true on cancel, so each pass follows one confirmation of the
        // dialog.
        while (!waitForDialog(sd)) {
            if (entry instanceof CertificateViewer) {
                CertificateRecord record = ((CertificateViewer) entry).getCertificateRecord();
                // The public key exported alongside a certificate is built from the certificate's
                // own key and creation date.
                PublicKeyRecord publicKey = new PublicKeyRecord(record.getPublicKey(), record.getCreationDate());
                // Because && short-circuits, the public key is only exported after the certificate
                // export succeeds. Both must succeed to leave the loop.
                if (exportCertificate(record, options.getCertificatePath(), options.createCertificateExporter())
                        && exportPublicKey(publicKey, options.getKeyPath(), options.createPublicKeyExporter(entry.describe(), null))) {
                    break;
                } else if (!loopOnce) continue;
            }
            // The lone-key branch exports the PublicKeyItem's record, labelled with describe().
            // When loopOnce is set, the loop ends after this attempt even if it failed.
            if (exportPublicKey(((PublicKeyItem) entry).getRecord(), options.getKeyPath(), options.createPublicKeyExporter(entry.describe(), null)) || loopOnce)
                break;
        }
    }

    private boolean waitForDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * name is the target file path. An existing file needs the user's confirmation. On success the
     * record is handed to the exporter with setCertificate and the method returns true.
     */
    private boolean exportCertificate(CertificateRecord certificate, String name, CertificateExporter exporter) {
        if (exporter == null) return true;
        try {
            File file = new File(name);
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            exporter.setCertificate(certificate);
            return true;
        } catch (Exception ex) {
            showError(ex);
            return false;
        }
    }

    /**
     * Same steps as exportCertificate, but the record is passed with setPublicKey.
     */
    private boolean exportPublicKey(PublicKeyRecord key, String name, PublicKeyExporter exporter) {
        if (exporter == null) return true;
        try {
            File file = new File(name);
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }
            exporter.setPublicKey(key);
            return true;
        } catch (Exception e) {
            showError(e);
            return false;
        }
    }

    private boolean confirmOverwrite(String fileName) {
        // True means the user agreed to overwrite; false makes the calling export return false.
        return new Confirmation(context, confirmTitle, confirmMessage).show(fileName);
    }

    private void showError(Exception ex) {
        // Falls back to toString() when the exception has no message, so the notification always
        // gets some text.
        new Notification(context, KeyExportAction.notifyTitle, errorTitle, Notification.ERROR).show(
                ex.getMessage() != null ? ex.getMessage() : ex.toString()
        );
    }

    // Prepares an encoded string for decodeString()
    private static char[] toCharArrayXor(String s) {
        // Only one-character input is changed, XORed with 87, matching decodeString's key at index
        // 4.
        char[] arr = s.toCharArray();
        if (arr.length == 1) arr[0] ^= 87;
        return arr;
    }

    // XOR-decodes the characters with a five-value key
    private static String decodeString(char[] s) {
        // Each character is XORed in place with the key at i % 5; for example index 6 gives 6 % 5
        // = 1 and XOR 24. The result is interned.
        for (int end = s.length, i = 0; end > i; i++) {
            char c = s[i];
            switch (i % 5) {
                case 0:
                    c ^= 120;
                    break;
                case 1:
                    c ^= 24;
                    break;
                case 2:
                    c ^= 48;
                    break;
                case 3:
                    c ^= 126;
                    break;
                default:
                    c ^= 87;
                    break;
            }
            s[i] = c;
        }
        return new String(s).intern();
    }

}
