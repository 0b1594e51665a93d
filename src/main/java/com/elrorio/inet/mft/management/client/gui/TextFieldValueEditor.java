/*
 * Value editor backed by a 15-column JTextField that stores every value as text and reads it back
 * as a String.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JComponent;
import javax.swing.JTextField;

class TextFieldValueEditor
implements EditableValue {
    /**
     * The 15 sets the field's preferred width in columns. It is not a limit on the length of the
     * text.
     */
    private final JTextField field = new JTextField(15);

    private TextFieldValueEditor() {
    }

    @Override
    public Object getValue() {
        // This always returns a String, whatever type was set, so setValue(42) followed by
        // getValue gives "42".
        return this.field.getText();
    }

    @Override
    public void setValue(Object value) {
        // The value is stored through toString, so passing null throws NullPointerException.
        this.field.setText(value.toString());
    }

    @Override
    public JComponent getComponent() {
        return this.field;
    }

    /**
     * The Placeholder argument is not used. This package-level constructor only lets package code
     * create instances while the no-argument constructor stays private.
     */
    TextFieldValueEditor(Placeholder placeholder) {
        this();
    }
}
