package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Shows what the management client knows about the product installation (its licence and the
 * server's network interfaces, see {@link KeyInfoPanel}) with a single button that closes it.
 */
final class OkDialog extends StandardDialog {
    private static final String titleKey = "OkDialog.title";

    public OkDialog(EventContext context) {
        super(null, new StringResource(context, titleKey).toString(), new KeyInfoPanel(context), context);
    }

    /**
     * Replaces the default buttons with one button for the inherited okAction.
     */
    protected JPanel composeButtonsPanel() {
        return UITools.createButtonsPanel(new JButton[]{new JButton(okAction)}, 2);
    }
}
