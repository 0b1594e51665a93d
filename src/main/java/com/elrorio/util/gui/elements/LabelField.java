package com.elrorio.util.gui.elements;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * A read-only text field that looks like a label: its text can be selected and copied.
 */
public class LabelField extends JTextField {

    public LabelField() {
        this("");
    }

    public LabelField(String text) {
        super(text);
        setEditable(false);
        // Not opaque and without a border, so it blends into the background like a label.
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }
}
