/*
 * Shows a left-aligned combo box of BinaryOperator choices that stays hidden until
 * populateOperators installs an operator set. The set is chosen from a value class: the boolean
 * primitive, the four integer primitives, or a string class that ConditionPanel loads lazily. An
 * ItemStateRefreshListener built on this panel reports selection changes. That listener can reach
 * the owning ConditionPanel through the static getOperatorSource accessor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.workflow.BinaryOperator;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class BinaryOperatorPanel extends JPanel
{

    private final JComboBox operatorCombo = new JComboBox();
    private final ConditionPanel operatorSource;
    /**
     * Built once at class load: index 0 is the class name given to ConditionPanel.loadClass for
     * the string check, and index 1 is the message of the exception for unsupported classes.
     */
    private static final String operatorTypeNames[] = {
        decodeString(toKeyChars("")), decodeString(toKeyChars(""))
    };

    public BinaryOperatorPanel(ConditionPanel operatorSource)
    {
        super(new FlowLayout(FlowLayout.LEFT));
        this.operatorSource = operatorSource;
        operatorCombo.addItemListener(new ItemStateRefreshListener(this));
        add(operatorCombo);
        // Hidden until populateOperators has a model to show.
        setVisible(false);
    }

    public void populateOperators(Class classz)
    {
        // A match leaves the labelled block only while tabCount is zero; otherwise the later
        // checks still run.
        int flag = AbstractSettingsPanel.tabCount;
        Assert.notNull(classz);
        BinaryOperator operators[];
        found:
        {
            if(classz == Boolean.TYPE)
            {
                operators = ConditionPanel.getBooleanOperators();
                if(flag == 0)
                    break found;
            }
            if(isIntegerClass(classz))
            {
                operators = ConditionPanel.getNumberOperators();
                if(flag == 0)
                    break found;
            }
            // The first call loads stringClassType and caches it in that static field, so later
            // calls skip the lookup.
            if(classz == (ConditionPanel.stringClassType != null ? ConditionPanel.stringClassType : (ConditionPanel.stringClassType = ConditionPanel.loadClass(operatorTypeNames[0]))))
            {
                operators = ConditionPanel.getStringOperators();
                if(flag == 0)
                    break found;
            }
            throw new IllegalArgumentException(operatorTypeNames[1]);
        }
        operatorCombo.setModel(new DefaultComboBoxModel(operators));
        setVisible(true);
    }

    public BinaryOperator getOperator()
    {
        return (BinaryOperator)operatorCombo.getSelectedItem();
    }

    public void setOperator(BinaryOperator operator)
    {
        operatorCombo.setSelectedItem(operator);
    }

    /**
     * Only byte, short, int and long primitives match, so wrapper classes, float and double fall
     * through to the exception.
     */
    private boolean isIntegerClass(Class classz)
    {
        return classz == Byte.TYPE || classz == Short.TYPE || classz == Integer.TYPE || classz == Long.TYPE;
    }

    public void setEnabled(boolean enabled)
    {
        operatorCombo.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    static ConditionPanel getOperatorSource(BinaryOperatorPanel panel)
    {
        return panel.operatorSource;
    }

    /**
     * Only a one-character string has its char XORed with 0x3c before decoding; other lengths pass
     * through unchanged.
     */
    private static char[] toKeyChars(String encoded)
    {
        char decoded[] = encoded.toCharArray();
        if(decoded.length == 1)
        {
            decoded[0] ^= 0x3c;
        }
        return decoded;
    }

    // Reverses the XOR obfuscation of a string constant.
    private static String decodeString(char targetString[])
    {
        // XORs each char in place with one of five keys chosen by index modulo 5, then interns the
        // result; the caller's array is the one modified.
        char data[] = targetString;
        int key = targetString.length;
        for(int position = 0; position < key; position++)
        {
            byte pattern;
            switch(position % 5)
            {
            case 0: // '\0'
                pattern = 8;
                break;

            case 1: // '\001'
                pattern = 111;
                break;

            case 2: // '\002'
                pattern = 99;
                break;

            case 3: // '\003'
                pattern = 94;
                break;

            default:
                pattern = 60;
                break;
            }
            data[position] ^= pattern;
        }

        return (new String(data)).intern();
    }

}
