/*
 * Builds a wizard step that collects a name, an optional description, a key size and a key type
 * for key generation. The sizes and types come from static arrays filled in the static
 * initializer, and each combo box starts on the first entry of its array. The getters read the
 * widgets directly. isCorrect only requires a non-empty name; on failure it shows a Notification
 * and moves focus to the name field.
 */
package com.elrorio.inet.mft.management.client.gui.credentials;

import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyGenerationPanel extends WizardStepPanel {
    private final JLabel statusLabel;

    private final JTextField nameField;

    private final JLabel nameLabel;

    private final JTextField descriptionField;

    private final JLabel descriptionLabel;

    /**
     * Holds the Integer objects from keySizes; getKeySize relies on this when it casts the
     * selection.
     */
    private final JComboBox keySizeCombo;

    private final JLabel keyTypeLabel;

    private final JComboBox keyTypeCombo;


    public KeyGenerationPanel(EventContext context) {
        super(context, new JPanel());

        this.statusLabel = new MarkedLabel();
        this.nameField = new JTextField(15);
        this.nameLabel = new JLabel();
        this.descriptionField = new JTextField(15);
        this.descriptionLabel = new JLabel();
        // A JComboBox built from an array selects its first element, so the default key size is
        // 1024 and the default type is keyTypes[0].
        this.keySizeCombo = new JComboBox(keySizes);
        this.keyTypeLabel = new JLabel();
        this.keyTypeCombo = new JComboBox(keyTypes);

        setLabels();
        layoutPanel();
    }

    public String getName() {
        return this.nameField.getText();
    }

    public String getDescription() {
        return this.descriptionField.getText();
    }

    public int getKeySize() {
        // The cast holds because the combo is filled only from keySizes and is not made editable;
        // choosing the second entry returns 2048.
        return ((Integer)this.keySizeCombo.getSelectedItem()).intValue();
    }

    public String getKeyType() {
        // Returns toString of the selected entry, which is one of the two keyTypes strings.
        return this.keyTypeCombo.getSelectedItem().toString();
    }

    /**
     * The description, size and type are not checked here, and both combo boxes start with a
     * selection, so only the name is verified.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(this.nameField, labels[1]);
            return true;
        } catch (VerificationException e) {
            new Notification(this.context, labels[0], e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }
    }

    private void setLabels() {
        this.dataPanel.addContentLabel(
            new StringResource(this.context, labels[6]).toString(),
            new StringResource(this.context, labels[4]).toString()
        );

        this.statusLabel.setText(new StringResource(this.context, labels[5]).toString());
        this.nameLabel.setText(new StringResource(this.context, labels[2]).toString());
        this.descriptionLabel.setText(new StringResource(this.context, labels[3]).toString());
        this.keyTypeLabel.setText(new StringResource(this.context, labels[7]).toString());
    }

    private void layoutPanel() {
        // Components go in in the order of the add calls. nameField and descriptionField share
        // labels[11], the size combo uses labels[8] and the type combo has no constraint.
        this.innerPanel.setLayout(new MigLayout("", labels[9], labels[10]));
        this.innerPanel.add(this.statusLabel);
        this.innerPanel.add(this.nameField, labels[11]);
        this.innerPanel.add(this.nameLabel);
        this.innerPanel.add(this.descriptionField, labels[11]);
        this.innerPanel.add(this.descriptionLabel);
        this.innerPanel.add(this.keySizeCombo, labels[8]);
        this.innerPanel.add(this.keyTypeLabel);
        this.innerPanel.add(this.keyTypeCombo);
    }

    private static final Integer[] keySizes;
    private static final String[] keyTypes;


    static {
        // Only these two sizes can be chosen; they are boxed up front so the combo holds Integer
        // objects.
        keySizes = new Integer[] { new Integer(1024), new Integer(2048) };
        // This block reads nothing from labels, so it can come before the labels initializer.
        keyTypes = new String[] { decryptString(prepareKey("")), decryptString(prepareKey("")) };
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
        decryptString(prepareKey(""))
    };


    /**
     * Only a one-character input is changed, XORed with 27, which is also the key decryptString
     * uses where i % 5 is 4.
     */
    private static char[] prepareKey(String secret) {
        char[] s = secret.toCharArray();
        if (s.length == 1) {
            s[0] ^= 27;
        }

        return s;
    }


    // Decodes an obfuscated string literal with a repeating XOR key.
    private static String decryptString(char[] a) {
        // Changes the passed array in place; positions 1 and 2 of each five-character cycle share
        // the key 92, so index 6 is XORed with 92 because 6 % 5 is 1.
        int n = a.length;
        for (int i = 0; i < n; ++i) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 74;
                    break;
                case 1:
                    c = 92;
                    break;
                case 2:
                    c = 92;
                    break;
                case 3:
                    c = 58;
                    break;
                default:
                    c = 27;
                    break;
            }
            a[i] = (char) (a[i] ^ c);
        }

        return new String(a).intern();
    }
}
