/*
 * Runs the key pair import for a KeyPairPanel. actionPerformed shows a KeyStoreImportPanel in a
 * dialog, and for as long as the user confirms it, the method checks the entered key file path
 * against the panel's aliases, asks the key pair importers for a key pair, asks the chain
 * importers for a certificate chain, and adds a new CertificateDetailsTreeItem under that path.
 * Any failure is shown through showError and the same dialog is shown again, keeping the user's
 * entries. If no importer yields a chain, the user may confirm a fallback that builds one
 * self-signed certificate from a TransferSettingsPanel.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.TransferSettingsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class ImportKeyPairAction extends ContextAction {

    private static final String actionName;
    private static final String actionDescription;
    private static final String dialogTitle;
    private static final String infoTitle;
    private static final String infoMessage;
    private static final String errorTitle;
    /**
     * Used as the message argument of the error Notification; the text of the caught exception is
     * passed separately to show.
     */
    private static final String errorPrefix = decode(prepareChars(""));
    private static final String noKeyPairMessage;
    private static final String noChainMessage;
    private static final String mismatchMessage;
    private static final String confirmTitle;
    private static final String confirmMessage;
    private static final String certificateDialogTitle;

    static {
        // Every constant is built by decode while the class initializes. None of them reads
        // another, so the order of these assignments has no effect.
        infoTitle = decode(prepareChars(""));
        dialogTitle = decode(prepareChars(""));
        confirmTitle = decode(prepareChars(""));
        infoMessage = decode(prepareChars(""));
        actionName = decode(prepareChars(""));
        mismatchMessage = decode(prepareChars(""));
        noKeyPairMessage = decode(prepareChars(""));
        noChainMessage = decode(prepareChars(""));
        certificateDialogTitle = decode(prepareChars(""));
        confirmMessage = decode(prepareChars(""));
        actionDescription = decode(prepareChars(""));
        errorTitle = decode(prepareChars(""));
    }

    /**
     * The panel that owns the tree, used both for the duplicate alias check and as the target of
     * addItem.
     */
    private final KeyPairPanel panel;

    /**
     * Create new action instance.
     * 
     * @param context the event context.
     * @param keyPairPanel the KeyPairPanel.
     */
    public ImportKeyPairAction(EventContext context, KeyPairPanel keyPairPanel) {
        super(context, actionName, actionDescription);
        Assert.notNull(keyPairPanel);
        panel = keyPairPanel;
    }

    /**
     * Show the key importer dialog. Get the private/public key pair and certificate
     * chain. Create a new item in the tree.
     * 
     * @param event the action event.
     */
    public void actionPerformed(ActionEvent event) {
        // breakFlag is copied once, so a change to it while the dialog is open does not affect
        // this run.
        int flag = KeyPairPanel.breakFlag;
        KeyStoreImportPanel importPanel =
                        new KeyStoreImportPanel(context);
        StandardDialog dialog = new StandardDialog(null,
                        new StringResource(context, dialogTitle).toString(), importPanel,
                        context);
        // showDialog returns true on cancel, so the loop goes on only while the user confirms.
        // Each pass shows the same dialog and the same importPanel again, so earlier input is
        // still there after an error.
        while (!showDialog(dialog)) {
            // The key file path is used as the alias of the new tree item.
            String alias = importPanel.getKeyFilePath();
            // When the alias already exists and breakFlag is 0, the user is told and the dialog
            // reopens without importing. When the flag is nonzero, the import goes ahead after the
            // notice.
            if (panel.containsAlias(alias)) {
                showInfo(alias);
                if (flag == 0) {
                    continue;
                }
            }
            try {
                // The key pair has to be loaded first, because importCertificateChain compares the
                // chain's first public key with this record.
                KeyPairRecord record = importKeyPair(importPanel.getKeyPairImporters());
                record.setCertificates(importCertificateChain(importPanel.getCertificateChainImporters(),
                                                              record));
                // The item is added only after the key pair and the chain have both been obtained,
                // and return then ends the dialog loop.
                panel.addItem(new CertificateDetailsTreeItem(context, alias, record));
                return;
            } catch (Throwable e) {
                showError(e);
            }
        }
    }

    /**
     * Show dialog and return cancel status.
     *
     * @param dialog the standard dialog.
     * 
     * @return {@code true} if the key importer dialog was canceled.
     */
    private boolean showDialog(StandardDialog dialog) {
        // The dialog is disposed before its canceled state is read, and a later setVisible in the
        // caller's loop displays it again.
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Import key pair.
     * 
     * @param importers importer array.
     * 
     * @return the key pair record.
     * 
     * @throws IOException if no importer provides a key pair
     */
    private KeyPairRecord importKeyPair(KeyPairImporter[] importers) throws IOException {
        // Tries the importers in array order and returns the first key pair obtained without an
        // exception. For an empty array, or when every importer throws, the method throws an
        // IOException with noKeyPairMessage. When breakFlag is nonzero, only the first importer is
        // tried.
        int i = 0;
        int flag = KeyPairPanel.breakFlag;
        while (i < importers.length) {
            try {
                return importers[i].getKeyPair();
            } catch (Exception e) {
                i++;
                if (flag != 0)
                    break;
            }
        }
        throw new IOException(new StringResource(context, noKeyPairMessage).toString());
    }

    /**
     * Import certificate chain.
     * 
     * @param importers the importer array.
     * @param record the key pair record.
     * 
     * @return the certificate chain.
     * 
     * @throws IOException if no chain is available or it does not match the key pair
     */
    private Certificate[] importCertificateChain(CertificateChainImporter[] importers,
                                                 KeyPairRecord record) throws IOException {
        // Tries the importers in order until one returns a non-null chain. An IOException from an
        // importer is ignored and the next one is tried, while other exceptions propagate to
        // actionPerformed. When breakFlag is nonzero, the loop stops after one importer.
        int i = 0;
        int flag = KeyPairPanel.breakFlag;
        Certificate[] chain = null;
        while (i < importers.length && chain == null) {
            try {
                chain = importers[i].getCertificateChain();
            } catch (IOException e) {
            }
            i++;
            if (flag != 0)
                break;
        }

        // The fallback is offered only when no importer produced a chain. confirmFallback is not
        // called at all when a chain was found.
        if (chain == null && confirmFallback()) {
            chain = chooseCertificates(record);
        }

        // This is reached when the user declined the fallback, cancelled its dialog or certificate
        // generation failed.
        if (chain == null) {
            throw new IOException(new StringResource(context, noChainMessage).toString());
        }

        // The first certificate must carry the record's public key. For example, a chain that was
        // read from a different key store than the key pair fails here and is reported with
        // mismatchMessage.
        if (!record.getPublic().equals(chain[0].getPublicKey())) {
            throw new IOException(new StringResource(context, mismatchMessage).toString());
        }

        return chain;
    }

    /**
     * Show the information message.
     * 
     * @param alias the private key alias.
     */
    private void showInfo(String alias) {
        // alias is the text passed to show, telling the user which alias is already present.
        new Notification(context, infoTitle, infoMessage, Notification.ERROR)
                        .show(alias);
    }

    /**
     * Show the error message.
     * 
     * @param e the error.
     */
    private void showError(Throwable e) {
        // Falls back to toString when the exception has no message, so the notification always
        // gets some detail text.
        new Notification(context, errorTitle, errorPrefix, Notification.ERROR)
                        .show(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    /**
     * Confirm fallback.
     * 
     * @return the fallback status.
     */
    private boolean confirmFallback() {
        // The Confirmation result decides whether importCertificateChain goes on to
        // chooseCertificates.
        return new Confirmation(context, confirmTitle, confirmMessage).show();
    }

    /**
     * Choose certificates.
     * 
     * @param record the key pair record.
     * 
     * @return the created certificate array.
     */
    private Certificate[] chooseCertificates(KeyPairRecord record) {
        // The user fills in a TransferSettingsPanel, and SelfSignedCertificateGenerator reads it
        // to create the certificate.
        TransferSettingsPanel settingsPanel = new TransferSettingsPanel(context);
        StandardDialog dialog = new StandardDialog(null,
                        new StringResource(context, certificateDialogTitle)
                                        .toString(), settingsPanel, context);
        dialog.setVisible(true);
        dialog.dispose();
        // On confirmation, the method returns a single-element chain holding a certificate for the
        // record's own key pair, so the check on the first public key in importCertificateChain
        // passes.
        if (!dialog.isCanceled()) {
            CertificateGenerator generator = new SelfSignedCertificateGenerator(
                                                                                settingsPanel);
            try {
                return new Certificate[] {
                    generator.createCertificate(record.getKeyPair())
                };
            } catch (Exception e) {
            }
        }
        // null means cancel or a generation failure, and importCertificateChain turns it into the
        // noChainMessage error.
        return null;
    }

    /**
     * A one-character input is XORed with 97 here and then XORed again by decode.
     */
    private static char[] prepareChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 97;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys, picked by index % 5. For example, index
     * 7 gives 7 % 5 = 2 and so key 117. The result is interned, so equal decoded strings share one
     * instance.
     */
    private static String decode(char[] chars) {
        int index, length, bound;
        for (index = 0, length = bound = chars.length; index < length; bound = length) {
            char[] target = chars;
            int position = index;
            char current = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 97;
            }
            target[position] = (char) (current ^ key);
            ++index;
        }
        return (new String(chars)).intern();
    }

}
