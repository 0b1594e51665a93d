/*
 * Edits the settings of a database-access authentication service: a URL field and an optional
 * account template picked from a combo box, with a check box that turns the template on. The
 * constructor builds and lays out the widgets and registers the panel with the event context under
 * a class loaded by name; reset unregisters it. setDescriptor fills the fields from a descriptor,
 * getDescriptor builds a fresh one from them, and isCorrect checks the URL. Template lists arrive
 * later through handle, which refills the combo for events matching this panel's key and reapplies
 * the stored descriptor's template.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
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

class DBAccessAuthenticationServicePanel
    extends ContextPanel
    implements ServiceEditor, ServiceEventHandler7 {

    /**
     * Account name this panel answers to; handle ignores template events for any other name.
     */
    private final String key;
    private final JLabel label;
    private final JTextField urlField;
    private final JCheckBox useTemplateCheckBox;
    private final JComboBox templateCombo;
    private final JButton button;
    /**
     * Last descriptor given to setDescriptor, kept so that templates arriving later can be
     * reselected; null until then.
     */
    private DBAccessAuthenticationServiceDescriptor descriptor;

    private static final String[] resources;

    static {
        // Text keys, layout constraints and the binding class name, produced by decrypt when the
        // class loads; resources[1] names the class used for bind and unbind.
        resources = new String[] {decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars("")),
                                  decrypt(toObfuscatedChars(""))};
    }

    public DBAccessAuthenticationServicePanel(EventContext context, String key) {
        super(context);

        Assert.notNull(key);
        this.key = key;

        label = new MarkedLabel();
        urlField = new JTextField();
        useTemplateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();
        // The create button's action receives the context and this panel.
        button = new JButton(new ServiceCreateAction(this.context, this));

        setLabelTexts();
        layoutComponents();

        // Registration comes last, after every field is built, so a template event delivered at
        // once finds the combo ready; the class is loaded once and cached.
        this.context.bind(cachedClass == null ? (cachedClass = loadClass(resources[1])) : cachedClass, this);
    }

    public DBAccessAuthenticationServicePanel(EventContext context, String key, DBAccessAuthenticationServiceDescriptor descriptor) {
        this(context, key);
        // Chaining keeps construction and binding in one place; the descriptor is applied only
        // after the panel is registered.
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBAccessAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // The template name is the selected item's toString and is sent only while the check box
        // is ticked; otherwise the descriptor gets null.
        String template = useTemplateCheckBox.isSelected() ? templateCombo.getSelectedItem().toString() : null;
        return new DBAccessAuthenticationServiceDescriptor(urlField.getText(), template);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // Callers should test accepts first, because any other descriptor type fails this cast. If
        // the combo has no templates yet, selectTemplate unticks the box until handle refills it.
        this.descriptor = (DBAccessAuthenticationServiceDescriptor) descriptor;
        urlField.setText(this.descriptor.getUrl());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void reset() {
        // Must use the same class as bind so that the registration made in the constructor is
        // removed.
        context.unbind(cachedClass == null ? (cachedClass = loadClass(resources[1])) : cachedClass, this);
    }

    public boolean isCorrect() {
        try {
            // Only the URL is verified; on failure a notification shows the message and focus
            // moves to the component that failed.
            ComponentVerifier.notEmpty(urlField, new StringResource(context, resources[11]).toString());
            return true;

        } catch (VerificationException e) {
            new Notification(context, resources[12], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void handle(AccountTemplatesEvent event) {
        if (!key.equals(event.getAccountName())) return;
        // The combo model is replaced as a whole by the event's templates, and then the stored
        // descriptor's template, if any, is reselected.
        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) selectTemplate(descriptor.getAccountTemplate());
    }

    public String toString() {
        return resources[0];
    }


    private void setLabelTexts() {
        label.setText(new StringResource(context, resources[2]).toString());
        useTemplateCheckBox.setText(new StringResource(context, resources[3]).toString());
    }

    private void layoutComponents() {
        // Created only for what its constructor sets up between the check box and the combo; no
        // reference is kept.
        new EnablingController(useTemplateCheckBox, templateCombo);

        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), resources[9]);
        add(createButtonsPanel(), resources[10]);
    }

    private JPanel createFieldsPanel() {
        // In MigLayout's constructor the empty first argument leaves the layout constraints at
        // their defaults, while resources[8] and resources[7] give the column and row constraints.
        JPanel fieldsPanel = new JPanel(new MigLayout("", resources[8], resources[7]));
        fieldsPanel.add(label);
        fieldsPanel.add(urlField, resources[5]);
        fieldsPanel.add(useTemplateCheckBox, resources[4]);
        fieldsPanel.add(templateCombo, resources[6]);
        return fieldsPanel;
    }

    private JPanel createButtonsPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[] {button}, 2);
        // A 12-pixel empty top border separates the button row from the fields above.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    private void selectTemplate(String accountTemplate) {
        // Items must be AccountTemplate instances; a match by name ticks the box and selects that
        // row. When ServiceCreateAction.enabled is set, the loop stops after the first item. With
        // no match, including a null name, the box is unticked.
        for (int i = 0, size = templateCombo.getItemCount(); i < size; i++) {
            if (((AccountTemplate) templateCombo.getItemAt(i)).getName().equals(accountTemplate)) {
                useTemplateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
            if (ServiceCreateAction.enabled)
                break;
        }
        useTemplateCheckBox.setSelected(false);
    }

    /**
     * The binding class is loaded lazily; loadClass wraps a ClassNotFoundException in
     * NoClassDefFoundError.
     */
    static Class cachedClass; static Class loadClass(String className) { try {return Class.forName(className);} catch (ClassNotFoundException e) {throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);}}
    private static char[] toObfuscatedChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            // A one-character key has that character XORed with 4.
            chars[0] ^= 4;
        }
        return chars;
    }
    private static String decrypt(char[] text) {
        for (int i = 0, size = text.length; i < size; i++) {
            char mask;
            // Each character is XORed in place with a mask chosen by its index modulo 5, so index
            // 3 uses 84; the string is interned.
            switch (i % 5) {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 84;
                    break;
                default:
                    mask = 4;
                    break;
            }
            text[i] ^= mask;
        }
        return new String(text).intern();
    }
}
