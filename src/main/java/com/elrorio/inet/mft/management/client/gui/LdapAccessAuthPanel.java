/*
 * Swing editor panel for an LDAP access authentication service. It shows host, port, user DN
 * pattern, an SSL flag, an empty-password flag and an optional account template, and converts
 * between those controls and an LDAPAccessAuthenticationServiceDescriptor. setDescriptor copies a
 * descriptor into the controls, getDescriptor builds a fresh descriptor from the current control
 * values, and isCorrect checks the two text fields. The constructor binds the panel to the event
 * context under a class resolved by name, and reset removes that binding, so the two must be
 * paired. Account templates arrive later through handle, which refills the combo and reselects the
 * stored descriptor's template.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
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

class LdapAccessAuthPanel extends ContextPanel implements ServiceEditor, ServiceEventHandler7 {
    /**
     * Start value of the port spinner; getDescriptor returns whatever the spinner holds, so this
     * applies only until a descriptor or the user changes it.
     */
    private static final int defaultPort = 389;
    /**
     * Resource keys, layout constraints and a class name, each built at class load by passing a
     * literal through toXorChars and then decodeChars; the rest of the code refers to them only by
     * index.
     */
    private static final String[] labels = {decodeChars(toXorChars("")),
            decodeChars(toXorChars("")), decodeChars(toXorChars("")),
            decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
            decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
            decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
            decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
            decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(toXorChars("")),
            decodeChars(toXorChars(""))};
    /**
     * Handed to the cancel button as its action names.
     */
    private static final String[] actionNames = {decodeChars(toXorChars("")), decodeChars(toXorChars(""))};

    /**
     * Compared against AccountTemplatesEvent.getAccountName in handle, so the panel reacts only to
     * template lists carrying this name.
     */
    private final String eventClassName;

    private final JLabel titleLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox useSslCheckBox;
    private final JLabel userDnLabel;
    private final JTextField userDnPatternField;
    private final JCheckBox accountTemplateCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JCheckBox emptyPasswordCheckBox;
    private final JButton confirmButton;
    private final JButton cancelButton;

    /**
     * Last descriptor given to setDescriptor, or null; handle uses it to reselect the template
     * once the template list arrives.
     */
    private LDAPAccessAuthenticationServiceDescriptor descriptor;

    public LdapAccessAuthPanel(EventContext eventContext, String eventClassName) {
        super(eventContext);
        Assert.notNull(eventClassName);
        this.eventClassName = eventClassName;

        titleLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new MarkedLabel();
        // The spinner is built with bounds 1 and 65535 and defaultPort as its start value.
        portSpinner = new PortSpinner(1L, 65535L, defaultPort);
        useSslCheckBox = new JCheckBox();
        userDnLabel = new MarkedLabel();
        userDnPatternField = new JTextField();
        accountTemplateCheckBox = new JCheckBox();
        accountTemplateCombo = new JComboBox();
        emptyPasswordCheckBox = new JCheckBox();
        confirmButton = new JButton(new ServiceCreateAction(context, this));
        cancelButton = new FocusAwareButton(context, actionNames);

        applyLabels();
        layoutComponents();

        // Registers this panel in the event context under the class named by labels[9], resolving
        // it once and caching it in the static contextClass; reset unbinds with that same class.
        context.bind(contextClass==null?(contextClass=classForName(labels[9])):contextClass, this);
    }

    public LdapAccessAuthPanel(EventContext eventContext, String eventClassName, LDAPAccessAuthenticationServiceDescriptor descriptor) {
        this(eventContext, eventClassName);
        // The delegated constructor has already built and bound the controls. If the combo is
        // still empty at this point, the stored template cannot be selected until handle supplies
        // the list.
        setDescriptor(descriptor);
    }

    /**
     * setDescriptor casts without checking, so callers should test with this first; any other
     * descriptor type makes that cast throw ClassCastException.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof LDAPAccessAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // Builds a new descriptor on each call instead of updating the stored one. The template
        // name is taken only when its check box is ticked, and is otherwise null; when it is
        // ticked, an item must be selected, because toString on a null selection throws.
        return new LDAPAccessAuthenticationServiceDescriptor(hostField.getText()
                , portSpinner.getIntValue()
                , userDnPatternField.getText()
                , accountTemplateCheckBox.isSelected() ? accountTemplateCombo.getSelectedItem().toString() : null
                , useSslCheckBox.isSelected()
                , emptyPasswordCheckBox.isSelected()
        );
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = (LDAPAccessAuthenticationServiceDescriptor)descriptor;
        hostField.setText(this.descriptor.getHost());
        portSpinner.setIntValue(this.descriptor.getPort());
        userDnPatternField.setText(this.descriptor.getUserDNPattern());
        // Also ticks or clears the template check box, depending on whether the name is found
        // among the combo's current items.
        selectAccountTemplate(this.descriptor.getAccountTemplate());
        useSslCheckBox.setSelected(this.descriptor.getUseSsl());
        emptyPasswordCheckBox.setSelected(this.descriptor.getEmptyPasswordAllowed());
    }

    public void reset() {
        // The cached contextClass makes this the same Class object the constructor used for bind.
        context.unbind(contextClass==null?(contextClass=classForName(labels[9])):contextClass, this);
    }

    public boolean isCorrect() {
        // The checks run in order and stop at the first empty field: the host first, then the user
        // DN pattern.
        try {
            ComponentVerifier.notEmpty(hostField, new StringResource(context, labels[8]).toString());
            ComponentVerifier.notEmpty(userDnPatternField, new StringResource(context, labels[6]).toString());
            return true;
        } catch (VerificationException e) {
            // On failure a notification titled by labels[7] shows the verifier's message, and
            // focus moves to the component that failed.
            new Notification(context, labels[7], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void handle(AccountTemplatesEvent event) {
        // Template lists carrying any other name are ignored.
        if (!eventClassName.equals(event.getAccountName()))
            return;
        // Replacing the model drops the previous selection, so the stored descriptor's template is
        // selected again. When no descriptor has been set, the check box keeps its state.
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null)
            selectAccountTemplate(descriptor.getAccountTemplate());
    }

    public String toString() {
        // The display name is the fixed labels[18] and does not depend on the descriptor.
        return labels[18];
    }

    private void applyLabels() {
        titleLabel.setText(new StringResource(context, labels[17]).toString());
        portLabel.setText(new StringResource(context, labels[15]).toString());
        useSslCheckBox.setText(new StringResource(context, labels[14]).toString());
        userDnLabel.setText(new StringResource(context, labels[13]).toString());
        accountTemplateCheckBox.setText(new StringResource(context, labels[12]).toString());
        emptyPasswordCheckBox.setText(new StringResource(context, labels[16]).toString());
    }

    private void layoutComponents() {
        // The controller is not stored; it ties the template combo to the check box.
        new EnablingController(accountTemplateCheckBox, accountTemplateCombo);

        setLayout(new BorderLayout());
        // The fields sit in a scroll pane. labels[11] and labels[10] are the BorderLayout
        // constraints for the fields and the button row.
        add(new JScrollPane(createFieldsPanel()), labels[11]);
        add(createButtonsPanel(), labels[10]);
    }

    private JPanel createFieldsPanel() {
        // MigLayout with empty layout constraints, and column and row constraints from labels[0]
        // and labels[2]. Each label is followed by its control, whose constraint (labels[3],
        // labels[5], labels[1] or labels[4]) sets its placement.
        JPanel fieldsPanel = new JPanel(new MigLayout("", labels[0], labels[2]));
        fieldsPanel.add(titleLabel);
        fieldsPanel.add(hostField, labels[3]);
        fieldsPanel.add(portLabel);
        fieldsPanel.add(portSpinner, labels[5]);
        fieldsPanel.add(userDnLabel);
        fieldsPanel.add(userDnPatternField, labels[3]);
        fieldsPanel.add(useSslCheckBox, labels[1]);
        fieldsPanel.add(emptyPasswordCheckBox, labels[1]);
        fieldsPanel.add(accountTemplateCheckBox, labels[4]);
        fieldsPanel.add(accountTemplateCombo, labels[5]);
        return fieldsPanel;
    }

    private JPanel createButtonsPanel() {
        // The 2 is passed to UITools unchanged; the 12-pixel empty top border separates the
        // buttons from the fields.
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{confirmButton, cancelButton}, 2);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private void selectAccountTemplate(String name) {
        // The flag is read once. When it is set, only the first combo item is compared before the
        // loop ends.
        boolean stop = ServiceCreateAction.stopFlag;
        for (int i=0, size=accountTemplateCombo.getItemCount(); i<size; i++) {
            // Every item is cast to AccountTemplate, so the combo must hold only those. Names are
            // matched with equals, so a null name matches nothing and the box ends up cleared.
            if (((AccountTemplate)accountTemplateCombo.getItemAt(i)).getName().equals(name)) {
                accountTemplateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
            if (stop)
                break;
        }
        // Reached whenever no item matched, including when the combo is empty, so a template that
        // is not found always unticks the box.
        accountTemplateCheckBox.setSelected(false);
    }
    /**
     * Lazily filled cache shared by the constructor's bind and reset's unbind.
     */
    static Class contextClass;

    /**
     * Turns a missing class into NoClassDefFoundError carrying the original cause; rethrow lets
     * any throwable escape without a checked declaration.
     */
    static Class classForName(String string) {
        try {
            try {
                return Class.forName(string);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) { throw rethrow(t);}
    }

    /**
     * Copies the string into a new char array. Only a one-character array is XORed with 74 here,
     * before decodeChars processes it.
     */
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1)
            result[0] ^= 74;
        return result;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5 from 28, 93, 127,
     * 108 and 74. For example, position 7 gives 7 % 5 = 2 and key 127. The result is interned, so
     * equal strings share one instance.
     */
    private static java.lang.String decodeChars(char[] _ch) {
        char[] _ch0 = _ch;
        int _len = _ch0.length;
        char[] _ch1 = _ch0;
        for (int _i=0; _len>_i; _i++) {
            int key;
            switch (_i%5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 74;
                    break;
            }
            _ch1[_i] = ((char)(_ch1[_i]^key));
        }
        return new java.lang.String(_ch1).intern();
    }


    /**
     * The cast to the type parameter makes the compiler treat the throw as unchecked. The
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }
}
