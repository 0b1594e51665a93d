/*
 * Builds a settings-tree entry with two tabs. A WebConfigPanel is filled with the given
 * WebConfiguration and offers the given theme and language choices; a TaggedPropertiesPanel holds
 * the given TaggedProperties array and byte data. The getters read edited values back from those
 * two panels, with getData returning the panel's image bytes. Display text, description and icon
 * come from constants decoded once at class initialization, the same way as in the other tree
 * items.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.AbstractSettingsPanel;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class WebConfigItem extends AbstractSettingsPanel implements TreeItem {

    private final WebConfigPanel webConfigPanel;
    private final TaggedPropertiesPanel propertiesPanel;
    static Class resourceClass;
    /**
     * Shared by all instances and resolved once; a class name that fails to load surfaces as
     * NoClassDefFoundError from loadClass during class initialization.
     */
    private static final Icon icon = new ImageIcon((resourceClass == null
            ? (resourceClass = loadClass(decode(toChars(""))))
            : resourceClass).getResource(decode(toChars(""))), "");

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public WebConfigItem(EventContext context, String[] themes, String[] languages, WebConfiguration webConfiguration, TaggedProperties[] propertiesArray, byte[] data) {
        super(context);
        webConfigPanel = new WebConfigPanel(context, themes, languages);
        propertiesPanel = new TaggedPropertiesPanel(this.context, propertiesArray, data);
        // Both panels must exist before initTabs adds them; the configuration is applied only
        // after the tabs are in place.
        initTabs();
        webConfigPanel.setConfiguration(webConfiguration);
    }

    public WebConfiguration getWebConfiguration() {
        return webConfigPanel.getConfiguration();
    }

    public TaggedProperties[] getPropertiesArray() {
        return propertiesPanel.getProfiles();
    }

    public byte[] getData() {
        return propertiesPanel.getImageBytes();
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
        tabs.addTab(webConfigPanel.toString(), webConfigPanel);
        tabs.addTab(propertiesPanel.toString(), propertiesPanel);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so it can be thrown from a static initializer.
     */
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
            // With the index-0 key 56, the total mask on a one-character constant is 0x34 ^ 56 =
            // 12.
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys repeat every five positions: index 7 gives 7 % 5 = 2 and so key 19.
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
