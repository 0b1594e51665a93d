/*
 * Edits a property whose field type is a ChoiceField by showing the field's variants in a combo
 * box. When the field is optional, a check box carrying the label enables or disables the combo,
 * and an unticked box makes the value an empty string. Otherwise a plain label sits above the
 * combo.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public final class ChoiceFieldEditor extends PropertyPanel {
  private final JCheckBox optionalCheck;
  private final JComboBox choiceCombo;

  public ChoiceFieldEditor(EventContext context, PropertyDescriptor property) {
    super(context, property);
    ChoiceField choiceField = (ChoiceField) property.getFieldType();
    choiceCombo = new JComboBox(choiceField.getVariants());
    if (choiceField.isOptional()) {
      optionalCheck = new JCheckBox(label);
      new EnablingController(optionalCheck, choiceCombo);
      add(optionalCheck, new GBC().setGridX(0).setGridY(0).setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
    } else {
      addLabel(labelComponent);
      optionalCheck = null;
    }
    add(choiceCombo, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
    // With no variants, both controls are disabled so nothing can be picked.
    if (choiceCombo.getModel().getSize() == 0) {
      choiceCombo.setEnabled(false);
      if (optionalCheck != null) {
        optionalCheck.setEnabled(false);
      }
    }
  }

  @Override
  public String getValue() {
    // For a required field optionalCheck is null, so the selected variant is always returned.
    if (optionalCheck != null && !optionalCheck.isSelected()) {
      return "";
    }
    return choiceCombo.getSelectedItem().toString();
  }

  @Override
  public void setValue(String value) {
    // An empty or otherwise invalid value, as judged by StringTools.isValidString, keeps the
    // current combo selection and only unticks the optional box.
    if (StringTools.isValidString(value)) {
      choiceCombo.setSelectedItem(value);
      if (optionalCheck != null) {
        optionalCheck.setSelected(true);
      }
      return;
    }
    if (optionalCheck != null) {
      optionalCheck.setSelected(false);
    }
  }

  @Override
  public void refresh() {
    if (optionalCheck != null) {
      optionalCheck.setSelected(false);
    }
    // Resets to the first variant and, for an optional field, to the unticked state, so getValue
    // then returns an empty string.
    choiceCombo.setSelectedIndex(0);
  }
}
