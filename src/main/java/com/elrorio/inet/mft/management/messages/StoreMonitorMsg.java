/*
 * Carries a directory monitor and the name of its domain as a manager message, with an Assembler
 * that writes them to a stream and rebuilds the message from it. The Assembler writes the domain
 * name through ByteBlock and then the monitor through XmlObjectAssembler, and restore must read
 * them in that same order for the stream to line up. Outgoing messages draw a fresh id from a
 * GetIdRequest, and restored ones take the id that restore is given. The message class is resolved
 * lazily into a static field that the message and its Assembler share, and accept dispatches to a
 * StoreMonitorMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreMonitorMsg extends ManagerMsg {

    private final String domainName;
    private final DirectoryMonitor monitor;

    public static StoreMonitorMsg createOutgoing(Session session, String domainName, DirectoryMonitor monitor) {
        // The id is fetched from the session with a GetIdRequest before the message exists, so
        // each outgoing message is built with its final id.
        return new StoreMonitorMsg(session, new GetIdRequest(session).fire().getId(), domainName, monitor);
    }

    public StoreMonitorMsg(Session session, long id, String domainName, DirectoryMonitor monitor) {
        super(session, id);
        // The constructor checks both arguments with Assert.notNull, both for messages created
        // here and for those rebuilt by restore.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public String getDomainName() {
        return domainName;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Joins strings[0] and the id with nothing in between, so id 12 gives strings[0] directly
        // followed by 12.
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * Dispatch depends on the handler implementing StoreMonitorMsg.Handler; otherwise the cast
     * throws a ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StoreMonitorMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Null until the Assembler's getMessageClass resolves the class and stores it here.
     */
    static Class storeMonitorMsgClass;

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
                // The NoClassDefFoundError keeps the ClassNotFoundException as its cause, and
                // rethrow then lets it escape even though classForName declares nothing.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] decodeChars(String s) {
        char[] x = s.toCharArray();
        // Changes the char only when the array has exactly one element; any other length is left
        // untouched.
        if (x.length == 1) x[0] ^= 97;
        return x;
    }

    private static String decodeString(char[] x) {
        char[] chars = x;
        int len = chars.length;
        for (int count = 0; len > count; count++) {
            // Each position is XORed with a value chosen by index modulo 5, so index 4 uses 97 and
            // index 6 uses 83.
            chars[count] = (char) (((count % 5 == 0) ?
                    54 :
                    ((count % 5 == 1) ?
                            83 :
                            ((count % 5 == 2) ?
                                    48 :
                                    ((count % 5 == 3) ?
                                            105 :
                                            97)))) ^ chars[count]);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException
    rethrow(Throwable x) throws T {
        // Because T is erased, this cast does no check at run time and the throwable propagates as
        // it is.
        throw (T) x;
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * Filled once by the static block, and strings[0] is used as the second argument on both
         * the write and the read of the domain name.
         */
        private static final String[] strings = new String[2];
        static {
            strings[0] = decodeString(decodeChars(""));
            strings[1] = decodeString(decodeChars(""));
        }

        public int getMessageType() {
            return 140;
        }

        public Class getMessageClass() {
            // Resolves through StoreMonitorMsg.classForName only while the cached field is null,
            // then returns the stored class.
            return StoreMonitorMsg.storeMonitorMsgClass == null
                    ? (StoreMonitorMsg.storeMonitorMsgClass = StoreMonitorMsg.classForName(strings[1]))
                    : StoreMonitorMsg.storeMonitorMsgClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            var storeMonitorMsg = (StoreMonitorMsg) message;
            // Writing order matters: the domain name goes first and the monitor second, matching
            // the reads in restore.
            ByteBlock.writeEncodedString(storeMonitorMsg.getDomainName(), strings[0], out);
            XmlObjectAssembler.store(storeMonitorMsg.getMonitor(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            var domainName = ByteBlock.readEncodedString(in, strings[0]);
            // Whatever object the XML decodes to is cast to DirectoryMonitor, so an object of
            // another type throws a ClassCastException here.
            var monitor = (DirectoryMonitor) XmlObjectAssembler.restore(in);
            return new StoreMonitorMsg(session, id, domainName, monitor);
        }

        private static char[] decodeChars(String s) {
            char[] x = s.toCharArray();
            if (x.length == 1)
                x[0] ^= 22;
            return x;
        }

        private static String decodeString(char[] x) {
            char[] str = x;
            int len = str.length;
            for (int index = 0; len > index; index++) {
                str[index] = (char) (str[index] ^ ((index % 5 == 0)
                        ? 85
                        : (index % 5 == 1)
                        ? 35
                        : (index % 5 == 2)
                        ? 108
                        : (index % 5 == 3)
                        ? 53
                        : 22));
            }
            return new String(str).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(StoreMonitorMsg storeMonitorMsg);
    }
}
