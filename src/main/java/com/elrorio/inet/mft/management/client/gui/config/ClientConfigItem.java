/*
 * Supplies a settings-tree entry with one tab, a ThemeLocalePanel, which edits the ManagedItem
 * passed to the constructor. The edited selection comes back through getClientConfiguration. Title
 * and description are resource lookups keyed by constants that decode rebuilds once at class
 * initialization. The icon is loaded from the resources of a class resolved by name the first time
 * it is needed.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.ManagedItem;
import com.elrorio.inet.mft.management.client.gui.AbstractSettingsPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ClientConfigItem extends AbstractSettingsPanel implements TreeItem {

    /**
     * Field initializers run after super(context), so the inherited context is already set here.
     */
    private final ThemeLocalePanel clientPanel = new ThemeLocalePanel(context);
    static Class resourceClass;
    /**
     * Built during class initialization; if the class name does not resolve, the
     * NoClassDefFoundError from loadClass escapes and the class cannot be used.
     */
    private static final Icon icon = new ImageIcon((resourceClass == null
            ? (resourceClass = loadClass(decode(toChars(""))))
            : resourceClass).getResource(decode(toChars(""))), "");
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public ClientConfigItem(EventContext context, ManagedItem managedItem) {
        super(context);
        // Tabs are added before the selection is set, so the panel is already placed in the tabs
        // when it receives the item.
        initTabs();
        clientPanel.setSelection(managedItem);
    }

    public ManagedItem getClientConfiguration() {
        return clientPanel.getSelection();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getDescription() {
        return new StringResource(context, strings[1]).toString();
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void initTabs() {
        tabs.addTab(clientPanel.toString(), clientPanel);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Single-character constants carry an extra mask on their only character.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Here 0x12 equals the index-0 key 18 in decode, so a one-character constant comes out
            // unchanged.
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
