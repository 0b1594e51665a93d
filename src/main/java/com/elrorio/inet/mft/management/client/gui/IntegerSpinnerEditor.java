/*
 * Adapts an IntegerSpinner to the EditableValue interface, passing values straight through to the
 * spinner.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.elements.IntegerSpinner;

import javax.swing.JComponent;

class IntegerSpinnerEditor implements EditableValue {
  private final IntegerSpinner spinner;

  private IntegerSpinnerEditor() {
    // The bounds span the whole long range, the spinner starts at zero and shows five columns.
    spinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
    spinner.setIntValue(0);
    spinner.setColumns(5);
  }

  @Override
  public Object getValue() {
    return spinner.getValue();
  }

  @Override
  public void setValue(Object value) {
    spinner.setValue(value);
  }

  @Override
  public JComponent getComponent() {
    return spinner;
  }

  /**
   * The argument is ignored; this constructor only delegates to the private one.
   */
  IntegerSpinnerEditor(Placeholder ignored) {
    this();
  }
}
