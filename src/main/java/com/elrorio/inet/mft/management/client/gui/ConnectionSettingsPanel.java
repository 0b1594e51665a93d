/*
 * Builds a connection form for host, port and password, and validates it before the caller reads
 * the values. The constructor creates the fields, sets their localized label texts, lays them out
 * and then loads the given values. isCorrect checks that host and password are not empty. On
 * failure it shows a notification with the failing message and moves focus to that field. When
 * hostPortHidden is true only the password row is added to the layout, but the host field and port
 * spinner are still created and filled, so getHost and getPort return the values passed in.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class ConnectionSettingsPanel extends StandardPanel implements Verifiable {

    private final EventContext eventContext;

    private final JLabel            hostLabel;
    private final JTextField        hostField;
    private final JLabel            portLabel;
    private final PortSpinner       portSpinner;
    private final JLabel            passwordLabel;
    private final JPasswordField    passwordField;

    /**
     * Resource keys for the panel texts, each built once at class load by toKeyedChars then
     * decodeStrings. They are resolved to display text through StringResource with the event
     * context, never shown directly.
     */
    private static final String titleText               = decodeStrings(toKeyedChars("")),
                                hostLabelText           = decodeStrings(toKeyedChars("")),
                                portLabelText           = decodeStrings(toKeyedChars("")),
                                passwordLabelText       = decodeStrings(toKeyedChars("")),
                                errorTitle              = decodeStrings(toKeyedChars("")),
                                hostRequiredMessage     = decodeStrings(toKeyedChars("")),
                                passwordRequiredMessage = decodeStrings(toKeyedChars(""));

    /**
     * Width in columns for both the host and the password field.
     */
    private static final int textColumns    = 15;

    public ConnectionSettingsPanel(EventContext eventContext, String host, int port, String password, boolean hostPortHidden) {
        Assert.notNull(eventContext);
        this.eventContext       = eventContext;

        // Host and password get MarkedLabel while port gets a plain JLabel, matching the two
        // fields that isCorrect requires.
        this.hostLabel          = new MarkedLabel();
        this.hostField          = new JTextField(textColumns);
        this.portLabel          = new JLabel();
        // Bounds 1 to 65535 cover every usable TCP/UDP port number, so the port needs no further
        // check in isCorrect.
        this.portSpinner        = new PortSpinner(1, 65535);
        this.passwordLabel      = new MarkedLabel();
        this.passwordField      = new JPasswordField(textColumns);

        // Labels get their text before layout, and values are set only after all components exist
        // and are added.
        initTexts();
        layoutFields(hostPortHidden);

        hostField.setText(host);
        portSpinner.setIntValue(port);
        passwordField.setText(password);
    }

    public String getHost() {
        // Surrounding whitespace is dropped, so "  host " comes back as "host"; a host of only
        // blanks becomes empty here, although isCorrect has already checked the raw field.
        return hostField.getText().trim();
    }

    public int getPort() {
        return portSpinner.getIntValue();
    }

    public String getPassword() {
        // Copies the field's char array into a new String; unlike the host, the password is not
        // trimmed.
        return new String(passwordField.getPassword());
    }

    public boolean isCorrect() {
        try {
            // Host is checked first, so when both fields are empty only the host message appears
            // and the host field gets focus.
            ComponentVerifier.notEmpty(hostField, hostRequiredMessage);
            ComponentVerifier.notEmpty(passwordField, passwordRequiredMessage);

            return true;
        } catch (VerificationException e) {
            new Notification(eventContext, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
        }

        return false;
    }

    /**
     * The localized title doubles as the panel's display text wherever it is shown by toString.
     */
    public String toString() {
        return new StringResource(eventContext, titleText).toString();
    }

    private void initTexts() {
        hostLabel.setText(new StringResource(eventContext, hostLabelText).toString());
        portLabel.setText(new StringResource(eventContext, portLabelText).toString());
        passwordLabel.setText(new StringResource(eventContext, passwordLabelText).toString());
    }

    private void layoutFields(boolean hostPortHidden) {
        // The host and port rows are skipped when hidden, while the password row is always added.
        if (!hostPortHidden) {
            addTextField(hostLabel, hostField);
            addSpinner(portLabel, portSpinner);
        }
        addTextField(passwordLabel, passwordField);
        
        // Called once, after the last row has been added.
        finish();
    }
    
    /**
     * Changes only a one-character input, XORing that character with 0x39; longer or empty arrays
     * are returned untouched.
     */
    private static char[] toKeyedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x39);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5; index 7 gives 7 % 5 = 2, so key
     * 0x42. The interned result lets equal texts share one instance.
     */
    private static String decodeStrings(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x2 : i % 5 == 1 ? 0xe : i % 5 == 2 ? 0x42 : i % 5 == 3 ? 0x69 : 0x39));
        }
        return String
            .valueOf(chars)
            .intern();
    }

}
