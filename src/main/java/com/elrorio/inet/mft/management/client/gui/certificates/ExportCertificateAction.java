/*
 * Exports the certificate and the public key of the key pair selected in a KeyPairPanel to files
 * chosen in a CertificateExportPanel dialog. A refused overwrite or an export error reopens the
 * same dialog so the user can correct the paths. The loop ends on cancel or once both parts
 * succeed. Either part is optional, because a null exporter from the panel counts as success. Both
 * records are built from the first certificate of the chain and the key pair's creation date.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportCertificateAction extends ContextAction {

    private static final String label               = decode(toChars(""));
    private static final String tooltip             = decode(toChars(""));
    private static final String dialogTitle         = decode(toChars(""));
    private static final String errorTitle          = decode(toChars(""));
    private static final String errorNotifyTitle    = decode(toChars(""));
    private static final String overwriteConfirmTitle = decode(toChars(""));
    private static final String overwritePrompt     = decode(toChars(""));
    private final KeyPairPanel controller;


    public ExportCertificateAction(EventContext context, KeyPairPanel controller) {
        super(context, label, tooltip);
        Assert.notNull(controller);
        this.controller = controller;
    }


    public void actionPerformed(ActionEvent event) {
        // Read once per action. When KeyPairPanel.flowFlag is nonzero, the loop makes a single
        // pass even after a failure.
        int flowFlag = KeyPairPanel.flowFlag;
        CertificateDetailsTreeItem selectedItem = controller.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        CertificateExportPanel exportPanel = new CertificateExportPanel(context, true);
        // The same dialog and panel object are shown again on each retry.
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), exportPanel, context);
        boolean success;
        do {
            // showDialog returns true on cancel, which ends the action without exporting.
            if (showDialog(dialog)) {
                break;
            }
            KeyPairRecord keyPairRecord = selectedItem.getKeyPairRecord();
            // Only element 0 of the chain is used, and an empty chain would throw outside any
            // catch.
            CertificateRecord certificateRecord =
                    new CertificateRecord(keyPairRecord.getCertificates()[0], keyPairRecord.getCreationDate());
            PublicKeyRecord publicKeyRecord = new PublicKeyRecord(keyPairRecord.getCertificates()[0].getPublicKey(),
                                                                  keyPairRecord.getCreationDate());
            // The && short-circuits, so the public key is exported only after the certificate part
            // succeeded or was skipped. A false result sends control back to the dialog.
            success = exportCertificate(certificateRecord, exportPanel.getCertificatePath(), exportPanel.createCertificateExporter()) &&
                      exportPublicKey(publicKeyRecord, exportPanel.getPublicKeyPath(),
                                      exportPanel.createPublicKeyExporter(selectedItem.getAlias(), selectedItem.getKeyPairRecord().getPrivate()));
        } while (!success && flowFlag == 0);
    }


    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // Returns the cancel state, not success, so true means stop.
        return dialog.isCanceled();
    }


    private boolean exportCertificate(CertificateRecord certificateRecord, String certificatePath, CertificateExporter certificateExporter) {
        // A null exporter means this part was not requested, and it counts as success.
        if (certificateExporter == null) {
            return true;
        }
        try {
            File destinationFile = new File(certificatePath);
            // An existing file needs explicit consent. A refusal returns false, which reopens the
            // dialog.
            if (destinationFile.exists() && !confirmOverwrite(destinationFile.getAbsolutePath())) {
                return false;
            }
            certificateExporter.setCertificate(certificateRecord);
            return true;
        } catch (Exception x) {
            // Exceptions from the exporter are shown to the user and reported as failure, which
            // triggers another dialog pass.
            showError(x);
            return false;
        }
    }


    private boolean exportPublicKey(PublicKeyRecord publicKeyRecord, String keyPath, PublicKeyExporter publicKeyExporter) {
        // Follows the same rules as exportCertificate, applied to the public key path and
        // exporter.
        if (publicKeyExporter == null) {
            return true;
        }
        try {
            File destinationFile = new File(keyPath);
            if (destinationFile.exists() && !confirmOverwrite(destinationFile.getAbsolutePath())) {
                return false;
            }
            publicKeyExporter.setPublicKey(publicKeyRecord);
            return true;
        } catch (Exception x) {
            showError(x);
            return false;
        }
    }


    private boolean confirmOverwrite(String filePath) {
        return (new Confirmation(context, overwriteConfirmTitle, overwritePrompt)).show(filePath);
    }


    /**
     * Falls back to toString when the exception has no message, so the notification never receives
     * a null text.
     */
    private void showError(Exception x) {
        (new Notification(context, errorTitle, errorNotifyTitle, Notification.ERROR))
                      .show(x.getMessage() != null ? x.getMessage() : x.toString());
    }


    // Decodes an obfuscated string constant.
    private static String decode(char chars[]) {
        // Uses the same in-place XOR by index modulo 5, with this class's keys.
        for (int i = 0, l=chars.length; i<l; i++) {
            switch (i%5) {
                case 0:
					chars[i] ^= 22;
					break;
                case 1:
					chars[i] ^= 69;
					break;
                case 2:
					chars[i] ^= 23;
					break;
                case 3:
					chars[i] ^= 83;
					break;
                default:
					chars[i] ^= 88;
					break;
            }
        }
        return (new String(chars)).intern();
    }


    private static char[] toChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 88;
        }
        return c;
    }
}
