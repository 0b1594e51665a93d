/*
 * Lets the user pick a theme and a locale from lists supplied by the client options, and passes
 * the chosen pair in and out as a ManagedItem. The lists are fixed at construction, and
 * setSelection can only pick entries already in them.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.ClientOptionsEvent;
import com.elrorio.inet.mft.management.client.ManagedItem;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

final class ThemeLocalePanel extends ContextPanel {

    private final JLabel themeLabel;
    private final JComboBox themeField;
    private final JLabel localeLabel;
    private final JComboBox localeField;

    public ThemeLocalePanel(EventContext context) {
        super(context);
        themeLabel = new JLabel();
        // Each box dispatches its own ClientOptionsEvent, so the theme and locale lists come from
        // two separate dispatches.
        themeField = new JComboBox(new ClientOptionsEvent(this.context).dispatch().getThemes());
        localeLabel = new JLabel();
        localeField = new JComboBox(new ClientOptionsEvent(this.context).dispatch().getLocales());

        setLabels();
        buildLayout();
    }

    public ManagedItem getSelection() {
        // The casts rely on the boxes holding only the ThemeInfo and Locale objects the options
        // event supplied.
        return new ManagedItem((ThemeInfo) themeField.getSelectedItem(), (Locale) localeField.getSelectedItem());
    }

    /**
     * Neither box is editable, so for a theme or locale not in its list, JComboBox leaves that
     * box's selection unchanged.
     */
    public void setSelection(ManagedItem selection) {
        themeField.setSelectedItem(selection.getTheme());
        localeField.setSelectedItem(selection.getLocale());
    }

    /**
     * The panel's display text is a localized resource rather than the default object text.
     */
    public String toString() {
        return new StringResource(context, strings[2]).toString();
    }

    private void setLabels() {
        themeLabel.setText(new StringResource(context, strings[0]).toString());
        localeLabel.setText(new StringResource(context, strings[1]).toString());
    }

    private void buildLayout() {
        // Column and row constraints come from the table, and only the theme box gets a component
        // constraint of its own.
        setLayout(new MigLayout("", strings[3], strings[4]));
        add(themeLabel);
        add(themeField, strings[5]);
        add(localeLabel);
        add(localeField);
    }

    /**
     * Holds the resource keys and layout constraints indexed above, each computed once when the
     * class loads.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    /**
     * Only a one-character input is changed here before decode; the array is a fresh copy that
     * decode may overwrite.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // XORs each character with a key repeating every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }
}
