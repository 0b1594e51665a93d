/*
 * A wizard step that asks for an alias, a key algorithm and a key size. The constructor adds one
 * labelled row per input to a GridBagPanel, then puts the title and description into dataPanel,
 * taking the title from this panel's own toString. Callers read the choices through getAlias,
 * getAlgorithm and getKeySize once isCorrect has confirmed the alias is not empty. The algorithm
 * list holds two strings and the size list holds 1024 and 2048; both are built once at class load.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class KeyGenerationPanel extends WizardStepPanel implements WizardPanel {

    public static final String dialogTitle;
    public static final String description;
    private static final String aliasLabelText;
    private static final String algorithmLabelText;
    private static final String keySizeLabelText;
    private static final String errorTitle;
    private static final String aliasRequiredMessage;
    private static final String[] algorithms;
    private static final Integer[] keySizes;
    /**
     * Width, in columns, of the alias field.
     */
    private static final int textFieldColumns = 15;

    private final JTextField aliasField;
    private final JComboBox algorithmComboBox;
    private final JComboBox keySizeComboBox;

    public KeyGenerationPanel(EventContext context) {
        super(context, new GridBagPanel());
        // The cast depends on the GridBagPanel passed to the superclass just above.
        GridBagPanel panel = (GridBagPanel) innerPanel;
        aliasField = new JTextField(textFieldColumns);
        MarkedLabel aliasLabel = new MarkedLabel(new StringResource(this.context, aliasLabelText).toString());
        panel.addLine(aliasLabel, aliasField);
        // A JComboBox built from a non-empty array selects its first item, so getAlgorithm and
        // getKeySize have a value before the user touches them.
        algorithmComboBox = new JComboBox(algorithms);
        panel.addLine(new JLabel(new StringResource(this.context, algorithmLabelText).toString()), algorithmComboBox);
        keySizeComboBox = new JComboBox(keySizes);
        panel.addLine(new JLabel(new StringResource(this.context, keySizeLabelText).toString()), keySizeComboBox);
        // toString runs inside the constructor. It needs only context, which the superclass has
        // already set.
        dataPanel.addContentLabel(toString(), new StringResource(this.context, description).toString());
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public String getAlgorithm() {
        // The cast holds because the model contains only the Strings from algorithms.
        return (String) algorithmComboBox.getSelectedItem();
    }

    public int getKeySize() {
        // Unboxes the selected Integer; for example, choosing the second entry returns 2048.
        return ((Integer) keySizeComboBox.getSelectedItem()).intValue();
    }

    @Override
    public boolean isCorrect() {
        try {
            // Only the alias is checked; the two combo boxes always have a selection.
            ComponentVerifier.notEmpty(aliasField, aliasRequiredMessage);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        // Resolves dialogTitle through StringResource on every call rather than caching it.
        return new StringResource(context, dialogTitle).toString();
    }

    static {
        // Each text is built at class load by running a literal through prepareKey and then
        // decryptString.
        dialogTitle = decryptString(prepareKey(""));
        description = decryptString(prepareKey(""));
        algorithmLabelText = decryptString(prepareKey(""));
        keySizeLabelText = decryptString(prepareKey(""));
        aliasLabelText = decryptString(prepareKey(""));
        aliasRequiredMessage = decryptString(prepareKey(""));
        errorTitle = decryptString(prepareKey(""));
        String[] strings = new String[2];
        strings[0] = decryptString(prepareKey(""));
        strings[1] = decryptString(prepareKey(""));
        algorithms = strings;
        // The key size options, in display order: 1024 first, then 2048.
        Integer[] integers = new Integer[2];
        integers[0] = new Integer(1024);
        integers[1] = new Integer(2048);
        keySizes = integers;
    }

    // First decoding step for the obfuscated string constants.
    private static char[] prepareKey(String data) {
        // A one-character input has its character XORed with 0x4B, the same value as 'K', the
        // position-4 key in decryptString. Inputs of any other length are returned unchanged.
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x0000004B;
        }
        return chars;
    }

    // Second decoding step: XOR with a five-character repeating key.
    private static String decryptString(char[] chars) {
        // Index 8 gives 8 % 5 = 3, so that char is XORed with 'h'. Every fifth character shares
        // the same key.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 'I';
                break;
            case 1:
                chars[i] ^= 0x0000000A;
                break;
            case 2:
                chars[i] ^= '$';
                break;
            case 3:
                chars[i] ^= 'h';
                break;
            default:
                chars[i] ^= 'K';
            }
        }
        // Interned, so equal results share one pooled instance.
        return new String(chars).intern();
    }
}
