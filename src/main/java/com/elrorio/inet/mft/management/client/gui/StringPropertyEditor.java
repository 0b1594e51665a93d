/*
 * Edits a string property in a 20-column text field placed on the row below its label. refresh
 * resets the text to the StringField's default value, and getValue and setValue read and write the
 * field text directly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTextField;

public final class StringPropertyEditor extends PropertyPanel {
    private static final int columnCount = 20;

    private final JTextField textField = new JTextField(columnCount);

    public StringPropertyEditor(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);
        // Runs before the components are added, so the field already holds the default value when
        // it is first shown.
        refresh();

        addLabel(labelComponent);
        add(textField, new GBC().setGridX(0).setGridY(1).setWeightX(1D).setInsets(new Insets(5, 0, 0, 0)).setFill(GridBagConstraints.HORIZONTAL));
    }

    public String getValue() {
        return textField.getText();
    }

    public void setValue(String value) {
        textField.setText(value);
    }

    /**
     * The cast throws ClassCastException if the descriptor's field type is not a StringField.
     * Because the constructor calls this method, such a descriptor also makes construction fail.
     * Each call discards any text the user has typed.
     */
    public void refresh() {
        StringField stringField = (StringField) property.getFieldType();
        textField.setText(stringField.getDefaultValue());
    }
}
