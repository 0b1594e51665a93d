/*
 * Edits a multi-line memo property in a scrollable text area of 6 rows by 25 columns, placed under
 * the inherited label. getValue and setValue read and write the area's text directly, and refresh
 * resets it to the field type's default value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class MemoEditorPanel
extends PropertyPanel {

    private static final int     rows    = 6;
    private static final int     columns = 25;
    private final JTextArea textArea = new JTextArea(rows, columns);

    public MemoEditorPanel(final EventContext c, final PropertyDescriptor desc) {
        super(c, desc);
        this.refresh();
        this.addLabel(super.labelComponent);
        // Grid cell (0,1) puts the editor on the row below the label, stretched horizontally only,
        // with a 5-pixel gap above it.
        super.add(new JScrollPane(this.textArea), new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(new Insets(5, 0, 0, 0)).setFill(GridBagConstraints.HORIZONTAL));
    }

    @Override
    public String getValue() {
        return this.textArea.getText();
    }

    @Override
    public void setValue(final String value) {
        this.textArea.setText(value);
    }

    @Override
    public void refresh() {
        // The cast assumes the property's field type is a MemoField; any other field type makes
        // refresh throw ClassCastException, including the call from the constructor.
        final MemoField type = (MemoField)super.property.getFieldType();
        this.textArea.setText(type.getDefaultValue());
    }
}
