/*
 * Swing panel that edits one value of a chosen type with a matching widget. It offers true and
 * false radio buttons for boolean, an integer spinner for byte, short, int and long, and a text
 * field for the class named by labels[0]. setValueType must be called first: it swaps in the right
 * widget and makes the panel visible. getValue and setValue then read and write those same
 * widgets. The panel starts hidden.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class ValueEditorPanel extends JPanel {

    private static final int spinnerColumns = 5;
    private static final int textFieldColumns = 15;

    /**
     * All editors are created once and reused; setValueType only changes which of them is added to
     * the panel.
     */
    private final JRadioButton trueButton = new JRadioButton(Boolean.TRUE.toString());
    private final JRadioButton falseButton = new JRadioButton(Boolean.FALSE.toString());
    /**
     * The spinner accepts the full long range, so any of the four integer types fits.
     */
    private final IntegerSpinner numberSpinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
    private final JTextField textField = new JTextField(textFieldColumns);
    private Class valueType;

    private static final String[] labels = {decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

    public ValueEditorPanel() {
        super(new FlowLayout(FlowLayout.LEFT));

        // The ButtonGroup keeps the two buttons exclusive, and true is preselected so a boolean
        // value always has a definite answer.
        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);
        trueButton.setSelected(true);

        numberSpinner.setIntValue(0);
        numberSpinner.setColumns(spinnerColumns);

        setVisible(false);
    }

    public void setValueType(Class valueType) {
        int sequence = PropertyPanel.sequence;
        Assert.notNull(valueType);
        this.valueType = valueType;
        // Old editors are removed first, so an unsupported type leaves the panel empty when the
        // exception is thrown.
        removeAll();
        if (this.valueType == boolean.class) {
            add(trueButton);
            add(falseButton);
            // With PropertyPanel.sequence at zero, each matching branch revalidates, repaints,
            // shows the panel and returns; other values let control reach the later checks.
            if (sequence == 0) {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }
        if (isIntegerType(this.valueType)) {
            add(numberSpinner);
            if (sequence == 0) {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }
        // The class for labels[0] is loaded on first use and cached in a static field for later
        // calls.
        if (this.valueType == (ValueEditorPanel.cachedClass == null ? (ValueEditorPanel.cachedClass = ValueEditorPanel.classForName(labels[0])) : ValueEditorPanel.cachedClass)) {
            add(textField);
            if (sequence == 0) {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }
        throw new IllegalArgumentException(labels[1]);
    }

    public Object getValue() {
        int sequence = PropertyPanel.sequence;
        // A fresh plain Object is returned when valueType is null or matches none of the branches.
        Object value = new Object();
        if (valueType == boolean.class) {
            value = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
            if (sequence == 0) {
                return value;
            }
        }
        if (isIntegerType(valueType)) {
            // The spinner's value is returned as the spinner provides it, not converted to the
            // exact integer type.
            value = numberSpinner.getValue();
            if (sequence == 0) {
                return value;
            }
        }
        if (valueType == (ValueEditorPanel.cachedClass == null ? (ValueEditorPanel.cachedClass = ValueEditorPanel.classForName(labels[0])) : ValueEditorPanel.cachedClass)) {
            value = textField.getText();
        }
        return value;
    }

    public void setValue(Object value) {
        int sequence = PropertyPanel.sequence;
        // The branch taken depends on the runtime type of value, not on valueType. A value of
        // neither type goes to the text field via toString, and a null value throws
        // NullPointerException there.
        if (value instanceof Boolean) {
            if (((Boolean)value).booleanValue()) {
                trueButton.setSelected(true);
                if (sequence != 0) {
                    falseButton.setSelected(true);
                }
            } else {
                falseButton.setSelected(true);
            }
            if (sequence == 0) {
                return;
            }
        }
        if (value instanceof Number) {
            numberSpinner.setValue(value);
            if (sequence == 0) {
                return;
            }
        }
        textField.setText(value.toString());
    }

    /**
     * Every editor is switched, including those not currently shown, so a later setValueType keeps
     * the same enabled state.
     */
    public void setEnabled(boolean enabled) {
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
        numberSpinner.setEnabled(enabled);
        textField.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    private boolean isIntegerType(Class type) {
        // Only primitive types count; wrapper classes such as Integer are not treated as integer
        // types here.
        return type == byte.class || type == short.class || type == int.class || type == long.class;
    }

    // First step of decoding an obfuscated string constant.
    static Class cachedClass;

    static Class classForName(String className) {
        try {
            // A missing class is rethrown as NoClassDefFoundError with the original exception as
            // its cause.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String orig) {
        // Only a one-character input is altered; other input passes to decodeXor unchanged.
        char[] res = orig.toCharArray();
        if (res.length == 1) {
            res[0] ^= 65;
        }
        return res;
    }

    // Second step: XORs each char with a key repeating every five positions.
    private static String decodeXor(char[] orig) {
        for (int i = 0, origLength = orig.length; i < origLength; i++) {
            orig[i] = (char) (orig[i] ^ (i % 5 == 0 ? 66 : (i % 5 == 1 ? 109 : (i % 5 == 2 ? 65 : (i % 5 == 3 ? 84 : 65)))));
        }
        // The array is rewritten in place and the result is interned, so equal labels share one
        // String instance.
        return new String(orig).intern();
    }
}
