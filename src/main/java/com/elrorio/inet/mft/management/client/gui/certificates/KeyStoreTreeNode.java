/*
 * Tree node that stands for a key store, shown as a tabbed form with a single resource-labelled
 * field. The superclass is built with a placement string, the field is added, and finish closes
 * the form. The id is fetched from a GetIdRequest during field initialisation, and one icon is
 * shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.TabbedFormPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeyStoreTreeNode extends TabbedFormPanel implements TreeItem, Identifiable {

    private static final String nameKey = decode(toXorChars(""));

    private static final String iconPath = decode(toXorChars(""));
    private static final String constraint = decode(toXorChars(""));
    private static final Icon icon = new ImageIcon(loadClass(decode(toXorChars(""))).getClassLoader().getResource(iconPath), "");
    /**
     * Runs after super(context, constraint), so context is already set when the id is requested.
     */
    private final String nodeId = new GetIdRequest(context).fire().getId().toString();

    public KeyStoreTreeNode(EventContext context) {
        super(context, constraint);
        addField(constraint, new StringResource(this.context, nameKey).toString());
        finish();
    }

    /**
     * toString is not overridden here, so the text comes from an inherited implementation.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return this.nodeId;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause kept, for use from the
     * static icon initialiser.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] toXorChars(String value) {
        // Only a one-character value is changed here, XORed with 3.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }

    // Decodes an obfuscated string constant (second step).
    private static String decode(char[] chars) {
        // Key cycle by index % 5 is 99, 95, 89, 66, 3; for example, index 5 uses key 99 again.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
