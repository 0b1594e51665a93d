/*
 * Provides a Swing editor for the debug/template descriptor: a debug checkbox, a template checkbox
 * with a combo, and a create button backed by ServiceCreateAction, all laid out with MigLayout
 * directly on this panel. Labels come from StringResource lookups on the context. As in the other
 * editor, AccountTemplatesEvent lists are accepted only when their account name equals providerId,
 * and the stored descriptor's template is reselected after each refill. isCorrect always returns
 * true, since neither setting needs validation.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceCreateAction;
import com.elrorio.inet.mft.management.client.gui.ServiceEditor;
import com.elrorio.inet.mft.management.client.gui.ServiceEventHandler7;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

class PamAuthenticationServicePanel extends ContextPanel implements ServiceEditor, ServiceEventHandler7 {

    private final JCheckBox debugCheckBox;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton actionButton;
    private final String providerId;
    private PamAuthenticationServiceDescriptor descriptor;
    /**
     * Lazily loaded and shared by all instances so bind and unbind use one Class object.
     */
    static Class bindingClass;

    private static final String[] strings = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Labels and layout are set up before binding, so events only reach a finished panel.
     */
    PamAuthenticationServicePanel(EventContext context, String providerId) {
        super(context);

        Assert.notNull(providerId);

        this.providerId = providerId;

        debugCheckBox = new JCheckBox();
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();

        actionButton = new JButton(new ServiceCreateAction(this.context, this));

        applyLabels();

        initLayout();
        bindToContext();

        if (PamAuthenticationServiceDescriptor.flowFlag) {
            Event.flowFlag = !Event.flowFlag;
        }
    }

    /**
     * Fills the widgets at once through setDescriptor; if no templates have arrived yet, the
     * template checkbox stays cleared until handle reselects it.
     */
    PamAuthenticationServicePanel(EventContext context, String providerId, PamAuthenticationServiceDescriptor descriptor) {
        this(context, providerId);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof PamAuthenticationServiceDescriptor;
    }

    /**
     * Builds a new descriptor from the widgets; the template name is the selected item's toString,
     * or null when the checkbox is cleared.
     */
    public ServiceDescriptor getDescriptor() {
        return new PamAuthenticationServiceDescriptor(
                debugCheckBox.isSelected(),
                templateCheckBox.isSelected()
                        ? templateCombo.getSelectedItem().toString()
                        : null);
    }

    /**
     * The cast rejects other descriptor types with ClassCastException, so accepts should be
     * checked first; the descriptor is kept for reselection after later template lists.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = (PamAuthenticationServiceDescriptor) descriptor;

        debugCheckBox.setSelected(this.descriptor.isDebugEnabled());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    /**
     * Only removes the event binding; widget state is kept.
     */
    public void reset() {
        unbindFromContext();
    }

    public boolean isCorrect() {
        return true;
    }

    /**
     * Ignores template lists for other providers; a matching list replaces the combo model, which
     * drops the selection, so the stored template is selected again.
     */
    public void handle(AccountTemplatesEvent event) {
        if (!providerId.equals(event.getAccountName())) {
            return;
        }

        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));

        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        return strings[9];
    }

    /**
     * Caches the event class on first use so unbindFromContext removes the same binding.
     */
    private void bindToContext() {
        context.bind(bindingClass == null ? (bindingClass = loadClass(strings[8])) : bindingClass, this);
    }

    private void unbindFromContext() {
        context.unbind(bindingClass == null ? (bindingClass = loadClass(strings[8])) : bindingClass, this);
    }

    /**
     * The panel itself carries the MigLayout and a titled border with a null title; the components
     * are added in display order with constraints from the string table.
     */
    private void initLayout() {
        new EnablingController(templateCheckBox, templateCombo);

        setLayout(new MigLayout(strings[4], strings[6], strings[3]));
        setBorder(BorderFactory.createTitledBorder((String) null));

        add(debugCheckBox, strings[7]);
        add(templateCheckBox);
        add(templateCombo, strings[5]);
        add(actionButton, strings[2]);
    }

    /**
     * Each label is looked up through StringResource on this panel's context rather than from a
     * per-class bundle.
     */
    private void applyLabels() {
        debugCheckBox.setText(new StringResource(context, strings[1]).toString());
        templateCheckBox.setText(new StringResource(context, strings[0]).toString());
    }

    /**
     * Scans the combo for an AccountTemplate with the given name, ticking the checkbox and
     * selecting the first match; with no match, a null name or an empty combo, it clears the
     * checkbox instead.
     */
    private void selectTemplate(String name) {
        boolean flowFlag = PamAuthenticationServiceDescriptor.flowFlag;
        int count = templateCombo.getItemCount();
        for (int i = 0; i < count; i++) {
            String current = ((AccountTemplate) templateCombo.getItemAt(i)).getName();
            if (current.equals(name)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
            if (flowFlag) {
                break;
            }
        }

        templateCheckBox.setSelected(false);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as cause, so the
     * binding methods need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    /**
     * Same in-place XOR over a five-key cycle picked by index mod 5 (index 4 uses the last key),
     * returning an interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
