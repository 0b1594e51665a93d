/*
 * Edits an SFTP resource descriptor in a scrolling form with fields for name, host, port, timeout,
 * credentials, key, time-to-live and log directory, plus a button bound to a connect action. The
 * constructor builds every component, applies localized texts, wires the checkbox controllers that
 * enable or disable dependent fields, and lays out the form. The second constructor then loads an
 * existing descriptor. getResource and setResource translate between the widgets and
 * SftpResourceDescriptor, turning spinner minutes into descriptor milliseconds and back. isCorrect
 * checks the required fields and reports the first failure. Texts, layout constraints and border
 * positions all come from RESOURCE_KEYS by index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class SftpResourcePanel extends ContextPanel implements ResourceEditor {

    /**
     * editable governs only the name field; keys lists the selectable key names, and an empty
     * array leaves both key widgets disabled.
     */
    public SftpResourcePanel(EventContext context, String[] keys, boolean editable) {
        super(context);
        int toggle = WizardStepPanel.pageIndex;

        nameField.setEditable(editable);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);

        portLabel = new JLabel();
        // Ports are limited to 1..65535 and start at DEFAULT_PORT, 22.
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);

        keyCheckBox = new JCheckBox();
        keyComboBox = new JComboBox(keys);

        if (keys.length == 0) {
            keyCheckBox.setEnabled(false);
            keyComboBox.setEnabled(false);
        }

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);

        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);

        anonymousCheckBox = new JCheckBox();
        anonymousCheckBox.setSelected(false);

        timeoutLabel = new JLabel();
        // The spinner value is read as minutes; getResource multiplies it by MILLIS_PER_MINUTE.
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);

        timeoutUnitLabel = new JLabel();

        // The connect action receives this panel as well as the context.
        okButton = new JButton(new ConnectSftpAction(this.context, this));

        logDirCheckBox = new JCheckBox();
        logDirField = new JTextField(10);
        // The second value is the first character of a resolved resource string, so an empty
        // string there would throw StringIndexOutOfBoundsException.
        browseButton =
            new JButton(new ColumnChooserAction(new StringResource(this.context, RESOURCE_KEYS[4]).toString(),
                                                new StringResource(this.context, RESOURCE_KEYS[3]).
                                                    toString().charAt(0), createFileChooser(),
                                                logDirField));

        ttlCheckBox = new JCheckBox();
        ttlSpinner = new IntegerSpinner(1L, 120L, 1L);
        ttlUnitLabel = new JLabel();

        // The TTL spinner follows ttlCheckBox; the other checkbox links are made in
        // createControllers.
        new EnablingController(ttlCheckBox, ttlSpinner);

        // These three steps run after every component exists, since they set texts on the
        // components, link them and add them to panels.
        applyLabels();
        createControllers();
        layoutComponents();

        // Advances the shared toggle counter when the event toggle is on
        if (Event.toggled) {
            toggle++;
            WizardStepPanel.pageIndex = toggle;
        }
    }

    /**
     * Passes false, so the name of an existing resource is read-only; setResource casts, so the
     * descriptor must be an SftpResourceDescriptor.
     */
    public SftpResourcePanel(EventContext context, String[] keys, SftpResourceDescriptor descriptor) {
        this(context, keys, false);
        setResource(descriptor);
    }

    public boolean accepts(ResourceDescriptor resource) {
        return (resource instanceof SftpResourceDescriptor);
    }

    /**
     * When the anonymous box is checked, username and password are null. A timeout of 5 becomes
     * 300000 ms. Key and log directory are set only when their boxes are checked. TTL is a Long
     * only when its box is checked, so 30 becomes 1800000 and an unchecked box gives null.
     */
    public ResourceDescriptor getResource() {
        return new SftpResourceDescriptor(nameField.getText(), hostField.getText(),
                                          portSpinner.getIntValue(),
                                          (anonymousCheckBox.isSelected()
                                           ? null : usernameField.getText()),
                                          (anonymousCheckBox.isSelected() ? null
                                           : new String(passwordField.getPassword
                                               ())),
                                          anonymousCheckBox.isSelected(),
                                          timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
                                          (keyCheckBox.isSelected()
                                           ? keyComboBox.getSelectedItem().toString() : null),
                                          (logDirCheckBox.isSelected() ? logDirField.getText() :
                                           null),
                                          (ttlCheckBox.isSelected() ? new Long(ttlSpinner
                                              .getLongValue() * MILLIS_PER_MINUTE) : null));
    }

    /**
     * Any other ResourceDescriptor type throws ClassCastException at the cast.
     */
    public void setResource(ResourceDescriptor resource) {
        SftpResourceDescriptor descriptor = (SftpResourceDescriptor)resource;

        nameField.setText(descriptor.getName());
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());

        // When getUsingCredentials is false, the username and password are copied into enabled
        // fields and the anonymous box is cleared first; otherwise the anonymous box is checked
        // and the fields keep their current text.
        if (!descriptor.getUsingCredentials()) {
            usernameField.setText(descriptor.getUsername());
            passwordField.setText(descriptor.getPassword());
            anonymousCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);

            if (WizardStepPanel.pageIndex != 0) {
                anonymousCheckBox.setSelected(true);
            }
        } else {
            anonymousCheckBox.setSelected(true);
        }

        // Integer division truncates, so 90000 ms shows as 1 minute and anything under 60000 ms
        // shows as 0.
        timeoutSpinner.setLongValue(descriptor.getTimeout() / MILLIS_PER_MINUTE);

        // The key is applied only when key widgets are enabled, meaning keys was not empty, and
        // the descriptor has a valid key; otherwise keyCheckBox keeps its current state.
        if (keyCheckBox.isEnabled() && StringTools.isValidString(descriptor.getKey())) {
            keyCheckBox.setSelected(true);
            keyComboBox.setSelectedItem(descriptor.getKey());
        }

        String logDir = descriptor.getLogDirectory();
        // The box follows whether the directory is valid, but the field receives the text either
        // way.
        logDirCheckBox.setSelected(StringTools.isValidString(logDir));
        logDirField.setText(logDir);
        ttlCheckBox.setSelected(descriptor.getTimeToLive() != null);

        // Without a TTL the box is cleared and the spinner is reset to 1 minute.
        ttlSpinner.setLongValue((descriptor.getTimeToLive() != null ?
                                 descriptor.getTimeToLive().longValue() / MILLIS_PER_MINUTE :
                                 1L));

        // Revalidates the layout after the field values have changed.
        revalidate();
    }

    /**
     * Checks name, host, username unless the anonymous box is checked, and log directory when its
     * box is checked, in that order; the first empty field raises, its message is shown in a
     * notification, focus moves to that field and false is returned.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, RESOURCE_KEYS[25]);
            ComponentVerifier.notEmpty(hostField, RESOURCE_KEYS[28]);

            if (!anonymousCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, RESOURCE_KEYS[24]);
            }

            if (logDirCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirField, RESOURCE_KEYS[27]);
            }

            return true;
        } catch (VerificationException e) {
            new Notification(context, RESOURCE_KEYS[26], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * The resolved resource text serves as the panel's display name wherever it is shown as a
     * string.
     */
    public String toString() {
        return RESOURCE_KEYS[11];
    }

    private static final int DEFAULT_PORT = 22;
    /**
     * One minute in milliseconds, 60000, used in both directions of the conversion.
     */
    private static final long MILLIS_PER_MINUTE = 60 * 1000L;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField();

    private final JLabel hostLabel;
    private final JTextField hostField;

    private final JLabel portLabel;
    private final PortSpinner portSpinner;

    private final JLabel usernameLabel;
    private final JTextField usernameField;

    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    private final JCheckBox keyCheckBox;
    private final JComboBox keyComboBox;

    private final JCheckBox anonymousCheckBox;

    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;

    private final JLabel timeoutUnitLabel;

    private final JButton okButton;

    private final JCheckBox logDirCheckBox;
    private final JTextField logDirField;
    private final JButton browseButton;

    private final JCheckBox ttlCheckBox;
    private final IntegerSpinner ttlSpinner;
    private final JLabel ttlUnitLabel;

    /**
     * Restricts selection to directories so the chosen path suits the log directory field.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, RESOURCE_KEYS[2]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    private void applyLabels() {
        nameLabel.setText(new StringResource(context, RESOURCE_KEYS[23]).toString());
        hostLabel.setText(new StringResource(context, RESOURCE_KEYS[15]).toString());
        portLabel.setText(new StringResource(context, RESOURCE_KEYS[17]).toString());
        usernameLabel.setText(new StringResource(context, RESOURCE_KEYS[19]).toString());
        passwordLabel.setText(new StringResource(context, RESOURCE_KEYS[20]).toString());
        timeoutLabel.setText(new StringResource(context, RESOURCE_KEYS[14]).toString());
        timeoutUnitLabel.setText(new StringResource(context, RESOURCE_KEYS[12]).toString());
        anonymousCheckBox.setText(new StringResource(context, RESOURCE_KEYS[21]).toString());
        keyCheckBox.setText(new StringResource(context, RESOURCE_KEYS[18]).toString());
        logDirCheckBox.setText(new StringResource(context, RESOURCE_KEYS[22]).toString());
        ttlCheckBox.setText(new StringResource(context, RESOURCE_KEYS[16]).toString());
        ttlUnitLabel.setText(new StringResource(context, RESOURCE_KEYS[13]).toString());
    }

    /**
     * The anonymous box disables username, password and key combo; the key combo is also enabled
     * by keyCheckBox, so both controllers act on it.
     */
    private void createControllers() {
        new DisablingController(anonymousCheckBox,
                                new JComponent[]{usernameField, passwordField,
                                                 keyComboBox,});
        new EnablingController(keyCheckBox, keyComboBox);
        new EnablingController(logDirCheckBox, logDirField, browseButton);
    }

    /**
     * The form scrolls inside a BorderLayout, and the button panel sits below it; both positions
     * come from the key table.
     */
    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFormPanel()), RESOURCE_KEYS[0]);
        add(createButtonPanel(), RESOURCE_KEYS[1]);
    }

    /**
     * Components are added as label and value pairs; each pair's constraint key sets how the value
     * cell spans or grows.
     */
    private JPanel createFormPanel() {
        JPanel panel = new JPanel(new MigLayout("", RESOURCE_KEYS[5],
                                      RESOURCE_KEYS[10]));

        panel.add(nameLabel);
        panel.add(nameField, RESOURCE_KEYS[6]);

        panel.add(hostLabel);
        panel.add(hostField, RESOURCE_KEYS[6]);

        panel.add(portLabel);
        panel.add(portSpinner, RESOURCE_KEYS[8]);

        panel.add(timeoutLabel);
        panel.add(UITools.createPanel(new JComponent[]{timeoutSpinner, timeoutUnitLabel}),
                  RESOURCE_KEYS[7]);

        panel.add(usernameLabel);
        panel.add(usernameField, RESOURCE_KEYS[6]);

        panel.add(passwordLabel);
        panel.add(passwordField, RESOURCE_KEYS[6]);

        panel.add(keyCheckBox);
        panel.add(keyComboBox, RESOURCE_KEYS[8]);

        panel.add(ttlCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{ttlSpinner, ttlUnitLabel}),
                  RESOURCE_KEYS[7]);

        panel.add(logDirCheckBox);
        panel.add(logDirField, RESOURCE_KEYS[9]);
        panel.add(browseButton, RESOURCE_KEYS[7]);

        panel.add(anonymousCheckBox);

        return panel;
    }

    /**
     * Adds a 12-pixel empty top border to separate the button from the form.
     */
    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{okButton},
                                                  2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private static final String[] RESOURCE_KEYS;

    static {
        // Holds 29 entries, indexed 0 to 28 across this class; reordering them would change the
        // labels, constraints and messages that use them.
        RESOURCE_KEYS = new String[]{decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars("")),
                                     decodeString(encodeChars(""))};
    }

    // Applies the extra key to single-character strings before decoding
    private static char[] encodeChars(String original){
        // toCharArray returns a new array that decodeString overwrites in place.
        char[] chars = ((String) original).toCharArray();
        if (chars.length == 1){
            chars[0] = (char) (chars[0] ^ (char) 28);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String decodeString(char[] chars){
        // The key repeats every five positions: 79, 109, 13, 79, 28; a one-character input is
        // XORed with 28 and then with 79.
        for (int i = 0, length = chars.length; i<length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 79 : (i % 5) == 1 ?
                                                  109 : (i % 5) == 2 ? 13 : (i % 5) == 3 ?
                                                                            79 : 28));
        }
        // Interned so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
