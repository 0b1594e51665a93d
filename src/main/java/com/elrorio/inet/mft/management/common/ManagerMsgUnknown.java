/*
 * Stands for a message whose type code has no assembler on the session. It keeps the raw type and
 * payload bytes so the message can still be handled or shown. The payload is copied out of the
 * caller's buffer at construction. The parameter string shows the id and a hex dump of at most the
 * first 100 bytes, and handlers receive the message through the nested Handler interface.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ManagerMsgUnknown extends ManagerMsg {
    private final int type;
    private final byte [] data;

    public ManagerMsgUnknown(
        Session session, long id, int type, byte [] buffer, int offset, int length)
    {
        super(session, id);
        this.type = type;
        data = new byte[length];
        // Copies length bytes starting at offset, so later reuse of the source buffer does not
        // alter this message; a negative length or a range past the buffer's end throws.
        System.arraycopy(buffer, offset, data, 0, data.length);
    }

    public int getType() {
        return type;
    }

    public byte [] getData() {
        // Returns the internal array itself, so changes made by the caller show up in this
        // message.
        return data;
    }

    public String getName() {
        return Integer.toString(type);
    }

    private static final String[] strings;
    static {
        strings = new String[] {
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
        };
    }

    public String getParametersString() {
        // Hex-dumps only adjustSize(data.length) bytes, for example 100 of a 300-byte payload.
        return strings[1]+""+id+("")+
            ""+strings[0]+
            HexFormat.formatData(data, 0, adjustSize(data.length));
    }

    /**
     * Throws ClassCastException if the handler does not implement ManagerMsgUnknown.Handler.
     */
    protected void accept(EventHandler eventHandler)  {
        ((ManagerMsgUnknown.Handler)eventHandler).handle(this);
    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    // Restores an encoded string constant.
    private static String unmask(char[] chars) {
        // Character index modulo 5 selects one of five keys for the XOR, then the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {

        void handle(ManagerMsgUnknown managerMsgUnknown);
    }
}
