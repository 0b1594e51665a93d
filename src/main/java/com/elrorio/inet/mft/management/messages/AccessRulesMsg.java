/*
 * Wraps an array of IP access rules as a manager message tied to a session and a numeric id, and
 * moves it to and from a byte stream. The nested Assembler gives the type code and message class.
 * Its store writes the rules array as one object through XmlObjectAssembler. Its restore reads one
 * object back, casts it to IPAccessRule[] and rebuilds the message with the given session and id.
 * accept passes the message to a handler, which must implement the nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccessRulesMsg extends ManagerMsg {

    /**
     * Kept by reference with no copy, so getRules hands out the same array that callers and store
     * see.
     */
    private final IPAccessRule[] rules;
    /**
     * Computed once when the class is initialized; index 1 gives getName and index 0 is the prefix
     * before the id in getParametersString.
     */
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    public AccessRulesMsg(Session session, long id, IPAccessRule[] rules) {
        super(session, id);
        // The null check runs before the field is set, so a null array is caught when the message
        // is built rather than later in store.
        Assert.notNull(rules);
        this.rules = rules;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + id;
    }

    /**
     * The cast throws ClassCastException for any handler that does not implement
     * AccessRulesMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((AccessRulesMsg.Handler) handler).handle(this);
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; empty and longer inputs come back
        // unchanged apart from becoming a char array.
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by index modulo 5, so the five keys repeat every five characters;
            // applying the same XOR twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance for this content, so equal results share one
        // String.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // TYPE is declared further down, but as a compile-time constant it is already set when
            // this runs.
            return TYPE;
        }

        public Class getMessageClass() {
            return AccessRulesMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream stream) throws IOException {
            IPAccessRule rules[] = ((AccessRulesMsg) msg).getRules();
            XmlObjectAssembler.store(rules, stream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // The cast throws ClassCastException if the stream's first object is not an
            // IPAccessRule array.
            IPAccessRule rules[] = (IPAccessRule[]) XmlObjectAssembler.restore(stream);
            return new AccessRulesMsg(session, id, rules);
        }

        private static final int TYPE = 91;
    }

    public interface Handler extends EventHandler {

        void handle(AccessRulesMsg accessRulesMsg);
    }
}
