/*
 * Creates a button whose action is an InsertTextAction built from the context and args. The button
 * also registers an ActionFocusListener that is bound to the button itself.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class FocusAwareButton
        extends JButton {

    public FocusAwareButton(EventContext context, String[] args) {
        super(new InsertTextAction(context, args));
        addFocusListener(new ActionFocusListener(this));
    }
}
