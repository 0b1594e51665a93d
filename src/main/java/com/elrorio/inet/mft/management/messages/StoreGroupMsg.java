/*
 * Carries a group together with the name of its domain as a manager message, and supplies an
 * Assembler that writes both to a stream and reads them back. The Assembler writes the domain name
 * with ByteBlock first and the group as an XML object second, and restore reads them in that same
 * order. A new outgoing message takes its id from a GetIdRequest, while a restored one keeps the
 * id its caller passes in. The resolved message class is cached in a static field shared with the
 * Assembler, and accept hands the message to a StoreGroupMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreGroupMsg extends ManagerMsg {

    private final String domainName;
    private final Group group;

    public static StoreGroupMsg createOutgoing(Session session, String domainName, Group group) {
        // The id request runs before the constructor, so a failure there means no message is
        // created.
        return new StoreGroupMsg(session, new GetIdRequest(session).fire().getId(), domainName, group);
    }

    public StoreGroupMsg(Session session, long id, String domainName, Group group) {
        super(session, id);
        // Both fields go through Assert.notNull, in the same way for messages created here and for
        // those rebuilt by restore.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(group);
        this.group = group;
    }

    public String getDomainName() {
        return domainName;
    }

    public Group getGroup() {
        return group;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The result is strings[1] followed by the decimal id, for example strings[1] then 7 for
        // id 7.
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    /**
     * The cast requires the handler to implement StoreGroupMsg.Handler; any other handler fails
     * with a ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StoreGroupMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Filled on the first call to the Assembler's getMessageClass, and read by later calls.
     */
    static Class storeGroupMsgClass;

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
                // A missing class is reported as a NoClassDefFoundError that keeps the
                // ClassNotFoundException as its cause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] decodeChars(String s) {
        char[] x = s.toCharArray();
        // Only a one-character array has its single char changed here; an empty or longer array is
        // returned as is.
        if (x.length == 1) x[0] ^= 26;
        return x;
    }

    private static String decodeString(char[] x) {
        char[] chars = x;
        int len = chars.length;
        for (int count = 0; len > count; count++) {
            // The XOR value cycles every five positions, so index 0 and index 5 both use 24 and
            // index 3 uses 74.
            chars[count] = (char) (((count % 5 == 0) ?
                    24 :
                    ((count % 5 == 1) ?
                            80 :
                            ((count % 5 == 2) ?
                                    47 :
                                    ((count % 5 == 3) ?
                                            74 :
                                            26)))) ^ chars[count]);
        }
        // The interned result is the same String instance as any equal interned string.
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException
    rethrow(Throwable x) throws T {
        // The generic cast is unchecked, so checked throwables pass through undeclared.
        throw (T) x;
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Decoded once when the Assembler class is initialised, and strings[1] is passed unchanged
         * to both the write and the read of the domain name.
         */
        private static final String[] strings = new String[2];
        static {
            strings[0] = decodeString(decodeChars(""));
            strings[1] = decodeString(decodeChars(""));
        }

        public int getMessageType() {
            return 52;
        }

        public Class getMessageClass() {
            // Looks the class up on the first call, stores it in StoreGroupMsg.storeGroupMsgClass,
            // and returns the cached value after that.
            return StoreGroupMsg.storeGroupMsgClass == null
                    ? (StoreGroupMsg.storeGroupMsgClass = StoreGroupMsg.classForName(strings[0]))
                    : StoreGroupMsg.storeGroupMsgClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            var storeGroupMsg = (StoreGroupMsg) message;
            // The domain name has to be written before the group, because restore reads the name
            // first and then parses the XML object from what remains.
            ByteBlock.writeEncodedString(storeGroupMsg.getDomainName(), strings[1], out);
            XmlObjectAssembler.store(storeGroupMsg.getGroup(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            var domainName = ByteBlock.readEncodedString(in, strings[1]);
            // The cast to Group fails with a ClassCastException if the stream holds some other
            // object.
            var group = (Group) XmlObjectAssembler.restore(in);
            return new StoreGroupMsg(session, id, domainName, group);
        }

        private static char[] decodeChars(String s) {
            char[] x = s.toCharArray();
            if (x.length == 1)
                x[0] ^= 72;
            return x;
        }

        private static String decodeString(char[] x) {
            char[] str = x;
            int len = str.length;
            for (int index = 0; len > index; index++) {
                str[index] = (char) (str[index] ^ ((index % 5 == 0)
                        ? 10
                        : (index % 5 == 1)
                        ? 82
                        : (index % 5 == 2)
                        ? 60
                        : (index % 5 == 3)
                        ? 18
                        : 72));
            }
            return new String(str).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(StoreGroupMsg storeGroupMsg);
    }
}
