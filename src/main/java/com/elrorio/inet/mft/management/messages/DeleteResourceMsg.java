/*
 * Models a request to delete a named resource in a named domain as an immutable message with an
 * id, plus its conversion to and from a byte stream under type code 61. createOutgoing asks the
 * session for a new id through GetIdRequest, and Assembler.restore accepts an id from its caller.
 * accept dispatches the message to a Handler. Unlike the sibling messages, the Assembler's string
 * table holds the encoding at index 0 and the class name at index 1.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.ByteBlock;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteResourceMsg extends ManagerMsg {

    /**
     * Fires a GetIdRequest so the message has a fresh id before it is built.
     */
    public static DeleteResourceMsg createOutgoing(Session session, String domainName, String resourceName) {
        return new DeleteResourceMsg(
                session, new GetIdRequest(session).fire().getId(), domainName, resourceName);
    }

    private final String domainName;
    private final String resourceName;
    /**
     * Stays null until Assembler.getMessageClass caches the resolved Class here.
     */
    static Class deleteResourceMsgClass;
    /**
     * Decoded once at class load. Index 3 is the message name, and indexes 2, 1 and 0 are the
     * labels before the id, domain and resource.
     */
    private static final String[] strings = {decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};

    public DeleteResourceMsg(Session session, long id, String domainName, String resourceName) {
        super(session, id);
        // Null names are refused before either field is assigned; this check also covers names
        // read by restore.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getName() {
        // The name sits at index 3 here, not at index 0 as in the sibling messages.
        return strings[3];
    }

    public String getParametersString() {
        // Produces label, id, label, domain, label, resource; the index order 2, 1, 0 keeps each
        // label ahead of its value.
        return new StringBuffer().append(strings[2]
                ).append(id).append(strings[1]
                ).append(domainName).append(strings[0]
                ).append(resourceName).toString();
    }

    /**
     * Works only with a DeleteResourceMsg.Handler; any other handler type fails the cast.
     */
    protected void accept(EventHandler handler) {
        ((DeleteResourceMsg.Handler) handler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an unchecked NoClassDefFoundError and keeps it as the
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();

        // Applied only when the input has exactly one char, and it is the same key as
        // decodeString's default slot.
        final int KEY = 0x76;
        if (chars.length == 1) {
            chars[0] ^= (char) KEY;
        }

        return chars;
    }

    private static String decodeString(final char[] bs) {
        int i = 0;
        // XORs each char in place by position: i % 5 selects the key, so index 5 reuses the first
        // key and index 8 the fourth. The resulting String is interned.
        for (int n = bs.length; i < n; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 0xb;
                    break;
                case 1:
                    xor = 0x29;
                    break;
                case 2:
                    xor = 0x13;
                    break;
                case 3:
                    xor = 0x28;
                    break;
                default:
                    xor = 0x76;
                    break;
            }
            bs[i] ^= (char) xor;
        }
        return new String(bs).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Index 0 is the encoding used for both names, and index 1 is the class name, the reverse
         * of the sibling assemblers.
         */
        private static final String[] strings = {decodeString(toKeyedChars("")),
                decodeString(toKeyedChars(""))};

        public static final int MESSAGE_TYPE = 61;

        public int getMessageType() {
            return MESSAGE_TYPE;
        }
        public Class getMessageClass() {
            // Looks up strings[1], not strings[0], because of this table's order; the Class is
            // cached after the first call.
            return DeleteResourceMsg.deleteResourceMsgClass == null
                    ? (DeleteResourceMsg.deleteResourceMsgClass = DeleteResourceMsg.classForName(strings[1]))
                    : DeleteResourceMsg.deleteResourceMsgClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            DeleteResourceMsg deleteMsg = (DeleteResourceMsg) message;
            // Domain precedes resource on the stream; restore must read in the same order.
            ByteBlock.writeEncodedString(deleteMsg.getDomainName(), strings[0], out);
            ByteBlock.writeEncodedString(deleteMsg.getResourceName(), strings[0], out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in)
                throws IOException {
            // Reads the names in store's order under the caller's id, then relies on the
            // constructor to reject nulls.
            String domainName = ByteBlock.readEncodedString(in, strings[0]);
            String resourceName = ByteBlock.readEncodedString(in, strings[0]);

            return new DeleteResourceMsg(session, id, domainName, resourceName);
        }

        private static char[] toKeyedChars(String s) {
            char[] chars = s.toCharArray();

            // The key matches this decodeString's default-slot key.
            final int KEY = 0x17;
            if (chars.length == 1) {
                chars[0] ^= (char) KEY;
            }

            return chars;
        }

        private static String decodeString(final char[] bs) {
            int i = 0;
            for (int n = bs.length; i < n; i++) {
                int xor;
                switch (i % 5) {
                    case 0:
                        xor = 0x7c /* | */ ;
                        break;
                    case 1:
                        xor = 0x18 ;
                        break;
                    case 2:
                        xor = 0x5c /* \ */ ;
                        break;
                    case 3:
                        xor = 0x3c /* < */ ;
                        break;
                    default:
                        xor = 0x17;
                        break;
                }
                bs[i] ^= (char) xor;
            }
            return new String(bs).intern();
        }
    }

    /**
     * Implement this to receive the message through accept.
     */
    public interface Handler extends EventHandler {

        void handle(DeleteResourceMsg deleteResourceMsg);
    }
}
