/*
 * Provides a Swing editor for the host/domain/template descriptor: two text fields, a checkbox
 * with a template combo, and a create button driven by ServiceCreateAction. The constructor builds
 * the widgets, sets labels from a resource bundle derived from the class name, lays them out and
 * binds to the context. Account-template lists arrive as AccountTemplatesEvent; only events whose
 * account name equals providerId refill the combo, and the stored descriptor's template is then
 * reselected. getDescriptor and setDescriptor convert between the widgets and the descriptor,
 * isCorrect guards the two required text fields, and reset unbinds from the context.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceCreateAction;
import com.elrorio.inet.mft.management.client.gui.ServiceEditor;
import com.elrorio.inet.mft.management.client.gui.ServiceEventHandler7;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class NtlmServiceDescriptorPanel extends ContextPanel implements ServiceEditor, ServiceEventHandler7 {

	/**
	 * Bundle name is the class name plus a suffix from the string table, so each editor class has
	 * its own bundle.
	 */
	private final Resources resources;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JCheckBox templateCheckBox;
    /**
     * Holds AccountTemplate items (selectTemplate casts them), and its model is replaced on every
     * matching template event.
     */
    private final JComboBox templateCombo;
    /**
     * Compared with each AccountTemplatesEvent's account name to filter out lists meant for other
     * providers.
     */
    private final String providerId;
    private final JButton actionButton;
    /**
     * Kept so a later template list can reselect this descriptor's template; null until a
     * descriptor is supplied.
     */
    private NtlmServiceDescriptor descriptor;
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
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };

	/**
	 * Labels are applied before layout, and binding happens last so events only reach a fully
	 * built panel.
	 */
	public NtlmServiceDescriptorPanel(EventContext context, String providerId) {
        super(context);

        this.resources = new Resources(new StringBuffer()
            .append(getClass().getName())
            .append(strings[9])
            .toString());

        Assert.notNull(providerId);

        this.providerId = providerId;

        this.hostLabel = new MarkedLabel();
        this.hostField = new JTextField();

        this.domainLabel = new MarkedLabel();
        this.domainField = new JTextField();

        this.templateCheckBox = new JCheckBox();
        this.templateCombo = new JComboBox();

        // The action gets this panel as its editor, so pressing the button works with this panel's
        // getDescriptor and isCorrect.
        this.actionButton = new JButton(new ServiceCreateAction(this.context, this));

        applyLabels();

        initLayout();
        bindToContext();

        if (NtlmServiceDescriptor.flowFlag) {
            Event.flowFlag = !Event.flowFlag;
        }
	}

    /**
     * The descriptor is only stored here; its template is selected once a matching template list
     * arrives in handle.
     */
    public NtlmServiceDescriptorPanel(EventContext context, String providerId, NtlmServiceDescriptor descriptor) {
        this(context, providerId);
        this.descriptor = descriptor;
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof NtlmServiceDescriptor;
    }

    /**
     * Always builds a new descriptor from the current widgets; the template name is the selected
     * item's toString, or null when the checkbox is cleared. The descriptor constructor applies
     * its Assert checks to host and domain.
     */
    public ServiceDescriptor getDescriptor() {
        return new NtlmServiceDescriptor(
            hostField.getText(),
            domainField.getText(),
            templateCheckBox.isSelected()
                ? templateCombo.getSelectedItem().toString()
                : null);
    }

    /**
     * The cast throws ClassCastException for other descriptor types, so callers check with accepts
     * first. If the templates have not arrived yet, selectTemplate clears the checkbox and handle
     * reselects later.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = (NtlmServiceDescriptor) descriptor;

        hostField.setText(this.descriptor.getHost());
        domainField.setText(this.descriptor.getWindowsDomain());

        selectTemplate(this.descriptor.getAccountTemplate());
    }

    /**
     * Only unbinds from the context; field contents are left as they are.
     */
    public void reset() {
        unbindFromContext();
    }

    /**
     * Host is checked before domain, and the first empty one raises VerificationException, which
     * is shown with a resource message before returning false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(hostField, resources.getString(strings[3]));
            ComponentVerifier.notEmpty(domainField, resources.getString(strings[1]));
            return true;
        } catch (VerificationException e) {
            e.showError(resources.getString(strings[2]));
        }
        return false;
    }

    /**
     * Events for other providers are ignored, so one provider's templates never replace another's.
     */
    public void handle(AccountTemplatesEvent event) {
        if (!providerId.equals(event.getAccountName())) {
            return;
        }

        // A fresh model drops the previous selection, which is why the stored descriptor's
        // template is selected again below.
        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));

        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        return resources.getString(strings[15]);
    }

    /**
     * Loads the event class once into the shared static cache, so unbindFromContext passes the
     * same Class object.
     */
    private void bindToContext() {
        context.bind(bindingClass == null ? (bindingClass = loadClass(strings[0])) : bindingClass, this);
    }

    private void unbindFromContext() {
        context.unbind(bindingClass == null ? (bindingClass = loadClass(strings[0])) : bindingClass, this);
    }

    protected void applyLabels() {
        hostLabel.setText(resources.getString(strings[13]));
        domainLabel.setText(resources.getString(strings[14]));
        templateCheckBox.setText(resources.getString(strings[12]));
    }

    private void initLayout() {
        new EnablingController(templateCheckBox, templateCombo);

        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), strings[10]);
        add(createButtonPanel(), strings[11]);
    }

    /**
     * Adds components in order (host label and field, domain label and field, then checkbox and
     * combo), with layout constraints taken from the string table.
     */
    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[8], strings[7]));
        panel.add(hostLabel);
        panel.add(hostField, strings[5]);
        panel.add(domainLabel);
        panel.add(domainField, strings[5]);

        panel.add(templateCheckBox, strings[6]);
        panel.add(templateCombo, strings[4]);

        return panel;
    }

    /**
     * Single-button row with a 12-pixel top gap separating it from the fields.
     */
    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] { actionButton }, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Linear scan by template name: the first match ticks the checkbox and selects that index; no
     * match, a null name or an empty combo clears the checkbox. For example, items named a and b
     * with name b select index 1.
     */
    private void selectTemplate(String name) {
        boolean flowFlag = NtlmServiceDescriptor.flowFlag;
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
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    /**
     * Same five-key, index mod 5 scheme with this class's keys; the array is changed in place and
     * the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
