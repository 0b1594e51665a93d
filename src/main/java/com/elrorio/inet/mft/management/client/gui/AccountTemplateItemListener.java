/*
 * Forwards each item state change of a selection component to the editor, applying the event's
 * item as an AccountTemplate through AccountTemplateEditor.applyTemplateTo.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AccountTemplateItemListener implements ItemListener {

    private final AccountTemplateEditor editor;

    AccountTemplateItemListener(AccountTemplateEditor editor) {
        this.editor = editor;
    }

    public void itemStateChanged(ItemEvent e) {
        // The cast throws ClassCastException if the component holds items of another type.
        AccountTemplateEditor.applyTemplateTo(editor, (AccountTemplate) e.getItem());
    }
}
