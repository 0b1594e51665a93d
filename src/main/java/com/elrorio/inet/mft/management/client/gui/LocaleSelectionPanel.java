/*
 * Wizard step that lets the user pick one of the given locales from a combo box drawn by
 * LocaleListCellRenderer. The constructor lays out a label and the combo on one GridBagPanel line.
 * It resolves the step's name and code from string resources and shows them as the data panel
 * header. The step always counts as correct, toString gives the resolved name for display, and
 * getSelectedLocale reads the combo's current item.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class LocaleSelectionPanel extends WizardStepPanel {

    /**
     * nameKey and codeKey are public so other classes can resolve the same resources.
     */
    public static final String nameKey = decryptString(prepareKey(""));
    private static final String labelKey = decryptString(prepareKey(""));
    public static final String codeKey = decryptString(prepareKey(""));

    private final JComboBox localeCombo;
    private final String name;
    private final String code;

    public LocaleSelectionPanel(EventContext context, Locale[] locales) {
        super(context, new GridBagPanel());
        int count = TaskBase.count;
        // innerPanel is expected to hold the GridBagPanel passed to super just above.
        GridBagPanel gridPanel = (GridBagPanel) innerPanel;
        localeCombo = new JComboBox(locales);
        localeCombo.setRenderer(new LocaleListCellRenderer());
        JLabel label = new JLabel(new StringResource(this.context, labelKey).toString());
        gridPanel.addLine(label, localeCombo);
        // Name and code are resolved once here, so later resource changes do not reach toString or
        // getCode.
        name = new StringResource(this.context, nameKey)
                .toString();
        code = new StringResource(this.context, codeKey)
                .toString();
        dataPanel.setHeader(name, code);
        if (Event.a) {
            count++;
            TaskBase.count = count;
        }
    }

    public String getCode() {
        return code;
    }

    public Locale getSelectedLocale() {
        // Returns null when the combo has no selection, for instance when the locale array was
        // empty.
        return (Locale) localeCombo.getSelectedItem();
    }

    /**
     * The step never blocks the wizard, whatever is selected.
     */
    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return name;
    }

    /**
     * Only a one-character input is changed, XORed with 66, the value decryptString uses at
     * positions 4, 9 and so on.
     */
    private static char[] prepareKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 66);
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decryptString(char[] encoded) {
        // Index 4 gives 4 % 5 = 4, falling to the default key 66.
        for (int i = 0, len = encoded.length; i < len; i++) {
            int xorValue = 0;
            switch (i % 5) {
                case 0:
                    xorValue = 96;
                    break;
                case 1:
                    xorValue = 87;
                    break;
                case 2:
                    xorValue = 71;
                    break;
                case 3:
                    xorValue = 60;
                    break;
                default:
                    xorValue = 66;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ xorValue);
        }
        return new String(encoded).intern();
    }

}
