/*
 * Builds a wizard step that asks for a key file path and its password. The constructor creates a
 * browse button whose ColumnChooserAction gets a filtered JFileChooser and the path text field,
 * then sets the texts and lays out the rows. Callers read the raw path and password through the
 * getters. Only the path is checked: isCorrect shows a failure as a Notification and moves focus
 * to the path field.
 */
package com.elrorio.inet.mft.management.client.gui.credentials;

import com.elrorio.inet.mft.management.client.gui.ColumnChooserAction;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyFilePanel extends WizardStepPanel {
    /**
     * A MarkedLabel that serves as the caption of the path row.
     */
    private final JLabel statusLabel;

    private final JTextField pathField;

    private final JButton browseButton;

    private final JLabel passwordLabel;

    private final JPasswordField passwordField;

    public KeyFilePanel(EventContext context) {
        super(context, new JPanel());

        this.statusLabel = new MarkedLabel();
        this.pathField = new JTextField(15);
        // The chooser is built here, before setLabels, and takes its title and filter text
        // straight from the string resources.
        this.browseButton = new JButton(new ColumnChooserAction(
            new StringResource(this.context, labels[6]).toString(),
            (char)0,
            createFileChooser(),
            this.pathField
        ));
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField(15);

        setLabels();
        layoutPanel();
    }

    public String getPath() {
        // Returns the text exactly as typed, without the suffix handling that CredentialsPanel
        // applies to its paths.
        return this.pathField.getText();
    }

    public char[] getPassword() {
        // isCorrect does not check this field, so an empty array is a valid result.
        return this.passwordField.getPassword();
    }

    public boolean isCorrect() {
        try {
            // Only the path must pass ComponentVerifier.notEmpty. A VerificationException becomes
            // a Notification titled by labels[1], and the method returns false.
            ComponentVerifier.notEmpty(this.pathField, labels[0]);

            return true;
        } catch (VerificationException e) {
            new Notification(this.context, labels[1], e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }
    }

    /**
     * Unlike the CredentialsPanel choosers, this one sets no approve button text, so the chooser
     * keeps its default.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(this.context, labels[8]).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(
            new StringResource(this.context, labels[7]).toString(), fileFilterExtensions
        ));

        return fileChooser;
    }

    private void setLabels() {
        this.dataPanel.addContentLabel(
            new StringResource(this.context, labels[11]).toString(),
            new StringResource(this.context, labels[9]).toString()
        );

        this.statusLabel.setText(new StringResource(this.context, labels[10]).toString());
        this.passwordLabel.setText(new StringResource(this.context, labels[12]).toString());
    }

    private void layoutPanel() {
        // The path and password fields share the labels[2] constraint, while the browse button
        // gets labels[4]; the order of the add calls fixes their positions.
        this.innerPanel.setLayout(new MigLayout("", labels[5], labels[3]));
        this.innerPanel.add(this.statusLabel);
        this.innerPanel.add(this.pathField, labels[2]);
        this.innerPanel.add(this.browseButton, labels[4]);
        this.innerPanel.add(this.passwordLabel);
        this.innerPanel.add(this.passwordField, labels[2]);
    }

    private static final String[] fileFilterExtensions;


    static {
        // Both extensions are resolved without reading labels, so this block can sit above the
        // labels initializer.
        fileFilterExtensions = new String[] { decryptString(prepareKey("")), decryptString(prepareKey("")) };
    }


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
        decryptString(prepareKey(""))
    };


    /**
     * Only a one-character input is changed, XORed with 38, the key decryptString uses where i % 5
     * is 4.
     */
    private static char[] prepareKey(String secret) {
        char[] s = secret.toCharArray();
        if (s.length == 1) {
            s[0] ^= 38;
        }

        return s;
    }


    // Decodes an obfuscated string literal with a repeating XOR key.
    private static String decryptString(char[] a) {
        // Changes the array in place; index 3 is XORed with 69 and index 5 with 12 again, since
        // the key repeats every five characters.
        int n = a.length;
        for (int i = 0; i < n; ++i) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 12;
                    break;
                case 1:
                    c = 45;
                    break;
                case 2:
                    c = 33;
                    break;
                case 3:
                    c = 69;
                    break;
                default:
                    c = 38;
                    break;
            }
            a[i] = (char) (a[i] ^ c);
        }

        return new String(a).intern();
    }
}
