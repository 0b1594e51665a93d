/*
 * Represents the hello message of the manager protocol. It carries only a session and a message
 * id, with no parameters. Incoming instances are built from an id already read off the wire.
 * Outgoing ones first fire a GetIdRequest on the session to get their id.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public class HelloMsg extends ManagerMsg {

    private static final String name;

    static {
        name = unmask(toMaskedChars(""));
    }

    public static HelloMsg createIncoming(Session session, long id)  {
        return new HelloMsg(session, id);
    }

    public static HelloMsg createOutgoing(Session session)  {
        // The id comes from the session's GetIdRequest rather than from the caller, unlike
        // createIncoming.
        return new HelloMsg(session, new GetIdRequest(session).fire().getId());
    }
    
    public HelloMsg(Session session, long id)  {
        super(session, id);
    }

    public String getName()  {
        return name;
    }

    public String getParametersString()  {
        return "";
    }

    /**
     * Left empty, so handlers are never called back for a hello message.
     */
    protected void accept(EventHandler handler) {

    }

    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with a per-class value before unmask
        // runs; other inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // Restores an encoded string constant.
    private static String unmask(char[] chars) {
        // XORs each character with one of five fixed keys chosen by its index modulo 5, so index 7
        // uses the case 2 key; the result is interned so equal constants share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
