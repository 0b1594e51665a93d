/*
 * Property editor that shows an integer property as a spinner, bounded by the IntegerField
 * minimum, maximum and step, with the label above it. Values cross the interface as decimal
 * strings, and refresh resets the spinner to the field's default.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

import java.awt.GridBagConstraints;

public final class IntegerFieldEditor extends PropertyPanel
{
    // member variables --------------------------------------------------------

    private final IntegerSpinner valueSpinner;

    // constructors ------------------------------------------------------------

    public IntegerFieldEditor(EventContext context, PropertyDescriptor aProperty)
    {
        super(context, aProperty);
        IntegerField field = (IntegerField)property.getFieldType();
        valueSpinner = new IntegerSpinner(field.getMinValue(), field.getMaxValue(), field.getStepValue(), field.getDefaultValue());
        // refresh runs before the components are added, so the spinner already holds the field
        // default when it is placed.
        refresh();
        addLabel(labelComponent);
        add(valueSpinner, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
    }

    // operations --------------------------------------------------------------

    public String getValue()
    {
        return Integer.toString(valueSpinner.getIntValue());
    }

    public void setValue(String value)
    {
        // A non-numeric string throws NumberFormatException; "42" sets the spinner to 42.
        valueSpinner.setIntValue(Integer.parseInt(value));
    }

    public void refresh()
    {
        IntegerField field = (IntegerField)property.getFieldType();
        valueSpinner.setIntValue(field.getDefaultValue());
    }
}
