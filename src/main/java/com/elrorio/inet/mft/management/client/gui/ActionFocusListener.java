/*
 * When focus arrives at the owning button, points its InsertTextAction at the component that focus
 * came from, so the action acts on the field the user just left.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ActionFocusListener extends FocusAdapter {
    private final FocusAwareButton owner;
    
    ActionFocusListener(FocusAwareButton owner) {
        this.owner = owner;
    }
    
    public void focusGained(FocusEvent e) {
        // The owner's action must be an InsertTextAction or the cast fails. The opposite component
        // can be null when focus comes from another window.
        InsertTextAction action = (InsertTextAction)owner.getAction();
        action.setTarget(e.getOppositeComponent());
    }
}
