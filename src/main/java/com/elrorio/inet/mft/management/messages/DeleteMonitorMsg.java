/*
 * Carries a request to delete a named monitor within a named domain as an immutable message with
 * an id, and converts it to and from a byte stream. createOutgoing draws a new id from the session
 * before building the message. Assembler.restore instead rebuilds a message from a stream under an
 * id its caller already holds. accept hands the message to a Handler. The nested Assembler ties
 * the message to type code 141, writes and reads the two names in a fixed order, and resolves the
 * message class once, caching it in a shared static field.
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

public class DeleteMonitorMsg extends ManagerMsg {

    /**
     * Fires a GetIdRequest on the session and uses the id it returns, so an outgoing message has
     * its id before it is built; the constructor still checks both names.
     */
    public static DeleteMonitorMsg createOutgoing(Session session, String domainName, String monitorName) {
        return new DeleteMonitorMsg(
                session, new GetIdRequest(session).fire().getId(), domainName, monitorName);
    }

    private final String domainName;
    private final String monitorName;
    /**
     * Cached Class for this message. It stays null until Assembler.getMessageClass first resolves
     * it, and it is package-visible so the nested Assembler can set it.
     */
    static Class deleteMonitorMsgClass;
    /**
     * Label texts are built once at class load through toKeyedChars and decodeString. Index 0 is
     * the message name, and indexes 2, 1 and 3 are the labels placed before the id, domain and
     * monitor in getParametersString.
     */
    private static final String[] strings = {decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))};

    public DeleteMonitorMsg(Session session, long id, String domainName, String monitorName) {
        super(session, id);
        // Both names are required, so a null from a caller or from a restored stream fails here
        // before any field is set.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Produces label, id, label, domain, label, monitor in that order; the index order 2, 1, 3
        // is what puts each label in front of its value.
        return new StringBuffer().append(strings[2]
                ).append(id).append(strings[1]
                ).append(domainName).append(strings[3]
                ).append(monitorName).toString();
    }

    /**
     * Double dispatch: the handler must implement DeleteMonitorMsg.Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DeleteMonitorMsg.Handler) handler).handle(this);
    }

    /**
     * Rethrows the checked ClassNotFoundException as an unchecked NoClassDefFoundError that keeps
     * it as the cause, so getMessageClass needs no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();

        // Only a one-character input is XORed here, with the same key that decodeString uses for
        // its default slot; longer arrays pass through unchanged.
        final int KEY = 0x65;
        if (chars.length == 1) {
            chars[0] ^= (char) KEY;
        }

        return chars;
    }

    private static String decodeString(final char[] bs) {
        int i = 0;
        // Each char is XORed in place with one of five keys chosen by i % 5, so index 7 uses slot
        // 2 and index 9 the default; the result is interned so equal constants share one String.
        for (int n = bs.length; i < n; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 0x31;
                    break;
                case 1:
                    xor = 0x6a;
                    break;
                case 2:
                    xor = 0x6a;
                    break;
                case 3:
                    xor = 0x61;
                    break;
                default:
                    xor = 0x65;
                    break;
            }
            bs[i] ^= (char) xor;
        }
        return new String(bs).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Index 0 is the class name that getMessageClass resolves, and index 1 is the encoding
         * argument given to ByteBlock for both names.
         */
        private static final String[] strings = {decodeString(toKeyedChars("")),
                decodeString(toKeyedChars(""))};

        public static final int MESSAGE_TYPE = 141;

        public int getMessageType() {
            return MESSAGE_TYPE;
        }
        public Class getMessageClass() {
            // Resolves the class on the first call and stores it in the outer static field; later
            // calls return the cached Class.
            return DeleteMonitorMsg.deleteMonitorMsgClass == null
                    ? (DeleteMonitorMsg.deleteMonitorMsgClass = DeleteMonitorMsg.classForName(strings[0]))
                    : DeleteMonitorMsg.deleteMonitorMsgClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            DeleteMonitorMsg deleteMsg = (DeleteMonitorMsg) message;
            // Domain is written before monitor, and restore reads them in that same order, so the
            // two methods must change together; the id is not part of this body.
            ByteBlock.writeEncodedString(deleteMsg.getDomainName(), strings[1], out);
            ByteBlock.writeEncodedString(deleteMsg.getMonitorName(), strings[1], out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in)
                throws IOException {
            // The id comes from the caller, not the stream; the names are read in store's order
            // and then null-checked by the constructor.
            String domainName = ByteBlock.readEncodedString(in, strings[1]);
            String monitorName = ByteBlock.readEncodedString(in, strings[1]);

            return new DeleteMonitorMsg(session, id, domainName, monitorName);
        }

        private static char[] toKeyedChars(String s) {
            char[] chars = s.toCharArray();

            // The key here matches this decodeString's default slot, just as in the outer pair of
            // helpers.
            final int KEY = 0x53 /* S */ ;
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
                        xor = 0x45 /* E */ ;
                        break;
                    case 1:
                        xor = 0x41 /* A */ ;
                        break;
                    case 2:
                        xor = 0x3c /* < */ ;
                        break;
                    case 3:
                        xor = 0x2 ;
                        break;
                    default:
                        xor = 0x53 /* S */ ;
                        break;
                }
                bs[i] ^= (char) xor;
            }
            return new String(bs).intern();
        }
    }

    /**
     * Implemented by receivers of this message; accept calls handle with the message itself.
     */
    public interface Handler extends EventHandler {

        void handle(DeleteMonitorMsg deleteMonitorMsg);
    }
}
