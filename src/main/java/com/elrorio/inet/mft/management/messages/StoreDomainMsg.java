/*
 * Wraps a domain descriptor in a manager message with a numeric id, and supplies an Assembler that
 * writes the descriptor to a stream and rebuilds the message from one. Outgoing messages get their
 * id from a GetIdRequest, while restore takes the id from its caller, and both paths end in the
 * same constructor. The message class is looked up by name once and cached in a static field that
 * the message and its Assembler share. Delivery goes through accept, which passes the message to a
 * StoreDomainMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreDomainMsg extends ManagerMsg {

    private final DomainDescriptor descriptor;

    /**
     * The GetIdRequest is fired on the same session before construction, so the id is fixed before
     * the descriptor is attached.
     */
    public static StoreDomainMsg createOutgoing(Session session, DomainDescriptor descriptor) {
        return new StoreDomainMsg(session, new GetIdRequest(session).fire().getId(), descriptor);
    }

    public StoreDomainMsg(Session session, long id, DomainDescriptor descriptor) {
        super(session, id);
        // Restored messages pass through this check as well, since restore builds them with this
        // constructor.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public DomainDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The id is appended straight after strings[0] with no separator, so an id of 42 ends the
        // result with the digits 42.
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * A handler that does not implement StoreDomainMsg.Handler fails here with a
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StoreDomainMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Stays null until the Assembler's getMessageClass first resolves and stores the class.
     */
    static Class storeDomainMsgClass;

    private static final String[] strings = new String[2];

    static {
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
    }

    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                // The ClassNotFoundException is kept as the cause of the NoClassDefFoundError, and
                // rethrow then lets any throwable escape without a throws clause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] decodeChars(String s) {
        char[] x = s.toCharArray();
        if (x.length == 1) x[0] ^= 17;
        return x;
    }

    private static String decodeString(char[] x) {
        char[] chars = x;
        int len = chars.length;
        for (int count = 0; len > count; count++) {
            // Each char is XORed in place with one of five values picked by its index modulo 5, so
            // index 7 uses 7 % 5 = 2 and thus 75.
            chars[count] = (char) (((count % 5 == 0) ?
                    5 :
                    ((count % 5 == 1) ?
                            87 :
                            ((count % 5 == 2) ?
                                    75 :
                                    ((count % 5 == 3) ?
                                            118 :
                                            17)))) ^ chars[count]);
        }
        return new String(chars).intern();
    }

    /**
     * The cast to T is unchecked, so the throwable is thrown unchanged; the RuntimeException
     * return type only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException
    rethrow(Throwable x) throws T {
        throw (T) x;
    }

    public static class Assembler implements ManagerMsgAssembler {
        private static final String strings = decodeString(decodeChars(""));

        public int getMessageType() {
            return 32;
        }

        public Class getMessageClass() {
            // The first call resolves the class and stores it in
            // StoreDomainMsg.storeDomainMsgClass, and later calls return that cached object.
            return StoreDomainMsg.storeDomainMsgClass == null
                    ? (StoreDomainMsg.storeDomainMsgClass = StoreDomainMsg.classForName(strings))
                    : StoreDomainMsg.storeDomainMsgClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            XmlObjectAssembler.store(((StoreDomainMsg) message).getDescriptor(), out);
        }

        /**
         * Only the descriptor comes from the stream, matching what store writes, and the session
         * and id are supplied by the caller.
         */
        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            var descriptor = (DomainDescriptor) XmlObjectAssembler.restore(in);
            return new StoreDomainMsg(session, id, descriptor);
        }

        private static char[] decodeChars(String s) {
            char[] x = s.toCharArray();
            if (x.length == 1)
                x[0] ^= 50;
            return x;
        }

        private static String decodeString(char[] x) {
            char[] str = x;
            int len = str.length;
            for (int index = 0; len > index; index++) {
                str[index] = (char) (str[index] ^ ((index % 5 == 0)
                        ? 92
                        : (index % 5 == 1)
                        ? 72
                        : (index % 5 == 2)
                        ? 81
                        : (index % 5 == 3)
                        ? 117
                        : 50));
            }
            return new String(str).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(StoreDomainMsg storeDomainMsg);
    }
}
