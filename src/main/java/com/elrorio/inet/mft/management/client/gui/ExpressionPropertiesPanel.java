/*
 * Shows a class's readable properties of a few primitive types as editable rows and evaluates a
 * boolean Expression against their values. The constructor gathers properties with getProperties,
 * wraps them as PropertyRow objects and adds the rows to a grid panel inside a scroll pane.
 * evaluate turns the rows into a workflow Context whose variables take the rows' label texts as
 * names and the rows' current values as values, then computes the expression.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.Variable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;

class ExpressionPropertiesPanel extends ContextPanel {
    static Class cachedClass;
    private static final String centerConstraint = xorDecode(toXorChars("".toCharArray()));
    /**
     * Properties are requested type by type in this order (boolean, byte, short, int, long, then
     * one class resolved by name), so rows appear grouped by type in the same order.
     */
    private static final Class[] supportedTypes = new Class[]{Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, cachedClass == null ? (cachedClass = class$(xorDecode(toXorChars("".toCharArray())))) : cachedClass};
    private final Expression expression;
    private final PropertyRow[] properties;

    /**
     * Both arguments must be non-null. Rows are built before the grid panel is filled, and the
     * border is applied before the panel is wrapped in the scroll pane.
     */
    public ExpressionPropertiesPanel(EventContext context, Class clazz, Expression expression) {
        super(new BorderLayout(), context);
        int n = PropertyPanel.sequence;
        Assert.notNull(clazz);
        Assert.notNull(expression);
        this.expression = expression;
        this.properties = this.wrapProperties(ExpressionPropertiesPanel.getProperties(clazz));
        GridBagPanel panel = new GridBagPanel();
        int i = 0;
        while (i < this.properties.length) {
            this.properties[i].addTo(panel);
            ++i;
            if (n != 0) break;
        }
        panel.setBorder(UITools.createRecommendedBorder());
        this.add(new JScrollPane(panel), centerConstraint);
    }

    public boolean evaluate() {
        // The result is cast to Boolean and unboxed. A non-Boolean result throws
        // ClassCastException, and a null result throws NullPointerException.
        return (Boolean) this.expression.compute(this.buildContext());
    }

    /**
     * Builds a fresh Context on each call, so it reflects the values currently entered. Variable
     * names come from the row labels, so the expression must use those labels as its variable
     * names.
     */
    private Context buildContext() {
        int n = PropertyPanel.sequence;
        Context result = new Context();
        int i = 0;
        while (i < this.properties.length) {
            PropertyRow property = this.properties[i];
            result.addVariable(new Variable(property.getLabelText(), property.getValue()));
            ++i;
            if (n != 0) break;
        }
        return result;
    }

    /**
     * Each PropertyRow receives this panel as well as its property.
     */
    private PropertyRow[] wrapProperties(ObjectProperty[] properties) {
        int n = PropertyPanel.sequence;
        List<PropertyRow> wrapped = new ArrayList<>();
        int i = 0;
        while (i < properties.length) {
            ObjectProperty property = properties[i];
            wrapped.add(new PropertyRow(this, property));
            ++i;
            if (n != 0) break;
        }
        return wrapped.toArray(new PropertyRow[wrapped.size()]);
    }

    /**
     * Collects readable properties of clazz for each supported type and joins the results into one
     * array.
     */
    private static ObjectProperty[] getProperties(Class clazz) {
        int n = PropertyPanel.sequence;
        List<ObjectProperty> properties = new ArrayList<>();
        int i = 0;
        while (i < supportedTypes.length) {
            properties.addAll(Arrays.asList(ObjectProperty.getReadableProperties(clazz, supportedTypes[i])));
            ++i;
            if (n != 0) break;
        }
        return properties.toArray(new ObjectProperty[properties.size()]);
    }

    /**
     * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError,
     * keeping it as the cause.
     */
    static Class class$(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    /**
     * Changes the array in place, and only for a one-character array, whose character is XORed
     * with 9.
     */
    private static char[] toXorChars(char[] array) {
        if (array.length == 1) {
            char[] arrc = array;
            int n = 0;
            arrc[n] = (char) (arrc[n] ^ 9);
        }
        return array;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorDecode(char[] chars) {
        // Each character is XORed in place with a key chosen by its index modulo 5 (33, 69, 107,
        // 109, 9). For example, index 6 uses 69.
        for (int i = 0; i < chars.length; ++i) {
            char[] arrc = chars;
            int n = i;
            arrc[n] = (char) (arrc[n] ^ switch (i % 5) {
                case 0 -> 33;
                case 1 -> 69;
                case 2 -> 107;
                case 3 -> 109;
                default -> 9;
            });
        }
        return new String(chars).intern();
    }
}
