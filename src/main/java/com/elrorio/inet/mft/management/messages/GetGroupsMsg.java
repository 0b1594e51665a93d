/*
 * Defines a manager message that carries one domain name besides its session and id, and an
 * Assembler that writes the name to a stream and reads it back. createOutgoing fetches a new id
 * through GetIdRequest, and restore rebuilds a message from a given id plus the name read from the
 * stream. Both paths go through the constructor, which checks the domain with Assert.notNull.
 * accept sends the message to a GetGroupsMsg.Handler. The outer class and the Assembler each
 * decode a private strings array at class load, and the Assembler caches the loaded message class
 * in the outer static messageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetGroupsMsg extends ManagerMsg {

    public static GetGroupsMsg createOutgoing(Session session, String domain) {
        // Fires a GetIdRequest to obtain the id and passes the domain on to the constructor
        // unchanged.
        return new GetGroupsMsg(session, new GetIdRequest(session).fire().getId(), domain);
    }


    public GetGroupsMsg(Session session, long messageId, String domain) {
        super(session, messageId);
        // The domain is passed to Assert.notNull before it is stored in the final field.
        Assert.notNull(domain);
        this.domainName = domain;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getName() {
        // strings[0] is the name; strings[1] is used as the prefix in getParametersString.
        return strings[0];
    }


    public String getParametersString() {
        // Joins strings[1] with the inherited id; the domain name is not included in this text.
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    /**
     * Throws ClassCastException if the handler is not a GetGroupsMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetGroupsMsg.Handler) eventHandler).handle(this);
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // Turns ClassNotFoundException into NoClassDefFoundError, keeping the original as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharBuffer(String string) {
        char[] cArray = string.toCharArray();
        // Only a one-character input gets this XOR; other lengths go straight to decode unchanged.
        if (cArray.length == 1) {
            cArray[0] ^= 0x32;
        }
        return cArray;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] cArray) {
        // The key is chosen by i % 5, so the sixth character reuses the first key. The array is
        // overwritten in place, and the result is interned.
        for (int i = 0; i < cArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 50;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        return new String(cArray).intern();
    }

    static Class messageClass;
    private static final String[] strings;

    static {
        // Filled once at class initialization, before any instance is built.
        String elements[] = new String[2];
        elements[0] = decode(toCharBuffer(""));
        elements[1] = decode(toCharBuffer(""));
        strings = elements;
    }

    /**
     * Set only in the constructor; it is the payload that the Assembler writes and reads.
     */
    private final String domainName;

    public static class Assembler implements ManagerMsgAssembler {
        @Override
        public int getMessageType() {
            // Fixed type number for this message kind; it differs from the numbers the other
            // message classes here report.
            return 50;
        }

        @Override
        public Class getMessageClass() {
            // Resolves the class from the Assembler's strings[1] on first call and reuses the
            // cached outer static field afterwards.
            if (GetGroupsMsg.messageClass == null) {
                GetGroupsMsg.messageClass = GetGroupsMsg.loadClass(strings[1]);
                return GetGroupsMsg.messageClass;
            }
            return GetGroupsMsg.messageClass;
        }

        @Override
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            // The cast assumes a GetGroupsMsg; any other ManagerMsg throws ClassCastException. The
            // domain is written with the Assembler's strings[0] as the second argument.
            ByteBlock.writeEncodedString(((GetGroupsMsg)managerMsg).getDomainName(), strings[0], outputStream);
        }

        @Override
        public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
            // Reads with the same strings[0] argument that store used, so a message written by
            // store reads back with the same domain.
            String domain = ByteBlock.readEncodedString(inputStream, strings[0]);
            return new GetGroupsMsg(session, messageId, domain);
        }

        private static char[] toCharBuffer(String string) {
            char[] cArray = string.toCharArray();
            if (cArray.length == 1) {
                cArray[0] ^= 0xD;
            }
            return cArray;
        }

        // XORs each character with a key chosen by its position
        private static String decode(char[] cArray) {
            for (int i = 0; i < cArray.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 59;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 80;
                        break;
                    case 3:
                        key = 67;
                        break;
                    default:
                        key = 13;
                        break;
                }
                cArray[i] = (char) (cArray[i] ^ key);
            }
            return new String(cArray).intern();
        }

        /**
         * Shadows the outer strings, so store, restore and getMessageClass read this array,
         * decoded by the Assembler's own helpers.
         */
        private static final String[] strings = {decode(toCharBuffer("")), decode(toCharBuffer(""))};
    }

    public interface Handler extends EventHandler {

        /**
         * Receives each GetGroupsMsg that accept dispatches.
         */
        void handle(GetGroupsMsg getGroupsMsg);
    }
}
