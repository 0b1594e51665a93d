/*
 * Message that carries an array of FileEntry items for a session and a sequence number. It renders
 * itself as text and dispatches itself to a ReplyListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ItemsParameter extends Message2 {

    private final FileEntry[] items;


    public ItemsParameter(Session connection, long sequence, FileEntry[] items) {
        super(connection, sequence);
        Assert.notNull(items);
        this.items = items;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public FileEntry[] getItems() {
        return items;
    }

    public String getName() {
        return strings[2];
    }

    /**
     * Builds the text as the first label, the inherited id, the second label, and then each item's
     * string form in array order.
     */
    public String getParametersString() {
        StringBuffer result = new StringBuffer(strings[0]).append(id);

        result.append(strings[1]);
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                result.append("");
            }

            result.append(items[i]);
        }
        result.append("");

        return result.toString();
    }

    /**
     * The handler must be a ReplyListener; any other type fails the cast with a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ReplyListener) handler).onEvent(this);
    }

    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x78);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 and returns the
     * interned string.
     */
    private static String decryptString(char[] chars) {
        for (int length = chars.length, i = 0; length > i; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    private final static String[] strings = {
            decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars(""))
    };
}
