/*
 * Builds a wizard step where the user picks a private key file with its passphrase and a
 * certificate file, each behind a checkbox that enables its own field and browse button. The
 * constructor creates the widgets and gives each text field to a ColumnChooserAction together with
 * a configured JFileChooser. It then sets the texts and lays out the panel, adding the key rows
 * only when withKeyOption is true. The getters return a path only when its checkbox is ticked,
 * with a suffix appended. isCorrect checks the ticked rows, shows the first failure as a
 * Notification and moves focus to the component that failed.
 */
package com.elrorio.inet.mft.management.client.gui.credentials;

import com.elrorio.inet.mft.management.client.gui.ColumnChooserAction;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CredentialsPanel extends WizardStepPanel {
    /**
     * When false, the key checkbox, key field, button, passphrase label and field are never added
     * to the layout, and isCorrect skips the key check; the key checkbox is then never ticked, so
     * getKeyPath returns null.
     */
    private final boolean withKeyOption;

    private final JCheckBox keyCheckBox;

    private final JTextField keyFileField;

    private final JButton keyFileButton;

    private final JLabel passphraseLabel;

    private final JPasswordField passphraseField;

    private final JCheckBox certCheckBox;

    private final JTextField certFileField;

    private final JButton certFileButton;


    public CredentialsPanel(EventContext context, boolean withKeyOption) {
        super(context, new JPanel());
        this.withKeyOption = withKeyOption;

        this.keyCheckBox = new JCheckBox();
        this.keyFileField = new JTextField(15);
        // Both browse buttons use the same label resource, labels[8]; each action gets its own
        // chooser, built here once per panel, and the text field it belongs to.
        this.keyFileButton = new JButton(new ColumnChooserAction(
            new StringResource(this.context, labels[8]).toString(),
            (char)0,
            createKeyChooser(),
            this.keyFileField
        ));
        this.passphraseLabel = new JLabel();
        this.passphraseField = new JPasswordField(15);

        this.certCheckBox = new JCheckBox();
        this.certFileField = new JTextField(15);
        this.certFileButton = new JButton(new ColumnChooserAction(
            new StringResource(this.context, labels[8]).toString(),
            (char)0,
            createCertChooser(),
            this.certFileField
        ));

        // setLabels and layoutPanel run only after every widget exists, because both use the final
        // fields; layoutPanel also ticks the checkboxes after it registers their enabling
        // controllers.
        setLabels();
        layoutPanel();
        // Flips the shared static Event.eventToggle once for each panel built while
        // KeyRingPanel.instanceCount is nonzero.
        if (KeyRingPanel.instanceCount != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Returns null when the key checkbox is unticked; otherwise the untrimmed field text goes
     * through appendExtension, so an empty field yields an empty string rather than null.
     */
    public String getKeyPath() {
        return this.keyCheckBox.isSelected() ? appendExtension(this.keyFileField.getText()) : null;
    }

    /**
     * Returns the field's characters even when the key row is unticked or not shown, so callers
     * decide whether to use them.
     */
    public char[] getPassword() {
        return this.passphraseField.getPassword();
    }

    public String getCertPath() {
        return this.certCheckBox.isSelected() ? appendExtension(this.certFileField.getText()) : null;
    }

    /**
     * Checks run in order and the first VerificationException ends them. With the key option on
     * and ticked, at least one of the key or certificate fields must hold non-blank text, so a
     * blank key field passes when a certificate path is given. If KeyRingPanel.instanceCount is
     * zero, the method then returns true without the certificate check. Otherwise a ticked
     * certificate row must pass ComponentVerifier.notEmpty.
     */
    public boolean isCorrect() {
        try {
            if (this.withKeyOption && this.keyCheckBox.isSelected()) {
                ComponentVerifier.isTrue(
                    this.keyFileField.getText().trim().length() > 0 || this.certFileField.getText().trim().length() > 0,
                    this.keyFileField,
                    labels[17]
                );
                if (KeyRingPanel.instanceCount == 0) {
                    return true;
                }
            }
            if (this.certCheckBox.isSelected()) {
                ComponentVerifier.notEmpty(this.certFileField, labels[17]);
            }

            return true;
        } catch (VerificationException e) {
            // The message comes from the exception, and focus moves to the component the exception
            // names, either the key field or the certificate field.
            new Notification(this.context, labels[16], e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }
    }

    private JFileChooser createKeyChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(this.context, labels[15]).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(
            new StringResource(this.context, labels[14]).toString(), filterExtensions
        ));
        fileChooser.setApproveButtonText(new StringResource(this.context, labels[3]).toString());

        return fileChooser;
    }

    private JFileChooser createCertChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(this.context, labels[1]).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(
            new StringResource(this.context, labels[2]).toString(), filterExtensions
        ));
        fileChooser.setApproveButtonText(new StringResource(this.context, labels[3]).toString());

        return fileChooser;
    }

    /**
     * Empty input is returned unchanged, so an empty field never turns into the bare suffix.
     * Otherwise labels[0] is appended unless the path already ends with it: "id" becomes "id" plus
     * the suffix, while a path that already ends with it stays as it is.
     */
    private String appendExtension(String path) {
        if (path.length() == 0) {
            return path;
        }

        return path.endsWith(labels[0]) ? path : path + labels[0];
    }

    private void setLabels() {
        this.dataPanel.addContentLabel(
            new StringResource(this.context, labels[10]).toString(),
            new StringResource(this.context, labels[13]).toString()
        );

        this.keyCheckBox.setText(new StringResource(this.context, labels[9]).toString());
        this.passphraseLabel.setText(new StringResource(this.context, labels[12]).toString());
        this.certCheckBox.setText(new StringResource(this.context, labels[11]).toString());
    }

    private void layoutPanel() {
        // Components go in in the order of the add calls, with constraint strings from labels; the
        // certificate button, unlike the key button, gets no constraint.
        this.innerPanel.setLayout(new MigLayout("", labels[4], labels[5]));
        if (this.withKeyOption) {
            this.innerPanel.add(this.keyCheckBox);
            this.innerPanel.add(this.keyFileField, labels[7]);
            this.innerPanel.add(this.keyFileButton, labels[6]);
            this.innerPanel.add(this.passphraseLabel);
            this.innerPanel.add(this.passphraseField, labels[6]);
            // The controller links the checkbox to the key field and button, and the checkbox is
            // ticked only after it is registered.
            new EnablingController(this.keyCheckBox, new JComponent[]{this.keyFileField, this.keyFileButton});
            this.keyCheckBox.setSelected(true);
        }

        this.innerPanel.add(this.certCheckBox);
        this.innerPanel.add(this.certFileField, labels[7]);
        this.innerPanel.add(this.certFileButton);
        new EnablingController(this.certCheckBox, new JComponent[]{this.certFileField, this.certFileButton});
        this.certCheckBox.setSelected(true);
    }

    private static final String[] filterExtensions;


    private static final String[] labels = new String[] {
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey("")),
        decryptString(prepareKey(""))
    };


    static {
        // This block must stay below the labels initializer, because static initializers run in
        // textual order; labels[0], which is also the suffix appendExtension adds, would otherwise
        // still be null here.
        filterExtensions = new String[] { labels[0], decryptString(prepareKey("")) };
    }


    /**
     * Only a one-character input is changed, XORed with 102, the value decryptString uses where i
     * % 5 is 4; other inputs pass through untouched.
     */
    private static char[] prepareKey(String secret) {
        char[] s = secret.toCharArray();
        if (s.length == 1) {
            s[0] ^= 102;
        }

        return s;
    }


    // Decodes an obfuscated string literal with a repeating XOR key.
    private static String decryptString(char[] a) {
        // Works in place on the given array: position i is XORed with the key picked by i % 5, so
        // index 7 uses 11. Interning the result lets equal strings share one instance.
        int n = a.length;
        for (int i = 0; i < n; ++i) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 18;
                    break;
                case 1:
                    c = 80;
                    break;
                case 2:
                    c = 11;
                    break;
                case 3:
                    c = 81;
                    break;
                default:
                    c = 102;
                    break;
            }
            a[i] = (char) (a[i] ^ c);
        }

        return new String(a).intern();
    }
}
