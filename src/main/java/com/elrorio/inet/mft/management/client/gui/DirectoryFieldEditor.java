/*
 * Edits a directory-valued property by pairing a text field with a browse button. The button's
 * ColumnChooserAction is given a JFileChooser limited to directories and the same text field.
 * refresh resets the field to the default value of the property's DirectoryField type. getValue
 * and setValue read and write that text directly. Dialog title, button text and mnemonic come from
 * StringResource lookups keyed by strings built at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class DirectoryFieldEditor extends PropertyPanel {

    /**
     * Keys resolved through StringResource against the editor's context; they are built once when
     * the class loads.
     */
    private static final String browseMnemonicKey = decodeString(encodeChars(""));
    private static final String fileChooserTitleKey = decodeString(encodeChars(""));
    private static final String browseButtonTextKey = decodeString(encodeChars(""));

    private final JTextField pathField;

    /**
     * Preferred width of the path field in columns.
     */
    private static final int textColumns = 20;

    public DirectoryFieldEditor(EventContext context, PropertyDescriptor property) {
        super(context, property);
        pathField = new JTextField(textColumns);
        // refresh writes into pathField, so the field must be created first.
        refresh();

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(this.context, fileChooserTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // The mnemonic is the first character of the resolved resource text, so that text must
        // hold at least one character.
        JButton button = new JButton(new ColumnChooserAction(new StringResource(this.context, browseButtonTextKey).toString(), new StringResource(this.context, browseMnemonicKey).toString().charAt(0), fileChooser, pathField));
        addLabel(labelComponent);
        // Row 1 holds the path field, which takes all spare width through weightX 1.0, and the
        // button beside it at column 1.
        add(pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        add(button, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
    }

    public String getValue() {
        return pathField.getText();
    }

    public void setValue(String value) {
        pathField.setText(value);
    }

    public void refresh() {
        // The cast requires the property's field type to be a DirectoryField; any text typed so
        // far is replaced by the default.
        DirectoryField fieldType = (DirectoryField) property.getFieldType();
        pathField.setText(fieldType.getDefaultValue());
    }

    // Applies the extra XOR step used for strings shorter than two characters.
    private static char[] encodeChars(final String s)
    {
        char[] c = s.toCharArray();
        // Empty and longer arrays pass through untouched.
        if(c.length == 1)
        {
            c[0] ^= 'v';
        }
        return c;
    }

    // Decodes an obfuscated string by XOR-ing each char with a five-value key cycle.
    private static String decodeString(final char[] encoded)
    {
        for(int i = 0; i < encoded.length; i++)
        {
            // The key is picked by position modulo 5; for example, index 6 uses case 1.
            switch(i % 5)
            {
                case 0:
                    encoded[i] ^= 100;
                    break;
                case 1:
                    encoded[i] ^= 1;
                    break;
                case 2:
                    encoded[i] ^= 100;
                    break;
                case 3:
                    encoded[i] ^= 99;
                    break;
                default:
                    encoded[i] ^= 118;
                    break;
            }
        }
        // The passed array is changed in place before it is wrapped and interned.
        return new String(encoded).intern();
    }
}
