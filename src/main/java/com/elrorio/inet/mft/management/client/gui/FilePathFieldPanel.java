/*
 * Property editor showing a file path in a text field beside a button that opens a files-only
 * JFileChooser through a ColumnChooserAction. The field starts from the FileField default value of
 * the described property, set by refresh, and getValue and setValue read and write the field text
 * directly. The chooser's title and the button's caption and mnemonic come from StringResource
 * lookups on static keys.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class FilePathFieldPanel extends PropertyPanel {

    private static final String dialogTitleKey = decodeString(encodeChars(""));
    private static final String buttonTextKey = decodeString(encodeChars(""));
    private static final String mnemonicKey = decodeString(encodeChars(""));
    private static final int columns = 20;
    private final JTextField valueField;

    public FilePathFieldPanel(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);
        valueField = new JTextField(columns);
        // refresh must run after valueField is assigned because it writes into it. It casts the
        // property's field type to FileField, so a descriptor of any other type fails here with
        // ClassCastException.
        refresh();

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, dialogTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        JButton button = new JButton(
                new ColumnChooserAction(
                        new StringResource(context, buttonTextKey).toString(),
                        new StringResource(context, mnemonicKey).toString().charAt(0), fileChooser, valueField
                )
        );
        addLabel(labelComponent);

        // Both components sit in grid row 1; weightX 1.0 on the text field alone makes it take all
        // extra horizontal space, while the button keeps its natural width.
        add(valueField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        add(button, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
    }

    public String getValue() {
        return valueField.getText();
    }

    public void setValue(String value) {
        valueField.setText(value);
    }

    /**
     * Resets the field to the property's default value, discarding whatever text was typed.
     */
    public void refresh() {
        FileField fileField = (FileField) property.getFieldType();
        valueField.setText(fileField.getDefaultValue());
    }

    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        // Only one-character input gets this XOR; the array then goes through decodeString.
        if (chars.length == 1) {
            chars[0] ^= 0xB;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed with a key chosen by its index modulo 5, and the result is
            // interned.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 2;
                    break;
                case 1:
                    chars[i] ^= 78;
                    break;
                case 2:
                    chars[i] ^= 57;
                    break;
                case 3:
                    chars[i] ^= 31;
                    break;
                default:
                    chars[i] ^= 11;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
