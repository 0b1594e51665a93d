/*
 * Provides a Swing editor for a database authentication service descriptor, with fields for the
 * connection URL, user name, password and its confirmation, SQL text, a hasher class name, an
 * optional account template and a statement type. setDescriptor copies a descriptor's values into
 * the widgets, and getDescriptor builds a new descriptor from the widgets' current contents.
 * isCorrect validates those contents first; when a check fails it shows a notification and focuses
 * the failing component. The constructor binds the panel to the event context so that
 * AccountTemplatesEvent reaches handle, which refills the template list, and reset removes that
 * binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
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
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The widgets are the only store of edited values: getDescriptor reads them and setDescriptor
 * writes them. Adding a field therefore means changing both methods, and usually isCorrect,
 * applyLabels and createFieldsPanel as well.
 */
class DBAuthenticationServicePanel extends ContextPanel implements ServiceEditor, ServiceEventHandler7 {
    /**
     * Entries are addressed by index throughout the class. They serve as StringResource lookups
     * for labels and messages, layout constraints, the single statement type choice, the toString
     * result and the class name given to class$, so reordering them changes all of those uses.
     */
    private static final String[] resourceKeys = new String[]{DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray()))};
    /**
     * These strings are passed to the FocusAwareButton built in the constructor.
     */
    private static final String[] hasherNames = new String[]{DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray())), DBAuthenticationServicePanel.xorDecode(DBAuthenticationServicePanel.toXorChars("".toCharArray()))};
    /**
     * Initial size of the SQL text area in rows and columns, before the scroll pane and layout
     * apply their own constraints.
     */
    private static final int textAreaRows = 3;
    private static final int textAreaColumns = 20;
    /**
     * Holds the Class resolved from resourceKeys[0]. The constructor and reset both use it as the
     * binding key, so bind and unbind always refer to the same class, and Class.forName runs only
     * until this field is set.
     */
    static Class cachedClass;
    /**
     * The account type this panel edits; handle ignores template events whose account name differs
     * from it.
     */
    private final String typeName;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel sqlLabel;
    private final JTextArea sqlArea;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton primaryButton;
    private final JButton hasherButton;
    private final JLabel templateLabel;
    private final JComboBox statementTypeCombo;
    /**
     * Null until setDescriptor runs. handle uses it to reselect the stored template when the
     * template list arrives after the descriptor was loaded.
     */
    private DBAuthenticationServiceDescriptor descriptor;

    /**
     * All final widgets are created before applyLabels and layoutComponents, which read them.
     * Binding to the context comes last, so events only reach a fully built panel.
     */
    public DBAuthenticationServicePanel(EventContext context, String accountType) {
        super(context);
        boolean bl = ServiceCreateAction.enabled;
        Assert.notNull(accountType);
        this.typeName = accountType;
        this.urlLabel = new MarkedLabel();
        this.urlField = new JTextField();
        this.usernameLabel = new MarkedLabel();
        this.usernameField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmLabel = new JLabel();
        this.confirmField = new JPasswordField();
        this.hasherLabel = new JLabel();
        this.hasherField = new JTextField();
        this.sqlLabel = new MarkedLabel();
        this.sqlArea = new JTextArea(textAreaRows, textAreaColumns);
        this.templateCheckBox = new JCheckBox();
        this.templateCombo = new JComboBox();
        this.templateLabel = new JLabel();
        // The statement type combo starts with one choice, resourceKeys[1], and no other item is
        // added in this class.
        this.statementTypeCombo = new JComboBox(new String[]{resourceKeys[1]});
        // The create action receives this panel as well as the context.
        this.primaryButton = new JButton(new ServiceCreateAction(this.context, this));
        this.hasherButton = new FocusAwareButton(this.context, hasherNames);
        this.applyLabels();
        this.layoutComponents();
        this.context.bind(cachedClass == null ? (cachedClass = DBAuthenticationServicePanel.class$(resourceKeys[0])) : cachedClass, this);
        if (Event.eventToggle) {
            ServiceCreateAction.enabled = !bl;
        }
    }

    /**
     * Binds first through the other constructor, then fills the widgets from the given descriptor.
     */
    public DBAuthenticationServicePanel(EventContext context, String accountType, DBAuthenticationServiceDescriptor descriptor) {
        this(context, accountType);
        this.setDescriptor(descriptor);
    }

    /**
     * Matches only DBAuthenticationServiceDescriptor, the type that the cast in setDescriptor
     * requires.
     */
    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof DBAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // The template is passed as null when the check box is clear; otherwise it is the toString
        // of the selected combo item.
        String accoundTemplate = this.templateCheckBox.isSelected() ? this.templateCombo.getSelectedItem().toString() : null;
        // The confirmation field is not read here, and blank hasher text is passed as an empty
        // string rather than null. Callers that need validated values should call isCorrect first.
        return new DBAuthenticationServiceDescriptor(this.urlField.getText(), this.usernameField.getText(), new String(this.passwordField.getPassword()), this.sqlArea.getText(), accoundTemplate, this.hasherField.getText(), this.statementTypeCombo.getSelectedItem().toString());
    }

    public void setDescriptor(ServiceDescriptor serviceDescriptor) {
        // A descriptor of any other type throws ClassCastException here.
        this.descriptor = (DBAuthenticationServiceDescriptor) serviceDescriptor;
        this.urlField.setText(this.descriptor.getUrl());
        this.usernameField.setText(this.descriptor.getUsername());
        this.passwordField.setText(this.descriptor.getPassword());
        // Filling the confirmation field with the same password lets a loaded descriptor pass the
        // match check in isCorrect unchanged.
        this.confirmField.setText(this.descriptor.getPassword());
        String hasher = this.descriptor.getHasherClassName();
        this.hasherField.setText(hasher != null ? hasher : "");
        this.sqlArea.setText(this.descriptor.getSql());
        // Checks the template box only when the name is found in the current list; otherwise the
        // box is cleared.
        this.selectTemplate(this.descriptor.getAccountTemplate());
        // JComboBox keeps its current selection when the stored type is not among its items and
        // the box is not editable.
        this.statementTypeCombo.setSelectedItem(this.descriptor.getStatementType());
    }

    /**
     * Uses the same class key as the constructor's bind, so this panel stops receiving context
     * events.
     */
    public void reset() {
        this.context.unbind(cachedClass == null ? (cachedClass = DBAuthenticationServicePanel.class$(resourceKeys[0])) : cachedClass, this);
    }

    /**
     * The checks run in a fixed order (URL, user name, password match, SQL), and the first failure
     * throws, so only one message is shown at a time. Two empty passwords compare equal and pass,
     * and the hasher and template are not checked.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(this.urlField, new StringResource(this.context, resourceKeys[4]).toString());
            ComponentVerifier.notEmpty(this.usernameField, new StringResource(this.context, resourceKeys[3]).toString());
            ComponentVerifier.isTrue(Arrays.equals(this.passwordField.getPassword(), this.confirmField.getPassword()), this.passwordField, new StringResource(this.context, resourceKeys[5]).toString());
            ComponentVerifier.notEmpty(this.sqlArea, new StringResource(this.context, resourceKeys[6]).toString());
            return true;
        } catch (VerificationException ve) {
            // Shows the verifier's message in a notification and moves focus to the component the
            // exception carries.
            new Notification(this.context, resourceKeys[2], ve.getMessage()).show();
            ve.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Replacing the model discards any earlier selection, so the stored template is selected again
     * afterwards. The event's templates must be AccountTemplate objects, because selectTemplate
     * casts each item.
     */
    public void handle(AccountTemplatesEvent event) {
        if (!this.typeName.equals(event.getAccountName())) {
            return;
        }
        this.templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (this.descriptor != null) {
            this.selectTemplate(this.descriptor.getAccountTemplate());
        }
    }

    public String toString() {
        // Returns the raw table entry, not a StringResource lookup.
        return resourceKeys[17];
    }

    /**
     * Label texts are resolved through StringResource against this panel's context.
     */
    private void applyLabels() {
        this.urlLabel.setText(new StringResource(this.context, resourceKeys[7]).toString());
        this.usernameLabel.setText(new StringResource(this.context, resourceKeys[10]).toString());
        this.passwordLabel.setText(new StringResource(this.context, resourceKeys[14]).toString());
        this.confirmLabel.setText(new StringResource(this.context, resourceKeys[8]).toString());
        this.hasherLabel.setText(new StringResource(this.context, resourceKeys[12]).toString());
        this.sqlLabel.setText(new StringResource(this.context, resourceKeys[11]).toString());
        this.templateCheckBox.setText(new StringResource(this.context, resourceKeys[13]).toString());
        this.templateLabel.setText(new StringResource(this.context, resourceKeys[9]).toString());
    }

    private void layoutComponents() {
        new EnablingController(this.templateCheckBox, this.templateCombo);
        this.setLayout(new BorderLayout());
        // The fields panel sits inside a scroll pane so that a tall form stays reachable, and the
        // button row is added under a second constraint.
        this.add(new JScrollPane(this.createFieldsPanel()), resourceKeys[16]);
        this.add(this.createButtonPanel(), resourceKeys[15]);
    }

    private JPanel createFieldsPanel() {
        // Layout constraints are empty, and column and row constraints come from the table.
        // Components are added in label-then-field order, so the add order sets the grid order.
        JPanel pane = new JPanel(new MigLayout("", resourceKeys[19], resourceKeys[20]));
        pane.add(this.urlLabel);
        pane.add(this.urlField, resourceKeys[23]);
        pane.add(this.usernameLabel);
        pane.add(this.usernameField, resourceKeys[23]);
        pane.add(this.passwordLabel);
        pane.add(this.passwordField, resourceKeys[23]);
        pane.add(this.confirmLabel);
        pane.add(this.confirmField, resourceKeys[23]);
        pane.add(this.sqlLabel);
        // The SQL area gets its own scroll pane and constraint, while the single-line fields share
        // entry 23.
        pane.add(new JScrollPane(this.sqlArea), resourceKeys[21]);
        pane.add(this.hasherLabel);
        pane.add(this.hasherField, resourceKeys[23]);
        pane.add(this.templateCheckBox, resourceKeys[18]);
        pane.add(this.templateCombo, resourceKeys[22]);
        return pane;
    }

    private JPanel createButtonPanel() {
        // Holds the two buttons in a row; the 12-pixel empty top border separates them from the
        // fields above.
        JPanel pane = UITools.createButtonsPanel(new JButton[]{this.primaryButton, this.hasherButton}, 2);
        pane.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return pane;
    }

    /**
     * Scans the combo items and compares each AccountTemplate name with the given name. For items
     * named A and B and the name B, index 1 is selected and the box is checked. If no item
     * matches, which includes a null name or an empty list, the check box is cleared.
     */
    private void selectTemplate(String templateName) {
        boolean bl = ServiceCreateAction.enabled;
        int i = 0;
        int n = this.templateCombo.getItemCount();
        while (i < n) {
            if (((AccountTemplate) this.templateCombo.getItemAt(i)).getName().equals(templateName)) {
                this.templateCheckBox.setSelected(true);
                this.templateCombo.setSelectedIndex(i);
                return;
            }
            ++i;
            if (bl) break;
        }
        this.templateCheckBox.setSelected(false);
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
     * Changes the array in place, and only when it holds exactly one character, which is XORed
     * with 84. Arrays of any other length are returned unchanged.
     */
    private static char[] toXorChars(char[] array) {
        if (array.length == 1) {
            char[] arrc = array;
            int n = 0;
            arrc[n] = (char) (arrc[n] ^ 84);
        }
        return array;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorDecode(char[] chars) {
        // Each character is XORed in place with a key chosen by its index modulo 5 (69, 98, 87,
        // 111, 84). For example, 'a' (97) at index 0 becomes 97 ^ 69 = 36.
        for (int i = 0; i < chars.length; ++i) {
            char[] arrc = chars;
            int n = i;
            arrc[n] = (char) (arrc[n] ^ switch (i % 5) {
                case 0 -> 69;
                case 1 -> 98;
                case 2 -> 87;
                case 3 -> 111;
                default -> 84;
            });
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
