package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class ImportCertificateChainAction extends ContextAction {

    private static final String actionName = decode(prepareChars(""));
    private static final String actionDescription = decode(prepareChars(""));
    private static final String dialogTitle;
    private static final String errorTitle;
    private static final String noChainMessage = decode(prepareChars(""));
    private static final String noChainMessageAlt = decode(prepareChars(""));
    private static final String mismatchMessage;

    static {
        errorTitle = decode(prepareChars(""));
        dialogTitle = decode(prepareChars(""));
        mismatchMessage = decode(prepareChars(""));
    }

    private final KeyPairPanel panel;

    /**
     * Create new action instance.
     * 
     * @param context the event context.
     * @param keyPairPanel the KeyPairPanel.
     */
    public ImportCertificateChainAction(EventContext context,
                                        KeyPairPanel keyPairPanel) {
        super(context, actionName, actionDescription);
        Assert.notNull(keyPairPanel);
        panel = keyPairPanel;
    }

    /**
     * Show the certificate importer dialog. Get the certificate chain and check it with
     * the public key in the current item.
     * 
     * @param event the action event.
     */
    public void actionPerformed(ActionEvent event) {
        CertificateDetailsTreeItem item = panel.getSelectedItem();
        if (item == null) {
            return;
        }

        CertificateImportPanel importPanel = new CertificateImportPanel(context);
        StandardDialog dialog = new StandardDialog(null,
                        new StringResource(context, dialogTitle).toString(), importPanel,
                        context);
        while (!showDialog(dialog)) {
            try {
                item.setCertificates(importCertificateChain(importPanel.createChainImporters(),
                                                            item.getKeyPairRecord()));
                break;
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
     * @return {@code true} if the certificate importer dialog was canceled.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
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

        if (chain == null) {
            throw new IOException(new StringResource(context, noChainMessageAlt).toString());
        }

        if (!record.getPublic().equals(chain[0].getPublicKey())) {
            throw new IOException(new StringResource(context, mismatchMessage).toString());
        }

        return chain;
    }

    /**
     * Show the error message.
     * 
     * @param e the error.
     */
    private void showError(Throwable e) {
        new Notification(context, errorTitle, noChainMessage, Notification.ERROR)
        				.show(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    private static char[] prepareChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 71;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int index, length, bound;
        for (index = 0, length = bound = chars.length; index < length; bound = length) {
            char[] target = chars;
            int position = index;
            char current = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 71;
            }
            target[position] = (char) (current ^ key);
            ++index;
        }
        return (new String(chars)).intern();
    }
}
