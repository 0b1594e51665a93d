/*
 * Builds a wizard step that asks for a user name and password and checks that the name is filled
 * in. The constructor sets the label and header texts through StringResource, then places the two
 * label/field rows on the StandardPanel handed to the superclass. isCorrect is the check for this
 * step. getUserName and getPassword read the fields at the moment of the call, so they return
 * whatever is typed then.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel2 extends WizardStepPanel {

    /**
     * Each text constant is built once at class load by running prepareKey and then decryptString;
     * most of them are later passed to StringResource.
     */
    private static final String headerTitle = decryptString(prepareKey(""));
    private static final String headerMessage = decryptString(prepareKey(""));

    private static final String errorTitle = decryptString(prepareKey(""));
    private static final String nameLabelText = decryptString(prepareKey(""));
    private static final String passwordLabelText = decryptString(prepareKey(""));

    private static final String nameRequiredMessage = decryptString(prepareKey(""));

    private static final int fieldColumns = 20;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(fieldColumns);

    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(fieldColumns);

    public CredentialsPanel2(EventContext context) {
        super(context, new StandardPanel());
        initLabels();
        layoutFields();
    }

    public boolean isCorrect() {
        try {
            // An empty name field makes notEmpty throw, and the exception then supplies both the
            // message shown and the component to focus.
            ComponentVerifier.notEmpty(nameField, nameRequiredMessage);
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            // Focus moves to the component that failed the check so the user can correct it at
            // once, and false reports the step as incomplete.
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    //
    // Getters
    //

    /**
     * Returns the entered user name.
     */

    public String getUserName() {
        return nameField.getText();
    }

    /**
     * Returns the entered password.
     */

    public String getPassword() {
        // JPasswordField hands back a char array, and new String builds a separate String from it
        // for the caller.
        return new String(passwordField.getPassword());
    }

    //
    // Other methods
    //

    /**
     * Initializes labels of the GUI components.
     */

    private void initLabels() {
        nameLabel.setText(new StringResource(context, nameLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        dataPanel.setHeader(new StringResource(context, headerTitle).toString(),
                new StringResource(context, headerMessage).toString());
    }

    /**
     * Layouts components on the page.
     */

    private void layoutFields()
    {
        // The cast throws ClassCastException if innerPanel is not a StandardPanel, and finish is
        // called only after both rows have been added.
        StandardPanel panel = (StandardPanel)innerPanel;

        panel.addTextField(nameLabel, nameField);
        panel.addTextField(passwordLabel, passwordField);

        panel.finish();

    }

    private static char[] prepareKey(String constantString) {
        char[] key = constantString.toCharArray();

        // Only a one-character array is XORed with 'Y' here; arrays of any other length come back
        // unchanged. A single character is therefore XORed with 'Y' and then again with 123 at
        // index 0 in decryptString.
        if (key.length == 1) {
            key[0] = (char) (key[0] ^ 'Y');
        }

        return key;
    }

    // Decodes an encoded string constant.
    private static String decryptString(char[] string) {
        // Works on the given array in place: each char is XORed with a key picked by i % 5 from
        // 123, 51, 93, 21 and 'Y'. Index 7 gives 7 % 5 = 2 and key 93, and index 5 starts the
        // cycle again at 123.
        for (int i = 0, l = string.length; i < l; i++) {
            int c = i % 5;
            char prevChar = string[i];
            int key;
            switch (c) {
                case 0:
                    key = 123;
                    break;

                case 1:
                    key = 51;
                    break;

                case 2:
                    key = 93;
                    break;

                case 3:
                    key = 21;
                    break;

                default:
                    key = 'Y';
            }
            string[i] = (char) (prevChar ^ key);
        }

        // Interning returns the pooled String instance, so equal results share one object.
        return new String(string).intern();
    }
}
