/*
 * A tree node that is also a tabbed form panel with one text field, identified by an id that is
 * fetched once through the event context when the node is built. Its tree text is the panel's own
 * toString. Its icon is one ImageIcon shared by every instance and loaded from a class-path
 * resource in the static initializer.
 */
package com.elrorio.inet.mft.management.client.gui.credentials;

import com.elrorio.inet.mft.management.client.gui.TabbedFormPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class IdentifiedTreeItem extends TabbedFormPanel implements TreeItem, Identifiable {
    private static final Icon icon;
    private final String itemId;


    public IdentifiedTreeItem(EventContext context, String titleKey, String labelKey) {
        super(context, titleKey);
        // The id is requested by firing a GetIdRequest on the context and is converted to a
        // String, so it stays fixed for the lifetime of this item.
        this.itemId = new GetIdRequest(this.context).fire().getId().toString();

        addField(
            textKey,
            new StringResource(this.context, labelKey).toString()
        );

        // Called once the single field is in place.
        finish();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return this.itemId;
    }

    static Class classCache;
    /**
     * Declared above the static block, so it is initialized before the icon is loaded; both are
     * resolved once per class load.
     */
    private static final String textKey = decode(toXorChars(""));
    static {
        // classCache starts null, so the first pass loads the class by name and stores it. The
        // resource is looked up relative to that class, and the icon's description is empty.
        icon = new ImageIcon(
            (classCache == null ? (classCache = loadClass(decode(toXorChars(""))))
                                : classCache)
                                .getResource(decode(toXorChars("")))
            , "");
    }
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // A missing class is raised as an Error with the ClassNotFoundException as its cause,
            // which aborts the static initialization of this class.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    private static char[] toXorChars(String key) {
        char[] s = key.toCharArray();
        if (s.length == 1) {
            s[0] ^= 111;
        }

        return s;
    }
    // Decodes an obfuscated string literal with a repeating XOR key.
    private static String decode(char[] a) {
        int n = a.length;
        for (int i = 0; i < n; ++i) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 7;
                    break;
                case 1:
                    c = 70;
                    break;
                case 2:
                    c = 68;
                    break;
                case 3:
                    c = 9;
                    break;
                default:
                    c = 111;
                    break;
            }
            a[i] = (char) (a[i] ^ c);
        }

        return new String(a).intern();
    }
}
