/*
 * Abstract base for panels that edit the properties of a workflow action context. Subclasses
 * decide how the context is read, set, committed and reset. The editable flag, fixed at
 * construction, drives applyEditability, which locks one specific property when the panel is not
 * editable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.reflection.PropertyDescriptor;

public abstract class PropertyEditPanel extends ContextPanel implements Verifiable {

    /**
     * When false, applyEditability forces the matched property's panel to a fixed value and
     * disables it.
     */
    protected final boolean editable;

    /**
     * Index 0 is the property name to match and index 1 is the value written into its panel.
     */
    private static final String[] strings = {
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    protected PropertyEditPanel(EventContext context, boolean editable) {
        super(context);
        this.editable = editable;
    }

    public abstract ActionContext getActionContext();

    public abstract void setActionContext(ActionContext context);

    public abstract void commit();

    public abstract void reset();

    /**
     * Acts only when both conditions hold, so for an editable panel, or for any other property,
     * the panel is left as the caller built it.
     */
    protected void applyEditability(PropertyDescriptor descriptor, PropertyPanel panel) {
        if (strings[0].equals(descriptor.getPropertyName()) && !editable) {
            panel.setValue(strings[1]);
            panel.setEnabled(false);
        }
    }

    private static char[] xorChars(String key) {
        char[] k = key.toCharArray();
        if (k.length == 1) {
            k[0] ^= 'N';
        }
        return k;
    }

    /**
     * XORs each char in place with one of five fixed keys picked by index modulo 5, then interns
     * the result so equal strings share one instance.
     */
    private static String xorToString(char[] a) {
        for (int i = 0, len = a.length; i < len; i++) {
            final char payload = a[i];
            final char hash;
            switch (i % 5) {
                case 0:
                    hash = 'k';
                    break;
                case 1:
                    hash = '\f';
                    break;
                case 2:
                    hash = ')';
                    break;
                case 3:
                    hash = '\013';
                    break;

                default:
                    hash = 'N';
            }
            a[i] = (char) (payload ^ hash);
        }
        return new String(a).intern();
    }


}
