/*
 * Edits a path-valued property with a text field and a browse button that opens a JFileChooser
 * accepting both files and directories. The button's ColumnChooserAction receives the chooser and
 * the text field. The field starts at the PathField's default value, and getValue and setValue
 * read and write its text directly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PathField;

import java.awt.GridBagConstraints;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class PathPropertyPanel extends PropertyPanel {

  private static final String chooserTitle = decodeString(encodeChars(""));

  private static final String browseLabel = decodeString(encodeChars(""));
  private static final String browseMnemonic = decodeString(encodeChars(""));

  /**
   * Preferred width of the text field, in columns.
   */
  private static final int columns = 20;

  private final JTextField pathField = new JTextField(columns);

  public PathPropertyPanel(EventContext context, PropertyDescriptor property) {
    super(context, property);
    // Runs after the field initialisers, so pathField already exists here. The property's field
    // type must be a PathField, or the cast in refresh throws ClassCastException.
    refresh();

    JFileChooser chooser = new JFileChooser();
    chooser.setDialogTitle(new StringResource(this.context, chooserTitle).toString());
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

    // The mnemonic is the first character of the resolved mnemonic resource.
    Action action = new ColumnChooserAction(new StringResource(this.context, browseLabel).toString(),
                                            new StringResource(this.context, browseMnemonic).toString().charAt(0),
                                            chooser, pathField);
    JButton browseButton = new JButton(action);
    // The label comes from addLabel. The text field sits at column 0, row 1, and takes all extra
    // width; the button sits to its right at column 1 with a 5-pixel left gap.
    addLabel(labelComponent);
    add(pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL)
      .setAnchor(GridBagConstraints.WEST));
    add(browseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
  }

  public String getValue() {
    return pathField.getText();
  }

  public void setValue(String value) {
    pathField.setText(value);
  }

  /**
   * Discards any typed or chosen path and restores the descriptor's default.
   */
  public void refresh() {
    PathField field = (PathField) property.getFieldType();
    pathField.setText(field.getDefaultValue());
  }

  private static char[] encodeChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x13;
    }
    return chars;
  }

  /**
   * Each character is XORed in place with one of five masks chosen by its index modulo 5, and the
   * interned result is returned.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, charsLength = chars.length; i<charsLength; i++) {
      char c = chars[i];
      int mask;
      switch (i%5) {
        case 0:
          mask = 18;
          break;
        case 1:
          mask = 92;
          break;
        case 2:
          mask = 91;
          break;
        case 3:
          mask = 28;
          break;
        default:
          mask = 19;
          break;
      }
      chars[i] = (char) (c^mask);
    }
    return new String(chars).intern();
  }

}
