/*
 * Represents a client services connection as a tree item backed by a tabbed form panel that shows
 * one field. getText and getIcon supply the tree's label and icon. showMenu builds a new popup on
 * each call, with four actions that all act on the same ClientServices instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class ServiceNode extends TabbedFormPanel implements PopupMenuOwner, TreeItem {
    static Class cachedClass;
    private static final String nodeName = decode(toXorChars(""));
    private static final String iconPath = decode(toXorChars(""));
    private static final String labelKey = decode(toXorChars(""));
    /**
     * Loaded once when the class initialises, from iconPath through the class loader of the class
     * resolved by class$, and shared by all nodes.
     */
    private static final Icon icon = new ImageIcon((cachedClass == null
            ? (cachedClass = class$(decode(toXorChars(""))))
            : cachedClass).getClassLoader().getResource(iconPath), "");
    private final ClientServices service;

    /**
     * The service must be non-null. One field is added from toString() and the label text resolved
     * from labelKey, and finish runs only after the field is added.
     */
    public ServiceNode(EventContext context, ClientServices service) {
        super(context, nodeName);
        Assert.notNull(service);
        this.service = service;
        addField(toString(), new StringResource(this.context, labelKey).toString());
        finish();
    }

    public void showMenu(Component component, int x, int y) {
        boolean singleStep = MainFrame.singleStep;
        // A new menu is built on each call, so the actions are created fresh and bound to this
        // node's service. Each item's font is changed to plain, and a separator follows the
        // new-domain item.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem domainItem = new JMenuItem(new NewDomainAction(context, service));
        domainItem.setFont(domainItem.getFont().deriveFont(Font.PLAIN));
        menu.add(domainItem);
        menu.addSeparator();
        JMenuItem item = new JMenuItem(new ApplyConfigAction(context, service));
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        item = new JMenuItem(new OpenDomainAction(context, service));
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        item = new JMenuItem(new AcceleratorAction(context, service));
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.show(component, x, y);
        if (singleStep) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Returns the same toString() value used for the form field, so the tree label and the field
     * text match.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError,
     * keeping it as the cause.
     */
    static Class class$(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException classNotFoundException) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    /**
     * Works on a fresh array from toCharArray. Only a one-character array is changed, XORing that
     * character with 0x75 (117).
     */
    private static char[] toXorChars(String string) {
        char[] cs = string.toCharArray();
        if (cs.length == 1) {
            char[] cs2 = cs;
            int n = 0;
            cs2[n] = (char) (cs2[n] ^ 0x75);
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] cs) {
        char[] cs2 = cs;
        // Each character is XORed in place with a key chosen by its index modulo 5 (63, 57, 4, 19,
        // 117). For example, index 3 uses 19.
        for (int n = 0; n < cs.length; ++n) {
            char[] cs3 = cs2;
            int n2 = n;
            int n3 = cs2[n];
            int key;
            switch (n % 5) {
                case 0: {
                    key = 63;
                    break;
                }
                case 1: {
                    key = 57;
                    break;
                }
                case 2: {
                    key = 4;
                    break;
                }
                case 3: {
                    key = 19;
                    break;
                }
                default: {
                    key = 117;
                }
            }
            cs3[n2] = (char)(n3 ^ key);
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(cs2).intern();
    }
}
