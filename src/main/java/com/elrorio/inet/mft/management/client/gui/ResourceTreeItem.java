/*
 * Tree node that is also a tabbed form. It builds a single field from localized text, supplies an
 * icon loaded once as a class resource, and reports an id requested from the event context when
 * the node is created. getText reuses toString, so the node's tree label is whatever the inherited
 * toString returns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ResourceTreeItem extends TabbedFormPanel implements TreeItem, Identifiable {
    /**
     * Class whose getResource locates the icon; resolved by name on first use and then cached.
     */
    static Class resourceClass;
    private static final String nameKey = decode(toXorChars(""));
    private static final String textKey = decode(toXorChars(""));
    /**
     * Loaded once when the class initializes, with an empty description, and shared by every
     * instance.
     */
    private static final Icon icon = new ImageIcon((resourceClass==null?(resourceClass=classForName(decode(toXorChars("")))):resourceClass)
            .getResource(decode(toXorChars("")))
            , "");

    /**
     * Runs after the superclass constructor and before the constructor body. The id is fetched
     * once per node and never changes.
     */
    private final String itemId = new GetIdRequest(context).fire().getId().toString();

    public ResourceTreeItem(EventContext eventContext) {
        super(eventContext, nameKey);
        // The nameKey passed to the superclass is also the field key, with textKey's localized
        // text as the value; finish is called only after the field is added.
        addField(nameKey, new StringResource(context, textKey).toString());
        finish();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return itemId;
    }

    /**
     * A missing class becomes NoClassDefFoundError with its cause and is rethrown unchecked.
     */
    static Class classForName(String string) {
        try {
            try {
                return Class.forName(string);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) { throw rethrow(t);}
    }

    /**
     * Only a one-character input is XORed with 111 before decode runs.
     */
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1)
            result[0] ^= 111;
        return result;
    }

    /**
     * The key is chosen by position modulo 5 from 85, 70, 15, 69 and 111; position 3 uses 69. The
     * interned result is returned.
     */
    private static java.lang.String decode(char[] _ch) {
        char[] _ch0 = _ch;
        int _len = _ch0.length;
        char[] _ch1 = _ch0;
        for (int _i=0; _len>_i; _i++) {
            int key;
            switch (_i%5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 111;
                    break;
            }
            _ch1[_i] = ((char)(_ch1[_i]^key));
        }
        return new java.lang.String(_ch1).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T)t; }

}
