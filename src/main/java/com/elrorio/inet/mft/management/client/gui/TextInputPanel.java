/*
 * Wizard step that collects a key name, a key type and a key size. The constructor fills the
 * GridBagPanel it handed to WizardStepPanel with three labeled rows, and registers a content label
 * on the inherited dataPanel. The getters read the current field and combo values. isCorrect,
 * which WizardStepPanel.allowsNext calls, requires a non-empty name; otherwise it shows a
 * notification and moves focus to the failing field.
 */
package com.elrorio.inet.mft.management.client.gui;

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

final class TextInputPanel extends WizardStepPanel implements WizardPanel {

    /**
     * Public, like windowTitle, so other classes can resolve the same keys.
     */
    public static final String sectionTitle = decryptString(prepareKey(""));

    private static final String nameLabel = decryptString(prepareKey(""));
    private static final String typeLabel = decryptString(prepareKey(""));
    private static final String sizeLabel = decryptString(prepareKey(""));

    private static final String errorTitle = decryptString(prepareKey(""));
    private static final String emptyNameMessage = decryptString(prepareKey(""));
    public static final String windowTitle = decryptString(prepareKey(""));
    /**
     * The combo shows these strings directly, without StringResource, and getKeyType returns the
     * selected string itself.
     */
    private static final String[] typeOptions = new String[]{
            decryptString(prepareKey("")),
            decryptString(prepareKey(""))
    };
    /**
     * Stored as Integer objects so getKeySize can cast and unbox the selected item. JComboBox
     * selects its first item by default, so 1024 is chosen until the user changes it.
     */
    private static final Integer[] sizeOptions = new Integer[]{
            new Integer(1024),
            new Integer(2048)
    };

    /**
     * Preferred width of the name field, measured in text columns.
     */
    private static final int columns = 15;
    private final JTextField nameField;
    private final JComboBox typeCombo;
    private final JComboBox sizeCombo;

    public TextInputPanel(EventContext context) {
        super(context, new GridBagPanel());
        // The cast holds because the constructor just passed a GridBagPanel to super, which stores
        // it as innerPanel.
        GridBagPanel panel = (GridBagPanel) innerPanel;
        nameField = new JTextField(columns);
        panel.addLine(new MarkedLabel(new StringResource(context, nameLabel).toString()), nameField);
        typeCombo = new JComboBox(typeOptions);
        panel.addLine(new JLabel(new StringResource(context, typeLabel).toString()), typeCombo);
        sizeCombo = new JComboBox(sizeOptions);
        panel.addLine(new JLabel(new StringResource(context, sizeLabel).toString()), sizeCombo);
        // toString, which returns the localized window title, serves as the key for the content
        // label, so it relies on context having been set by super.
        dataPanel.addContentLabel(toString(), new StringResource(context, sectionTitle).toString());
    }

    public String getKeyName() {
        return nameField.getText();
    }

    public String getKeyType() {
        return (String) typeCombo.getSelectedItem();
    }

    /**
     * The combo always holds one of the two Integer options, so the cast and unboxing succeed.
     */
    public int getKeySize() {
        return ((Integer) sizeCombo.getSelectedItem()).intValue();
    }

    /**
     * ComponentVerifier.notEmpty throws VerificationException for an empty name field. The
     * exception's message is shown, and focus moves to the component it carries.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, emptyNameMessage);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Resolved on every call, so the returned text uses the context's current resources.
     */
    public String toString() {
        return new StringResource(context, windowTitle).toString();
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x0B.
     */
    private static char[] prepareKey(String key){
        char[] chars = key.toCharArray();
        if(chars.length == 1){
            chars[ 0 ] ^= 0x0B;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key selected by its index modulo hLen (5); index 1 uses
     * m (14). For example, index 8 gives 8 % 5 = 3 and key 0x6B. Returns the interned string.
     */
    private static String decryptString(char[] key){
        int len = key.length;
        int hLen = 5;
        int m = 14;

        for(int s = 0; s < len; s++){
            switch(s % hLen){
                case 0:
                    key[ s ] ^= 0x34;
                    break;
                case 1:
                    key[ s ] ^= m;
                    break;
                case 2:
                    key[ s ] ^= 0x3A;
                    break;
                case 3:
                    key[ s ] ^= 0x6B;
                    break;
                default:
                    key[ s ] ^= 0x0B;
                    break;
            }
        }

        return new String( key ).intern();
    }

}
