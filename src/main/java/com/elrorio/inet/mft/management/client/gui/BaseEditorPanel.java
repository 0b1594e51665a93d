/*
 * Edits the parameters of one action class in a scrolling Swing panel and converts them to and
 * from an ActionContext keyed by property name. The class is instantiated to get its property
 * descriptors, and the event context is asked for one editor panel per descriptor. Editors are
 * built lazily by commit, which reset, getActionContext, setActionContext and isCorrect each call
 * first, so any of them may be the first entry point. Before editors are requested, certain choice
 * fields get their options from a key store loaded through ServerAliasSource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.AlgorithmsSource;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class BaseEditorPanel extends PropertyEditPanel {
    /**
     * Lookup table filled by the static block below; its entries serve as layout constraints,
     * property names to match, an assertion message, replace patterns and key prefixes.
     */
    private static final String[] labels = new String[13];

    static {
        labels[0] = xorToString(xorChars(""));
        labels[1] = xorToString(xorChars(""));
        labels[2] = xorToString(xorChars(""));
        labels[3] = xorToString(xorChars(""));
        labels[4] = xorToString(xorChars(""));
        labels[5] = xorToString(xorChars(""));
        labels[6] = xorToString(xorChars(""));
        labels[7] = xorToString(xorChars(""));
        labels[8] = xorToString(xorChars(""));
        labels[9] = xorToString(xorChars(""));
        labels[10] = xorToString(xorChars(""));
        labels[11] = xorToString(xorChars(""));
        labels[12] = xorToString(xorChars(""));
    }

    private static final String errorTitle = xorToString(xorChars(""));
    private final Class actionClass;
    private final JPanel contentPanel;
    /**
     * Stays null until the first commit and is never reset afterwards, so it doubles as the
     * built-once flag.
     */
    private PropertyPanel[] fieldEditors;
    protected BaseEditorPanel(
            EventContext context, Class actionClass, boolean editable) {
        super(context, editable);
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
        setLayout(new BorderLayout());
        // createContentPanel is overridable and runs inside this constructor, so a subclass
        // override executes before that subclass's own fields are initialized.
        contentPanel = createContentPanel();
        add(new JScrollPane(contentPanel), labels[12]);
    }

    /**
     * Builds the editors at most once; later calls return at once. A failed build still stores a
     * non-null empty array, so it is never retried.
     */
    public void commit() {
        if (fieldEditors != null)
            return;
        else {
            fieldEditors = createFieldEditors();
            contentPanel.add(UITools.createVerticalPanel(fieldEditors), labels[2]);
            // Marks the layout stale because a component was added after the panel may already be
            // shown.
            invalidate();
            return;
        }
    }

    public void reset() {
        commit();
        for (int i = 0; i < fieldEditors.length; i++) {
            PropertyPanel fieldEditor = fieldEditors[i];
            fieldEditor.refresh();
        }

    }

    public ActionContext getActionContext() {
        commit();
        ActionContext actionContext = new ActionContext();
        actionContext.setActionClass(actionClass);
        for (int i = 0; i < fieldEditors.length; i++) {
            PropertyPanel fieldEditor = fieldEditors[i];
            actionContext.setParameter(fieldEditor.getName(), fieldEditor.getValue());
        }

        return actionContext;
    }

    public void setActionContext(ActionContext context) {
        // The context must belong to the same action class; a null context throws from
        // getActionClass before the assertion can run.
        Assert.areEqual(context.getActionClass(), actionClass, labels[7]);
        commit();
        for (int i = 0; i < fieldEditors.length; i++) {
            PropertyPanel fieldEditor = fieldEditors[i];
            // Each editor receives whatever getParameter returns for its name, including for
            // parameters the context does not hold.
            fieldEditor.setValue(context.getParameter(fieldEditor.getName()));
        }

    }

    /**
     * Checks editors in array order and stops at the first VerificationException, showing its
     * message in a notification and returning false; with no editors it returns true.
     */
    public boolean isCorrect() {
        commit();
        try {
            for (int i = 0; i < fieldEditors.length; i++)
                fieldEditors[i].verify();

        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            return false;
        }
        return true;
    }

    public String toString() {
        String actionId = actionClass.getName();
        actionId = actionId.substring(actionId.lastIndexOf("") + 1);
        actionId = actionId.replaceAll(labels[8], labels[9]);
        actionId = actionId.replaceAll(labels[11], labels[10]);
        return actionId;
    }

    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    protected PropertyPanel[] createFieldEditors() {
        try {
            PropertyDescriptor propertyDescriptors[] = getPropertyDescriptors2(actionClass);
            PropertyPanel result[] = new PropertyPanel[propertyDescriptors.length];
            // The key store is read once per build. Two property names get the plain public key
            // list, and two others get the combined, prefixed list from buildVariants.
            AlgorithmsSource keyStore = ServerAliasSource.load(context).getKeyStore();
            String publicKeys[] = keyStore.getPublicKeys();
            String privateKeys[] = buildVariants(keyStore);
            for (int i = 0; i < propertyDescriptors.length; i++) {
                PropertyDescriptor propertyDescriptor = propertyDescriptors[i];
                String propertyName = propertyDescriptor.getPropertyName();
                // These casts assume the matched descriptors use ChoiceField. Any other type
                // throws ClassCastException, which the catch below turns into an error event and
                // an empty editor array.
                if (propertyName.equals(labels[3]) || propertyName.equals(labels[4]))
                    ((ChoiceField) propertyDescriptor.getFieldType()).setVariants(publicKeys);
                else if (propertyName.equals(labels[5]))
                    ((ChoiceField) propertyDescriptor.getFieldType()).setVariants(privateKeys);
                else if (propertyName.equals(labels[6]))
                    ((ChoiceField) propertyDescriptor.getFieldType()).setVariants(privateKeys);
                // The editor comes from whichever handler answers the PropertyQueryEvent, such as
                // MemoFieldBuilder for memo fields.
                result[i] = (new PropertyQueryEvent(context, propertyDescriptor))
                        .dispatch().getResult();
                applyEditability(propertyDescriptor, result[i]);
            }

            return result;
        } catch (Throwable cause) {
            (new ErrorEvent(context, cause, true)).fire();
        }
        // Reached only after a failure has been reported; callers then see a panel with no
        // editors.
        return new PropertyPanel[0];
    }

    // Combines both key lists, each entry marked with its kind's prefix
    private String[] buildVariants(AlgorithmsSource keyStore) {
        // Trusted keys come first, then public keys. For example, trusted [t1] and public [p1, p2]
        // give three entries: t1 with the labels[1] prefix, then p1 and p2 with the labels[0]
        // prefix.
        List result = new ArrayList();
        String trusted[] = keyStore.getTrustedKeys();
        for (int i = 0; i < trusted.length; i++)
            result.add((new StringBuffer(String.valueOf(labels[1])))
                    .append(trusted[i]).toString());

        String authorized[] = keyStore.getPublicKeys();
        for (int i = 0; i < authorized.length; i++)
            result.add((new StringBuffer(String.valueOf(labels[0])))
                    .append(authorized[i]).toString());

        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * The action class needs an accessible no-argument constructor and must be an AbstractAction.
     * Any exception in creating or casting it, or a null descriptor array, yields an empty array.
     */
    protected PropertyDescriptor[] getPropertyDescriptors2(Class actionClass) {
        try {
            AbstractAction action = (AbstractAction) actionClass.newInstance();
            PropertyDescriptor descriptors[] = action.getPropertyDescriptors();
            return descriptors == null ? new PropertyDescriptor[0] : descriptors;
        } catch (Exception e) {
            return new PropertyDescriptor[0];
        }
    }

    /**
     * Returns the first descriptor whose name equals propertyName, or null when none matches.
     */
    protected PropertyDescriptor findDescriptor(
            String propertyName, PropertyDescriptor descriptors[]) {
        for (int i = 0; i < descriptors.length; i++) {
            PropertyDescriptor descriptor = descriptors[i];
            if (propertyName.equals(descriptor.getPropertyName()))
                return descriptor;
        }

        return null;
    }

    public static boolean abortFlag;

    private static char[] xorChars(String str) {
        char ac[] = str.toCharArray();
        // Only a one-character input is altered here; longer input passes unchanged to
        // xorToString.
        if (ac.length == 1)
            ac[0] ^= 'B';
        return ac;
    }

    private static String xorToString(char ac[]) {
        for (int i = 0; i < ac.length; i++) {
            // The key cycles by position modulo 5, so positions 0, 5, 10 … share one key
            // character, positions 1, 6, 11 … the next, and so on.
            ac[i] ^= (i % 5 == 0 ? 'E' :
                    (char) (i % 5 == 1 ? 'U' :
                            (char) (i % 5 == 2 ? 'D' :
                                    (char) (i % 5 == 3 ? '\024' : 'B'))));
        }

        // Interning lets equal results share one String instance.
        return new String(ac).intern();
    }

}
