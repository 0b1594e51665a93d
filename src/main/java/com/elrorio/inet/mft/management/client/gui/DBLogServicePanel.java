/*
 * A Swing editor for a database log service descriptor, with fields for URL, username, password
 * and password confirmation. The constructor creates the fields and a deploy button whose action
 * is given this panel. It then sets the label texts through StringResource lookups and lays out a
 * scrollable form above a one-button row. setDescriptor copies a DBLogServiceDescriptor into the
 * fields, getDescriptor builds a fresh one from the current text on each call, and isCorrect
 * validates the fields and reports the first problem to the user.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class DBLogServicePanel extends JPanel implements ServiceEditor {
    /**
     * These text constants are set once in the static block and are passed, together with the
     * context, to StringResource or Notification whenever a label or an error message is shown.
     */
    private static final String errorTitle;
    private static final String urlLabelText;
    private static final String urlError;
    private static final String usernameLabelText;
    private static final String usernameError;
    private static final String passwordLabelText;
    private static final String confirmLabelText;
    private static final String passwordError;

    private final EventContext context;

    private final JLabel urlLabel;
    private final JTextField urlField;

    private final JLabel usernameLabel;
    private final JTextField usernameField;

    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    private final JLabel confirmLabel;
    private final JPasswordField confirmField;

    protected final JButton actionButton;

    /**
     * Index 0 is returned by toString, and indexes 1 and 2 are the BorderLayout constraints that
     * layoutComponents uses for the button row and the form.
     */
    private static final String[] strings;

    static {
        // Each constant is made by passing a literal through prepareChars and then decode; the
        // three entries for strings are collected in a local array and assigned only when it is
        // complete.
        String[] stringObj0 = new String[3];
        confirmLabelText = decode(prepareChars(""));
        usernameError = decode(prepareChars(""));
        usernameLabelText = decode(prepareChars(""));
        passwordError = decode(prepareChars(""));
        urlError = decode(prepareChars(""));
        urlLabelText = decode(prepareChars(""));
        errorTitle = decode(prepareChars(""));
        passwordLabelText = decode(prepareChars(""));
        stringObj0[0] = decode(prepareChars(""));
        stringObj0[1] = decode(prepareChars(""));
        stringObj0[2] = decode(prepareChars(""));
        strings = stringObj0;
    }

    public DBLogServicePanel(EventContext context) {
        super();
        // The context is required because every label lookup, notification and the deploy action
        // use it.
        Assert.notNull(context);
        this.context = context;

        urlLabel = new MarkedLabel();
        urlField = new JTextField();

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField();

        passwordLabel = new JLabel();
        passwordField = new JPasswordField();

        confirmLabel = new JLabel();
        confirmField = new JPasswordField();

        // The action receives the context and this panel, so it can reach the panel through the
        // ServiceEditor methods.
        actionButton = new JButton(new ServiceDeployAction2(this.context, this));

        // Both calls come after all labels and fields exist, because setLabels writes into the
        // labels and layoutComponents adds every field to the layout.
        setLabels();
        layoutComponents();
    }

    public DBLogServicePanel(EventContext context, DBLogServiceDescriptor descriptor) {
        // Delegates to the one-argument constructor and then fills the fields; a null descriptor
        // fails inside setDescriptor when getUrl is called on it.
        this(context);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        // Subclasses also match; null gives false.
        return descriptor instanceof DBLogServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // The confirmation field is not read here; the two passwords are compared only in
        // isCorrect.
        return new DBLogServiceDescriptor(
                urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()));
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type, so callers check
        // accepts first.
        DBLogServiceDescriptor dbLogDescriptor = (DBLogServiceDescriptor)descriptor;
        urlField.setText(dbLogDescriptor.getUrl());
        usernameField.setText(dbLogDescriptor.getUsername());
        passwordField.setText(dbLogDescriptor.getPassword());
        // The confirmation field gets the same stored password, so a freshly loaded descriptor
        // passes the match check until the user edits one of the two fields.
        confirmField.setText(dbLogDescriptor.getPassword());
    }

    public void reset() {
        // blank
    }

    public boolean isCorrect() {
        // The checks run in the order URL, username, password match, and the first failure throws.
        // Only one message is shown per call: with an empty URL and mismatched passwords, only the
        // URL error appears and the URL field gets focus.
        try {
            ComponentVerifier.notEmpty(urlField, new StringResource(context, urlError).toString());
            ComponentVerifier.notEmpty(usernameField, new StringResource(context, usernameError).toString());
            // Arrays.equals compares the char arrays by content, so two empty password fields
            // count as matching.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField,
                new StringResource(context, passwordError).toString());
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            // Focus goes to whichever component the failed check named, so the user lands on the
            // field to correct.
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    public String toString() {
        return strings[0];
    }

    private void setLabels() {
        urlLabel.setText(new StringResource(context, urlLabelText).toString());
        usernameLabel.setText(new StringResource(context, usernameLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        confirmLabel.setText(new StringResource(context, confirmLabelText).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The form is wrapped in a scroll pane so every field stays reachable when the panel is
        // smaller than the form.
        add(new JScrollPane(createFieldsPanel()), strings[2]);
        add(createButtonsPanel(), strings[1]);
    }

    private JPanel createFieldsPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addTextField(urlLabel, urlField);
        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(confirmLabel, confirmField);
        // finish is called only after all four rows have been added.
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {actionButton}, 2);
        // A 12-pixel empty top border separates the button row from the form above it.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }
    // decodes the obfuscated string constants
    private static char[] prepareChars(String string) {
        // Empty and multi-character literals pass through unchanged; a one-character literal first
        // has its only char XORed with 48 before decode processes it.
        char[] charOriginal = string.toCharArray();
        if (charOriginal.length == 1) charOriginal[0] = (char)(48 ^ charOriginal[0]);
        return charOriginal;
    }

    private static String decode(char[] charEncoded) {
        // XORs each char in place with one of five keys chosen by position modulo 5; position 7,
        // for example, gives 7 % 5 = 2 and key 54. The result is interned, so equal texts share
        // one String instance.
        int x = 0;
        int length = charEncoded.length;
        for (int index = 0; index < length; index++) {
            int i = index % 5;
            switch (i) {
            case 0: x = 84; break;
            case 1: x = 54; break;
            case 2: x = 54; break;
            case 3: x = 125; break;
            default: x = 48; break;
            }
            charEncoded[index] = (char)(charEncoded[index] ^ x);
        }
        return (new String(charEncoded)).intern();
    }
}
