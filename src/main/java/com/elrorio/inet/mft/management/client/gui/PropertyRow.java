/*
 * Pairs a label showing an object property's name with a ValueEditorPanel set to that property's
 * type. addTo places both on one GridBagPanel line, and getValue reads the edited value back from
 * the editor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.reflection.ObjectProperty;

import javax.swing.JLabel;

final class PropertyRow {

  private final JLabel label;
  private final ValueEditorPanel editor;

  private final ExpressionPropertiesPanel owner;

  public PropertyRow(ExpressionPropertiesPanel owner, ObjectProperty property) {
    this.owner = owner;
    label = new JLabel(property.getName());
    editor = new ValueEditorPanel();
    editor.setValueType(property.getPropertyType());
  }

  public String getLabelText() {
    return label.getText();
  }

  public Object getValue() {
    return editor.getValue();
  }

  public void addTo(GridBagPanel panel) {
    panel.addLine(label, editor);
  }
}
