/*
 * Requests a certificate for the key pair selected in a KeyPairPanel. When an item is selected, a
 * dialog asks for a file path. A CertificateRequestEvent then carries the issuer name of the
 * record's first certificate, the key pair and that path. A failed dispatch is reported through
 * ErrorEvent and the dialog is shown again; success or cancel ends the loop. Resources and errors
 * use the inherited context, while the request goes to the separate events context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificates.CertificateDetailsTreeItem;
import com.elrorio.inet.mft.management.client.gui.certificates.KeyPairPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;

class CertificateAction extends ContextAction {

    private static final String nameText;
    private static final String descriptionText;
    private static final String dialogTitle = decode(prepareChars(""));

    /**
     * Context that receives the certificate request; error reporting still uses the inherited
     * context.
     */
    private final EventContext events;
    private final KeyPairPanel keyStoreSelector;

    static {
        descriptionText = decode(prepareChars(""));
        nameText = decode(prepareChars(""));
    }

    public CertificateAction(EventContext context, EventContext events,
                             KeyPairPanel panel) {
        // The static initializer has already set nameText and descriptionText before any instance
        // is built.
        super(context, nameText, descriptionText);
        Assert.notNull(events);
        this.events = events;
        Assert.notNull(panel);
        keyStoreSelector = panel;
    }

    public void actionPerformed(ActionEvent event) {
        CertificateDetailsTreeItem item = keyStoreSelector.getSelectedItem();
        // Without a selection the action does nothing and shows no dialog.
        if (item == null) {
            return;
        }
        // The panel and dialog are created once and reused on every retry of the loop below.
        FilePathPanel pathPanel = new FilePathPanel(context);
        StandardDialog dialog = new StandardDialog(null,
                new StringResource(context, dialogTitle).toString(), pathPanel,
                context);
        // Shows the dialog again after a failure until it succeeds or is canceled.
        while (!showDialog(dialog)) {
            KeyPairRecord record = item.getKeyPairRecord();
            // Uses the first certificate of the record's chain; its issuer is rendered by
            // X500Principal.getName in RFC 2253 form.
            X509Certificate certificate = (X509Certificate) record.getCertificates()[0];
            String issuerName = certificate.getIssuerX500Principal().getName();
            try {
                new CertificateRequestEvent(events, issuerName,
                        record.getKeyPair(), pathPanel.getPath()).dispatch();
                // Leaving here ends the retry loop after a dispatch that did not throw.
                return;
            } catch (Throwable e) {
                // Any failure from the dispatch is shown, and control goes back to the loop
                // condition so the user can pick another path.
                new ErrorEvent(context, e, true).fire();
            }
        }
    }

    /**
     * Shows and then disposes the dialog, and returns true when the user canceled, which is what
     * stops the caller's loop.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Only a one-character input is changed, XORed with 80, the value decode uses at positions 4,
     * 9 and so on.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 80);
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decode(char[] chars) {
        // Index 3 gives 3 % 5 = 3, so mask 69; index 5 wraps back to 72.
        for (int i = 0, len = chars.length; i < len; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 3;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 69;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
