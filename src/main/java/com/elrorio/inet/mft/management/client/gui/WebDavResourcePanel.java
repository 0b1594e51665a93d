/*
 * Form for creating or viewing a WebDAV resource, with fields for name, host, port, path, domain,
 * credentials, SSL, anonymous access and an optional log directory. It also has a button that runs
 * TestWebDavConnectionAction on this panel. The first constructor creates the widgets, then sets
 * label texts, wires the checkbox controllers and lays everything out, in that order. The second
 * constructor also fills the form from a descriptor. getResource turns the widgets into a new
 * WebDavResourceDescriptor, setResource does the reverse, and isCorrect validates required fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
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
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebDavResourcePanel extends ContextPanel implements ResourceEditor {

    /**
     * Initial spinner value; the spinner itself accepts 1 to 65535.
     */
    private static final int DEFAULT_PORT = 80;

    /**
     * Name, host and username get a MarkedLabel, and isCorrect checks exactly those fields
     * (username only when not anonymous) plus the log directory; the other labels are plain
     * JLabels.
     */
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JLabel domainLabel;
    private final JTextField domainField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JCheckBox sslCheckBox;
    private final JCheckBox anonymousCheckBox;
    private final JButton actionButton;
    private final JCheckBox logDirectoryCheckBox;
    private final JTextField logDirectoryField;
    private final JButton logDirectoryBrowseButton;

    /**
     * Resource keys, layout positions and MigLayout constraints, built once at class
     * initialization and picked by index in the methods below, for example 0 and 1 in
     * layoutComponents and 21 to 27 in createFieldsPanel.
     */
    private static final String[] strings = new String[] {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public WebDavResourcePanel(EventContext context, boolean editable) {
        super(context);
        // Name is editable only when editable is true; the descriptor constructor passes false, so
        // a loaded resource keeps its name read-only here.
        nameField.setEditable(editable);
        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);
        portLabel = new JLabel();
        portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        pathLabel = new JLabel();
        pathField = new JTextField(20);
        domainLabel = new JLabel();
        domainField = new JTextField(20);
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        sslCheckBox = new JCheckBox();
        sslCheckBox.setSelected(false);
        anonymousCheckBox = new JCheckBox();
        anonymousCheckBox.setSelected(false);
        actionButton = new JButton(new TestWebDavConnectionAction(this.context, this));
        logDirectoryCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        // The second argument is the first character of the text for strings[18], so an empty
        // resource text makes charAt(0) throw StringIndexOutOfBoundsException during construction.
        logDirectoryBrowseButton = new JButton(new ColumnChooserAction(
                new StringResource(this.context, strings[19]).toString(),
                new StringResource(this.context, strings[18]).toString().charAt(0),
                createFileChooser(), logDirectoryField));
        // Order matters: labels and controllers refer to every widget created above, and
        // layoutComponents adds the widgets after they are configured.
        initLabels();
        initControllers();
        layoutComponents();
    }

    public WebDavResourcePanel(EventContext context, WebDavResourceDescriptor descriptor) {
        this(context, false);
        setResource(descriptor);
    }

    public boolean accepts(ResourceDescriptor resource) {
        return resource instanceof WebDavResourceDescriptor;
    }

    public ResourceDescriptor getResource() {
        // When anonymous is checked, username and password are passed as null whatever the fields
        // hold, and the log directory is null unless its checkbox is selected; the password char
        // array is copied into a String.
        return new WebDavResourceDescriptor(nameField.getText(), hostField.getText(),
                portSpinner.getIntValue(), getTrimmedPath(), domainField.getText(),
                anonymousCheckBox.isSelected() ? null : usernameField.getText(),
                anonymousCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
                sslCheckBox.isSelected(), anonymousCheckBox.isSelected(),
                logDirectoryCheckBox.isSelected() ? logDirectoryField.getText() : null);
    }

    public void setResource(ResourceDescriptor resource) {
        // The cast throws ClassCastException for other descriptor types; accepts tells callers
        // whether a resource fits.
        WebDavResourceDescriptor desc = (WebDavResourceDescriptor) resource;
        nameField.setText(desc.getName());
        hostField.setText(desc.getHost());
        portSpinner.setIntValue(desc.getPort());
        pathField.setText(desc.getPath());
        domainField.setText(desc.getDomain());
        // Username and password are copied only when getUsingCredentials is false; in the other
        // branch only the anonymous box is checked and the text fields keep what they held.
        if (!desc.getUsingCredentials()) {
            usernameField.setText(desc.getUsername());
            passwordField.setText(desc.getPassword());
            anonymousCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if ((AbstractEventBinder.counter)!= 0) {
                anonymousCheckBox.setSelected(true);
            }
        } else {
            anonymousCheckBox.setSelected(true);
        }
        sslCheckBox.setSelected(desc.getUseSsl());
        String logDirectory = desc.getLogDirectory();
        // The checkbox follows StringTools.isValidString, but the text is copied as given even
        // when the checkbox ends up cleared.
        logDirectoryCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);
        // revalidate makes Swing lay the panel out again after the field contents changed.
        revalidate();
    }

    /**
     * Checks run in order: name, host, username when not anonymous, then log directory when
     * enabled. The first failure shows a Notification with the exception message, moves focus to
     * that component and returns false.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, strings[16]);
            ComponentVerifier.notEmpty(hostField, strings[17]);
            if (!anonymousCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(usernameField, strings[13]);
            }
            if (logDirectoryCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(logDirectoryField, strings[15]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[14], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        // Returns the fixed strings[20] rather than any of the field values.
        return strings[20];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[12]).toString());
        // Restricted to directories, since the chooser fills logDirectoryField through the browse
        // action.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, strings[9]).toString());
        hostLabel.setText(new StringResource(context, strings[10]).toString());
        portLabel.setText(new StringResource(context, strings[6]).toString());
        pathLabel.setText(new StringResource(context, strings[3]).toString());
        domainLabel.setText(new StringResource(context, strings[2]).toString());
        usernameLabel.setText(new StringResource(context, strings[4]).toString());
        passwordLabel.setText(new StringResource(context, strings[5]).toString());
        sslCheckBox.setText(new StringResource(context, strings[7]).toString());
        anonymousCheckBox.setText(new StringResource(context, strings[11]).toString());
        logDirectoryCheckBox.setText(new StringResource(context, strings[8]).toString());
    }

    private void initControllers() {
        // The anonymous box is tied to the username and password fields, and the log directory box
        // to its field and browse button; the controller objects are not kept in fields.
        new DisablingController(anonymousCheckBox, new JComponent[]{
                usernameField, passwordField
        });
        new EnablingController(logDirectoryCheckBox, logDirectoryField, logDirectoryBrowseButton);
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The scrollable fields panel and the button panel go into the BorderLayout positions
        // given by strings[1] and strings[0].
        add(new JScrollPane(createFieldsPanel()), strings[1]);
        add(createButtonPanel(), strings[0]);
    }

    private JPanel createFieldsPanel() {
        // Layout and column constraints come from strings[23] and strings[22]; per-component
        // constraints come from strings[21] and strings[24] to strings[27].
        JPanel fields = new JPanel(new MigLayout("", strings[23], strings[22]));
        // Components are added as label and field pairs in display order, and the constraint
        // strings decide where rows wrap.
        fields.add(nameLabel);
        fields.add(nameField, strings[24]);
        fields.add(hostLabel);
        fields.add(hostField, strings[24]);
        fields.add(portLabel);
        fields.add(portSpinner, strings[21]);
        fields.add(pathLabel);
        fields.add(pathField, strings[24]);
        fields.add(domainLabel);
        fields.add(domainField, strings[24]);
        fields.add(usernameLabel);
        fields.add(usernameField, strings[24]);
        fields.add(passwordLabel);
        fields.add(passwordField, strings[24]);
        fields.add(logDirectoryCheckBox);
        fields.add(logDirectoryField, strings[25]);
        fields.add(logDirectoryBrowseButton, strings[21]);
        fields.add(sslCheckBox, strings[27]);
        fields.add(anonymousCheckBox, strings[26]);
        return fields;
    }

    private JPanel createButtonPanel() {
        JPanel buttons = UITools.createButtonsPanel(new JButton[]{
                actionButton
        }, 2);
        // An empty 12-pixel top border separates the button row from the scrolled fields.
        buttons.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttons;
    }

    private String getTrimmedPath() {
        int counter = AbstractEventBinder.counter;
        String value = pathField.getText();
        while (true) {
            if (!value.startsWith("")) break;
            value = value.substring(1, value.length());
            if (counter != 0) break;
        }
        return value;
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed value; input of any other length
     * is returned unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 109);
        return chars;
    }

    /**
     * XORs each character in place with one of five values chosen by its index modulo 5 and
     * interns the result, so equal strings share one instance.
     */
    private static String decode(final char[] arr) {
        for(int i=0, len=arr.length;i<len;i++)
            arr[i] = (char) (arr[i] ^ (i % 5 == 0 ? 27 : i % 5 == 1 ? 42 : i % 5 == 2 ? 5 : i % 5 == 3 ? 67 : 109));
        return new String(arr).intern();
    }
}
