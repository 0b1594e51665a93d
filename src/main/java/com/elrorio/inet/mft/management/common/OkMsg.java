/*
 * Represents the OK message of the manager protocol, defined only by its session and id with no
 * further fields. Its name and parameter text come from constants decoded at class load, and the
 * parameter text embeds the id. Handlers receive it through the nested Handler interface.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public class OkMsg extends ManagerMsg {
    private static final String[] strings;
    static {
        strings = new String[] {
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
        };
    }

    public OkMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return
            strings[0]+""+id+("");
    }

    /**
     * Throws ClassCastException if the handler does not implement OkMsg.Handler.
     */
    protected void accept(EventHandler eventHandler)  {
        ((OkMsg.Handler)eventHandler).handle(this);
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    // Restores an encoded string constant.
    private static String unmask(char[] chars) {
        // Each character is XORed with one of five keys chosen by its index modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(OkMsg okMsg);
    }
}
