/*
 * Holds a left-aligned combo box of ObjectProperty items that is tied to a ConditionPanel. Filling
 * the list or selecting an item by variable name both finish by asking that ConditionPanel,
 * through its static helpers, to refresh its editors for the chosen property.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class PropertyComboPanel extends JPanel {

  private final JComboBox propertyComboBox = new JComboBox();
  private final ConditionPanel variables;

  public PropertyComboPanel(ConditionPanel variables) {
    super(new FlowLayout(FlowLayout.LEFT));
    this.variables = variables;
    propertyComboBox.addItemListener(new LanguageSelectionListener(this));
    add(propertyComboBox);
    setVisible(true);
  }

  /**
   * The parameter shadows the field: the array becomes the new model, while this.variables is the
   * ConditionPanel refreshed afterwards. DefaultComboBoxModel selects the first element of a
   * non-empty array.
   */
  public void setProperties(ObjectProperty[] variables) {
    propertyComboBox.setModel(new DefaultComboBoxModel(variables));
    ConditionPanel.invokeUpdateEditors(this.variables);
  }

  /**
   * Returns null when the model is empty or nothing is selected.
   */
  public ObjectProperty getSelectedProperty() {
    return (ObjectProperty)propertyComboBox.getSelectedItem();
  }

  public void selectVariable(VariableExpression var) {
    String name = var.getVariableName();
    ObjectProperty property = ConditionPanel.invokeFindProperty(variables, name);
    propertyComboBox.setSelectedItem(property);
    ConditionPanel.invokeUpdateEditors(variables);
  }

  /**
   * JPanel.setEnabled does not reach child components, so the combo box is switched explicitly.
   */
  public void setEnabled(boolean enabled) {
    propertyComboBox.setEnabled(enabled);
    super.setEnabled(enabled);
  }

  /**
   * Static accessor that gives other code in this package the private ConditionPanel.
   */
  static ConditionPanel getVariables(PropertyComboPanel panel) {
    return panel.variables;
  }
}
