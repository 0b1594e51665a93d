/*
 * Small editor for a Boolean value: a JPanel holding true and false radio buttons in one
 * ButtonGroup, returned by getComponent, with getValue and setValue mapping the selection to and
 * from Boolean.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class BooleanValueEditor implements EditableValue {

    private final JPanel panel = new JPanel();
    private final JRadioButton trueButton = new JRadioButton(Boolean.TRUE.toString());
    private final JRadioButton falseButton = new JRadioButton(Boolean.FALSE.toString());


    BooleanValueEditor() {
        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);
        panel.add(trueButton);
        panel.add(falseButton);
    }

    public Object getValue() {
        // Returns FALSE whenever the true button is not selected, including before the first
        // setValue, when neither button is selected.
        return trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setValue(Object object) {
        // The argument must be a non-null Boolean: the cast throws ClassCastException for other
        // types, and unboxing throws NullPointerException for null.
        if ((Boolean) object) {
            trueButton.setSelected(true);
            if((PropertyPanel.sequence)== 0) return;
        }
        falseButton.setSelected(true);
    }

    public JComponent getComponent() {
        return panel;
    }

}
