/*
 * Edits a property whose field type is PasswordField, using a 20-column password box placed below
 * the label. refresh resets the box to the type's default value and discards edits. getValue and
 * setValue convert between the box's characters and a String.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PasswordField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPasswordField;

public final class PasswordPropertyEditor extends PropertyPanel
{
  // Private ------------------------------------------------------------------

  private static final int COLUMNS = 20;

  private final JPasswordField passwordField;

  public PasswordPropertyEditor(EventContext context,
                                PropertyDescriptor descriptor)
  {
    super(context, descriptor);

    passwordField = new JPasswordField(COLUMNS);

    // This has to follow the assignment of passwordField, since refresh writes into it.
    refresh();

    addLabel(labelComponent);
    // The box sits at grid cell (0, 1) with a 5-pixel top inset and stretches horizontally with
    // all spare width.
    add(passwordField,
        new GBC().setGridX(0).setGridY(1).setWeightX(1.0).
        setInsets(new Insets(5, 0, 0, 0)).setFill(GridBagConstraints.HORIZONTAL));
  }

  public String getValue()
  {
    return new String(passwordField.getPassword());
  }

  public void setValue(String value)
  {
    passwordField.setText(value);
  }

  public void refresh()
  {
    // The cast throws ClassCastException if the descriptor's type is not a PasswordField.
    PasswordField passwordType = (PasswordField) property.getFieldType();
    passwordField.setText(passwordType.getDefaultValue());
  }
}
