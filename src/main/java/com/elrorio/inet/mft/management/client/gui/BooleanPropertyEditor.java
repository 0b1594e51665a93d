/*
 * Edits a boolean property with two radio buttons in one ButtonGroup, whose labels are looked up
 * as string resources. The constructor first selects the button matching the field's default value
 * through refresh. It then lays out the inherited label on row 0 across both columns and the two
 * buttons side by side on row 1. getValue and setValue convert between the selection and the text
 * that Boolean produces and parses.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public final class BooleanPropertyEditor extends PropertyPanel {

    /**
     * Resource keys for the two button labels, built at class initialization by decodeString over
     * encodeChars.
     */
    private static final String trueLabelKey = decodeString(encodeChars(""));
    private static final String falseLabelKey = decodeString(encodeChars(""));
    
    /**
     * Instance initializers run after the PropertyPanel constructor returns, so the inherited
     * context is already set when these labels are resolved.
     */
    private final JRadioButton trueButton = new JRadioButton(new StringResource(context, trueLabelKey).toString());
    private final JRadioButton falseButton = new JRadioButton(new StringResource(context, falseLabelKey).toString());

    
    public BooleanPropertyEditor(EventContext context, PropertyDescriptor property) {
        super(context, property);
        // Grouping makes the radios mutually exclusive, so selecting one clears the other.
        final ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);
        refresh();
        add(labelComponent, new GBC().setGridX(0).setGridY(0).setGridWidth(2).setAnchor(GridBagConstraints.WEST).setInsets(0, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeightX(1.0));
        rowIndex++;
        add(trueButton, new GBC().setGridX(0).setGridY(1).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
        add(falseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
        if ((EventBindingBase.activeCount)!= 0) {
            Event.eventToggle = !(Event.eventToggle);
        }
    }

    public String getValue() {
        return (trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE).toString();
    }

    public void setValue(String value) {
        // Boolean.valueOf gives true only for the text true in any letter case; null or any other
        // text selects the false button.
        final Boolean selected = Boolean.valueOf(value);
        trueButton.setSelected(selected);
        falseButton.setSelected(!selected);
    }

    public void refresh() {
        // The cast requires the property's field type to be a BooleanField; refresh discards the
        // current selection and restores the default.
        final BooleanField booleanField = (BooleanField) property.getFieldType();
        trueButton.setSelected(booleanField.getDefaultValue());
        falseButton.setSelected(!booleanField.getDefaultValue());
        
    }

    /**
     * Only the two buttons change state: super.setEnabled is not called, so the panel and its
     * label keep their enabled state.
     */
    public void setEnabled(boolean enabled) {
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed value; input of any other length
     * is returned unchanged.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 81);
        return chars;
    }

    /**
     * XORs each character in place with one of five values chosen by its index modulo 5, then
     * interns the result so equal keys share one String.
     */
    private static String decodeString(final char[] arr) {
        for(int i=0, len=arr.length;i<len;i++)
            arr[i] = (char) (arr[i] ^ (i % 5 == 0 ? 107 : i % 5 == 1 ? 7 : i % 5 == 2 ? 107 : i % 5 == 3 ? 18 : 81));
        return new String(arr).intern();
    }
}
