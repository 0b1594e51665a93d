/*
 * Deletes the key pair selected in a KeyPairPanel only after three checks pass in order. First, a
 * TextEvent asks whether anything still uses the alias. Next, the saved web configuration is
 * checked for HTTPS bound to this alias. Last, the user must confirm. A failed check shows an
 * error notification or simply stops, and the panel item is removed only when all three pass.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.ManagerSettings;
import com.elrorio.inet.mft.management.client.gui.TextEvent;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class DeleteCertificateAction extends ContextAction {

    private static final String label               = decode(toChars(""));
    private static final String confirmTitle        = decode(toChars(""));
    private static final String confirmPrompt       = decode(toChars(""));
    private static final String notifyTitle         = decode(toChars(""));
    private static final String tooltip             = decode(toChars(""));
    private static final String aliasConflictMessage = decode(toChars(""));
    private static final String httpsWarningMessage  = decode(toChars(""));

    private final KeyPairPanel controller;


    public DeleteCertificateAction(EventContext context, KeyPairPanel controller) {
        super(context, label, tooltip);
        Assert.notNull(controller);
        this.controller = controller;
    }


    public void actionPerformed(ActionEvent event) {
        // Without a selection the action does nothing.
        CertificateDetailsTreeItem selectedItem = controller.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        String alias = selectedItem.getAlias();
        // A non-null result describes what still uses the alias. This call lies outside the try
        // block, so its exceptions do not become an ErrorEvent.
        String conflict = new TextEvent(context, alias).dispatch().getResult();
        if (conflict != null) {
            showAliasConflict(alias, conflict);
            return;
        }
        try {
            WebConfiguration configuration = ManagerSettings.load(context).getWebConfiguration();
            // The alias serving as the HTTPS key is refused only while HTTPS is enabled; with
            // HTTPS off, the same alias may be deleted.
            if (configuration.getHttpsEnabled() && alias.equals(configuration.getKeyAlias())) {
                showHttpsWarning(alias);
                return;
            }
            if (confirmDelete(alias)) {
                controller.removeItem(selectedItem);
            }
        } catch (Throwable x) {
            new ErrorEvent(context, x, true).fire();
        }
    }


    private boolean confirmDelete(String alias) {
        // The alias fills the prompt, and true means the user agreed.
        return (new Confirmation(context, confirmTitle, confirmPrompt)).show(alias);
    }


    /**
     * The alias and the conflict text are passed as message arguments, in that order.
     */
    private void showAliasConflict(String alias, String conflict) {
        (new Notification(context, notifyTitle, aliasConflictMessage, Notification.ERROR)).show(
                new Object[] { alias, conflict });
    }


    private void showHttpsWarning(String alias) {
        (new Notification(context, notifyTitle, httpsWarningMessage, Notification.ERROR)).show(alias);
    }


    // Decodes an obfuscated string constant.
    private static String decode(char chars[]) {
        // Uses the same in-place XOR scheme as the other action classes, with this class's own
        // five keys chosen by index modulo 5.
        for (int i = 0, l=chars.length; i<l; i++) {
            switch (i%5) {
                case 0:
					chars[i] ^= 51;
					break;
                case 1:
					chars[i] ^= 100;
					break;
                case 2:
					chars[i] ^= 125;
					break;
                case 3:
					chars[i] ^= 120;
					break;
                default:
					chars[i] ^= 104;
					break;
            }
        }
        return (new String(chars)).intern();
    }


    private static char[] toChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 104;
        }
        return c;
    }
}
