/*
 * Packs a report and the name of its domain into a manager message, and an Assembler turns such
 * messages into stream bytes and back. On the stream the domain name comes first, written with
 * ByteBlock, followed by the report as an XML object, and restore consumes the stream in that same
 * sequence. createOutgoing obtains the id from a GetIdRequest, and restore keeps the id its caller
 * provides; both then use the same constructor. The message class is cached in a static field
 * shared with the Assembler, and accept hands the message to a StoreReportMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreReportMsg extends ManagerMsg {

    private final String domainName;
    private final Report report;

    public static StoreReportMsg createOutgoing(Session session, String domainName, Report report) {
        // The id comes from a GetIdRequest fired on the same session, and is fixed before the
        // report and domain name are stored.
        return new StoreReportMsg(session, new GetIdRequest(session).fire().getId(), domainName, report);
    }

    public StoreReportMsg(Session session, long id, String domainName, Report report) {
        super(session, id);
        // Each argument passes through Assert.notNull, for messages from createOutgoing as well as
        // those built by restore.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(report);
        this.report = report;
    }

    public String getDomainName() {
        return domainName;
    }

    public Report getReport() {
        return report;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The id follows strings[0] directly, so id 3 ends the result with the single digit 3.
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * Throws a ClassCastException when the handler does not implement StoreReportMsg.Handler.
     */
    protected void accept(EventHandler eventHandler) {
        ((StoreReportMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Written by the Assembler's getMessageClass on its first call, and read on every later call.
     */
    static Class storeReportMsgClass;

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
                // Turns a missing class into a NoClassDefFoundError with the
                // ClassNotFoundException as its cause, which rethrow passes on without a throws
                // clause.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] decodeChars(String s) {
        char[] x = s.toCharArray();
        // Arrays of any length other than one are returned without change.
        if (x.length == 1) x[0] ^= 22;
        return x;
    }

    private static String decodeString(char[] x) {
        char[] chars = x;
        int len = chars.length;
        for (int count = 0; len > count; count++) {
            // The key cycles with a period of five, so index 1 and index 6 both use 44, and index
            // 2 uses 10.
            chars[count] = (char) (((count % 5 == 0) ?
                    43 :
                    ((count % 5 == 1) ?
                            44 :
                            ((count % 5 == 2) ?
                                    10 :
                                    ((count % 5 == 3) ?
                                            44 :
                                            22)))) ^ chars[count]);
        }
        // The result is interned, so it is the same instance as any equal interned string.
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException
    rethrow(Throwable x) throws T {
        // The unchecked cast to T lets any throwable escape undeclared, and callers write throw
        // rethrow(x) to satisfy the compiler.
        throw (T) x;
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Set up when the Assembler class is initialised; strings[0] is handed to both
         * writeEncodedString and readEncodedString, so the two sides agree.
         */
        private static final String[] strings = new String[2];
        static {
            strings[0] = decodeString(decodeChars(""));
            strings[1] = decodeString(decodeChars(""));
        }

        public int getMessageType() {
            return 102;
        }

        public Class getMessageClass() {
            // The lookup by name runs only while StoreReportMsg.storeReportMsgClass is null; later
            // calls return the cached class.
            return StoreReportMsg.storeReportMsgClass == null
                    ? (StoreReportMsg.storeReportMsgClass = StoreReportMsg.classForName(strings[1]))
                    : StoreReportMsg.storeReportMsgClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            // This local variable has the same name as the class, so below it the name
            // StoreReportMsg refers to the message, not the type.
            var StoreReportMsg = (StoreReportMsg) message;
            // The name is written before the report because restore reads the name first and then
            // hands the rest of the stream to XmlObjectAssembler.
            ByteBlock.writeEncodedString(StoreReportMsg.getDomainName(), strings[0], out);
            XmlObjectAssembler.store(StoreReportMsg.getReport(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            var domainName = ByteBlock.readEncodedString(in, strings[0]);
            // If the XML holds an object other than a Report, the cast throws a ClassCastException
            // before any message is built.
            var report = (Report) XmlObjectAssembler.restore(in);
            return new StoreReportMsg(session, id, domainName, report);
        }

        private static char[] decodeChars(String s) {
            char[] x = s.toCharArray();
            if (x.length == 1)
                x[0] ^= 33;
            return x;
        }

        private static String decodeString(char[] x) {
            char[] str = x;
            int len = str.length;
            for (int index = 0; len > index; index++) {
                str[index] = (char) (str[index] ^ ((index % 5 == 0)
                        ? 13
                        : (index % 5 == 1)
                        ? 53
                        : (index % 5 == 2)
                        ? 112
                        : (index % 5 == 3)
                        ? 75
                        : 33));
            }
            return new String(str).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(StoreReportMsg storeReportMsg);
    }
}
