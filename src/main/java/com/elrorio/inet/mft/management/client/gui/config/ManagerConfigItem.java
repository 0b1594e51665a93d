/*
 * Presents a settings-tree entry with two tabs: a ServerConfigPanel loaded with the given
 * ManagerConfiguration and a SecurityServicePanel built around the given
 * SecurityServiceConfiguration. Callers read both edited configurations back through the getters.
 * isCorrect checks only the server tab; the security tab takes no part in that check. Display
 * text, description and icon follow the same pattern as the other tree items: resource keys are
 * decoded once at class initialization, and the icon is loaded from a class resolved by name.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.AbstractSettingsPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class ManagerConfigItem extends AbstractSettingsPanel implements Verifiable, TreeItem {

    /**
     * Created by a field initializer, which runs after super(context); securityPanel needs a
     * constructor argument and so is created in the constructor instead.
     */
    private final ServerConfigPanel managerPanel = new ServerConfigPanel(context);
    private final SecurityServicePanel securityPanel;
    static Class resourceClass;
    private static final Icon icon = new ImageIcon((resourceClass == null
            ? (resourceClass = loadClass(decode(toChars(""))))
            : resourceClass).getResource(decode(toChars(""))), "");

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public ManagerConfigItem(EventContext context, ManagerConfiguration managerConfiguration, SecurityServiceConfiguration securityConfiguration) {
        super(context);
        // Must come before initTabs, which adds securityPanel as a tab.
        securityPanel = new SecurityServicePanel(this.context, securityConfiguration);
        initTabs();
        managerPanel.setConfiguration(managerConfiguration);
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerPanel.getConfiguration();
    }

    public SecurityServiceConfiguration getSecurityServiceConfiguration() {
        return securityPanel.getConfiguration();
    }

    /**
     * Only the server panel is verified, so the security panel's state never affects the result.
     */
    public boolean isCorrect() {
        return managerPanel.isCorrect();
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
        tabs.addTab(managerPanel.toString(), managerPanel);
        tabs.addTab(securityPanel.toString(), securityPanel);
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
            // Combined with the index-0 key 31, a one-character constant is XORed by 0x0d ^ 31 =
            // 18 in total.
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // Undoes the position-dependent XOR masking of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 13;
                    break;
            }
            // XOR is its own inverse, so applying the same key at the same position restores the
            // stored character.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
