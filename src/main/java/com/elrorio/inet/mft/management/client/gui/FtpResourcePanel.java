/*
 * Edits one FTP resource. The constructor builds labelled fields, links check boxes to the widgets
 * they govern, and lays everything out in a scrolled MigLayout grid with an import button beneath.
 * setResource fills the widgets from an FtpResourceDescriptor, and getResource builds a new
 * descriptor from them, converting timeout and time to live between minutes in the spinners and
 * milliseconds in the descriptor. isCorrect checks the required fields, reports the first empty
 * one in a notification and moves focus to it. Label keys, layout constraints and border positions
 * come from the messages array filled once in the static initializer.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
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
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Represents a single Ftp resource editor.
 */
final class FtpResourcePanel extends ContextPanel implements ResourceEditor {

    /**
     * Starting value of the port spinner until a descriptor is loaded.
     */
    private static final int DEFAULT_PORT = 21;

    /**
     * Spinners count minutes and descriptors store milliseconds; for example, a 5-minute timeout
     * becomes 5 * 60000 = 300000.
     */
    private static final long MILLIS_PER_MINUTE = 1000 * 60;

    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel connectionTypeLabel;
    private final JComboBox connectionTypeBox;
    private final JCheckBox keyCheckBox;
    private final JComboBox keyBox;

    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox credentialsCheckBox;
    private final JCheckBox passiveCheckBox;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel timeoutUnitLabel;
    private final JButton importButton;
    private final JCheckBox logDirCheckBox;
    private final JTextField logDirField;
    private final JButton browseButton;

    /**
     * Filled once in the static initializer; entries serve as resource keys for labels and
     * notifications, as BorderLayout positions and as MigLayout constraints.
     */
    private static final String[] messages;

    private final JCheckBox ttlCheckBox;
    private final IntegerSpinner ttlSpinner;
    private final JLabel ttlLabel;

    /**
     * isDefault decides whether the name can be edited; the descriptor constructor passes false,
     * so an existing resource keeps its name.
     */
    public FtpResourcePanel(EventContext context, String[] keys, boolean isDefault) {
        super(context);
        int oldCount = AbstractEventBinder.counter;
        nameLabel = new MarkedLabel();
        nameField = new JTextField(20);
        nameField.setEditable(isDefault);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        // Port range is 1 to 65535, starting at DEFAULT_PORT.
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        connectionTypeLabel = new JLabel();
        connectionTypeBox = new JComboBox<>(FtpResourceDescriptor.ALL_TYPES);
        connectionTypeBox.setSelectedIndex(0);
        keyCheckBox = new JCheckBox();
        keyBox = new JComboBox<>(keys);
        // With no keys there is nothing to choose, so both key widgets stay disabled; setResource
        // then skips restoring a stored key.
        if (keys.length == 0) {
            keyCheckBox.setEnabled(false);
            keyBox.setEnabled(false);
        }
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        credentialsCheckBox = new JCheckBox();
        credentialsCheckBox.setSelected(false);
        timeoutLabel = new JLabel();
        timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 1L);
        timeoutUnitLabel = new JLabel();
        passiveCheckBox = new JCheckBox();
        // Passive mode starts switched on.
        passiveCheckBox.setSelected(true);
        importButton = new JButton(new FtpResourceAction(this.context, this));
        logDirCheckBox = new JCheckBox();
        logDirField = new JTextField(10);
        // The browse action receives a title, the first character of a second resource string, the
        // directory-only chooser and the field it fills.
        browseButton = new JButton(new ColumnChooserAction(new StringResource(this.context, messages[1]).toString(),
                new StringResource(this.context, messages[0]).toString().charAt(0), createFileChooser(), logDirField));
        ttlCheckBox = new JCheckBox();
        ttlSpinner = new IntegerSpinner(1L, 120L, 1L);
        ttlLabel = new JLabel();
        // The link between the time-to-live check box and its spinner is made here, not in
        // createControllers.
        new EnablingController(ttlCheckBox, ttlSpinner);

        // These three calls read the widgets created above, so they must stay after them.
        setLabelTexts();
        createControllers();
        layoutPanels();
        if (oldCount != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Opens an existing resource: the name field is read-only, and every widget is then filled
     * from descriptor.
     */
    public FtpResourcePanel(EventContext context, String[] keys, FtpResourceDescriptor descriptor) {
        this(context, keys, false);
        setResource(descriptor);
    }

    @Override
    public boolean accepts(ResourceDescriptor resource) {
        return resource instanceof FtpResourceDescriptor;
    }

    /**
     * A ticked credentials box stores null username and password and passes true for the flag.
     * Key, log directory and time to live are null unless their boxes are ticked. Minutes become
     * milliseconds, so a time to live of 2 gives 120000.
     */
    @Override
    public ResourceDescriptor getResource() {
        return new FtpResourceDescriptor(nameField.getText(),
                hostField.getText(),
                portSpinner.getIntValue(),
                connectionTypeBox.getSelectedItem().toString(),
                credentialsCheckBox.isSelected() ? null : usernameField.getText(),
                credentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                passiveCheckBox.isSelected(),
                credentialsCheckBox.isSelected(),
                timeoutSpinner.getLongValue() * MILLIS_PER_MINUTE,
                keyCheckBox.isSelected() ? keyBox.getSelectedItem().toString() : null,
                logDirCheckBox.isSelected() ? logDirField.getText() : null,
                ttlCheckBox.isSelected() ? new Long(ttlSpinner.getLongValue() * MILLIS_PER_MINUTE) : null);
    }

    @Override
    public void setResource(ResourceDescriptor resource) {
        // Any other descriptor type throws ClassCastException here; accepts is the check for this.
        FtpResourceDescriptor descriptor = (FtpResourceDescriptor) resource;
        nameField.setText(descriptor.getName());
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        connectionTypeBox.setSelectedItem(descriptor.getConnectionType());
        passiveCheckBox.setSelected(descriptor.getPassive());
        // Username and password are copied into the fields and enabled only when the descriptor
        // does not use stored credentials.
        if (!descriptor.getUsingCredentials()) {
            usernameField.setText(descriptor.getUsername());
            passwordField.setText(descriptor.getPassword());
            credentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (AbstractEventBinder.counter != 0) {
                credentialsCheckBox.setSelected(true);
            }
        } else {
            credentialsCheckBox.setSelected(true);
        }
        // Integer division truncates to whole minutes; for example, 90000 ms shows as 1.
        timeoutSpinner.setLongValue(descriptor.getTimeout() / MILLIS_PER_MINUTE);
        // A stored key is selected only when keys were supplied and the key string is valid by
        // StringTools; otherwise the key check box keeps its state.
        if (keyCheckBox.isEnabled()
                && StringTools.isValidString(descriptor.getKey())) {
            keyCheckBox.setSelected(true);
            keyBox.setSelectedItem(descriptor.getKey());
        }
        String logDir = descriptor.getLogDirectory();
        // The check box follows the validity of the log directory string, while the field gets the
        // raw value either way.
        logDirCheckBox.setSelected(StringTools.isValidString(logDir));
        logDirField.setText(logDir);
        // Without a time to live the box is cleared and the spinner falls back to 1 minute.
        ttlCheckBox.setSelected(descriptor.getTimeToLive() != null);
        ttlSpinner.setLongValue(descriptor.getTimeToLive() != null ?
                descriptor.getTimeToLive().longValue() / MILLIS_PER_MINUTE : 1L);
        revalidate();
    }

    /**
     * Name and host are always required. The username is required only when stored credentials are
     * off, and the log directory only when its box is ticked. The first empty field throws, is
     * named in a notification, gets focus, and the method returns false.
     */
    @Override
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, messages[28]);
            ComponentVerifier.notEmpty(hostField, messages[30]);
            if (!credentialsCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, messages[27]);
            }
            if (logDirCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirField, messages[29]);
            }
        } catch (VerificationException e) {
            new Notification(context, messages[26], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return messages[31];
    }

    /**
     * Lets the user pick directories only; a single chooser is made in the constructor and handed
     * to the browse action.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, messages[11]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void setLabelTexts() {
        nameLabel.setText(new StringResource(context, messages[19]).toString());
        hostLabel.setText(new StringResource(context, messages[22]).toString());
        portLabel.setText(new StringResource(context, messages[24]).toString());
        connectionTypeLabel.setText(new StringResource(context, messages[15]).toString());
        usernameLabel.setText(new StringResource(context, messages[25]).toString());
        passwordLabel.setText(new StringResource(context, messages[17]).toString());
        timeoutLabel.setText(new StringResource(context, messages[16]).toString());
        timeoutUnitLabel.setText(new StringResource(context, messages[18]).toString());
        credentialsCheckBox.setText(new StringResource(context, messages[12]).toString());
        keyCheckBox.setText(new StringResource(context, messages[23]).toString());
        passiveCheckBox.setText(new StringResource(context, messages[21]).toString());
        logDirCheckBox.setText(new StringResource(context, messages[14]).toString());
        ttlCheckBox.setText(new StringResource(context, messages[20]).toString());
        ttlLabel.setText(new StringResource(context, messages[13]).toString());
    }

    /**
     * The controllers are created only for the links they set up between each check box and its
     * widgets; none is stored in a field.
     */
    private void createControllers() {
        new DisablingController(credentialsCheckBox, new JComponent[]{usernameField, passwordField});
        new EnablingController(keyCheckBox, keyBox);
        new EnablingController(logDirCheckBox, logDirField, browseButton);
    }

    /**
     * messages[2] and messages[3] are the BorderLayout positions for the scrolled fields and the
     * button panel.
     */
    private void layoutPanels() {
        setLayout(new BorderLayout());
        // create fields panel
        JScrollPane scrollPane = new JScrollPane(createFieldsPanel());
        // add main panels
        add(scrollPane, messages[2]);
        add(createButtonPanel(), messages[3]);
    }

    /**
     * Each label is followed by its control with a constraint string from messages; the last two
     * check boxes are added without labels.
     */
    private JPanel createFieldsPanel() {
        JPanel fieldsPanel = new JPanel(new MigLayout("", messages[10], messages[5]));
        fieldsPanel.add(nameLabel);
        fieldsPanel.add(nameField, messages[4]);
        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, messages[4]);
        fieldsPanel.add(portLabel);
        fieldsPanel.add(portSpinner, messages[6]);
        fieldsPanel.add(connectionTypeLabel);
        fieldsPanel.add(connectionTypeBox, messages[6]);
        fieldsPanel.add(timeoutLabel);
        fieldsPanel.add(UITools.createPanel(new JComponent[]{
                timeoutSpinner, timeoutUnitLabel
        }), messages[9]);
        fieldsPanel.add(usernameLabel);
        fieldsPanel.add(usernameField, messages[4]);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, messages[4]);
        fieldsPanel.add(keyCheckBox);
        fieldsPanel.add(keyBox, messages[6]);
        fieldsPanel.add(ttlCheckBox);
        fieldsPanel.add(UITools.createPanel(new JComponent[]{
                ttlSpinner, ttlLabel
        }), messages[9]);
        fieldsPanel.add(logDirCheckBox);
        fieldsPanel.add(logDirField, messages[7]);
        fieldsPanel.add(browseButton, messages[9]);
        fieldsPanel.add(credentialsCheckBox, messages[8]);
        fieldsPanel.add(passiveCheckBox, messages[8]);
        return fieldsPanel;
    }

    /**
     * Holds only the import button, with 12 pixels of empty space above it to separate it from the
     * fields.
     */
    private JPanel createButtonPanel() {
        // create buttons panel
        JButton[] buttons = new JButton[1];
        buttons[0] = importButton;
        JPanel buttonsPanel = UITools.createButtonsPanel(buttons, SwingConstants.LEFT);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * Only a one-character input has its char XORed with 110; longer input is returned unchanged
     * and then passed to decodeString.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] = (char) (cs[0] ^ 110);
        return cs;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5; for example, index 3
     * selects 113 and index 5 starts again at 20. The result is interned.
     */
    private static String decodeString(char[] cs) {
        char[] chars = cs;
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char) (chars[i] ^ switch (i % 5) {
            case 0 -> 20;
            case 1 -> 41;
            case 2 -> 35;
            case 3 -> 113;
            default -> 110;
        });
        return new String(chars).intern();
    }

    static {
        // Runs once at class load, before any constructor reads messages, and fills all 32 slots.
        String[] strings = new String[32];
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
        strings[7] = decodeString(toXorChars(""));
        strings[8] = decodeString(toXorChars(""));
        strings[9] = decodeString(toXorChars(""));
        strings[10] = decodeString(toXorChars(""));
        strings[11] = decodeString(toXorChars(""));
        strings[12] = decodeString(toXorChars(""));
        strings[13] = decodeString(toXorChars(""));
        strings[14] = decodeString(toXorChars(""));
        strings[15] = decodeString(toXorChars(""));
        strings[16] = decodeString(toXorChars(""));
        strings[17] = decodeString(toXorChars(""));
        strings[18] = decodeString(toXorChars(""));
        strings[19] = decodeString(toXorChars(""));
        strings[20] = decodeString(toXorChars(""));
        strings[21] = decodeString(toXorChars(""));
        strings[22] = decodeString(toXorChars(""));
        strings[23] = decodeString(toXorChars(""));
        strings[24] = decodeString(toXorChars(""));
        strings[25] = decodeString(toXorChars(""));
        strings[26] = decodeString(toXorChars(""));
        strings[27] = decodeString(toXorChars(""));
        strings[28] = decodeString(toXorChars(""));
        strings[29] = decodeString(toXorChars(""));
        strings[30] = decodeString(toXorChars(""));
        strings[31] = decodeString(toXorChars(""));
        messages = strings;
    }
}
