/*
 * A Swing button whose action is a CertificateAction built from the two event contexts and the
 * key-pair panel; the constructor also creates a CertificateRequestHandler on the parent context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.certificates.KeyPairPanel;
import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

/**
 * <p>A button bound to a CertificateAction.</p>
 */
public class ActionButton extends JButton {

    public static int count;

    public ActionButton(EventContext context, EventContext parentContext, KeyPairPanel panel) {
        // The button takes its text, icon and enabled state from the action passed to super.
        super(new CertificateAction(context, parentContext, panel));
	    new CertificateRequestHandler(parentContext);
    }
}
