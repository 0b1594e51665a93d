/*
 * Represents a request to delete a named report in a named domain as an immutable message with an
 * id. The class serializes the message through its nested Assembler under type code 103. Outgoing
 * instances take a fresh id from a GetIdRequest on the session. Restored instances reuse the id
 * passed to Assembler.restore. Delivery goes through accept to a Handler. The message class is
 * looked up by name once and cached in a static field that the Assembler shares with the outer
 * class.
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

public class DeleteReportMsg extends ManagerMsg {

    /**
     * The id is obtained by firing a GetIdRequest before construction; names are validated by the
     * constructor, not here.
     */
    public static DeleteReportMsg createOutgoing(Session session, String domainName, String reportName) {
        return new DeleteReportMsg(
                session, new GetIdRequest(session).fire().getId(), domainName, reportName);
    }

    private final String domainName;
    private final String reportName;
    /**
     * Null until the first Assembler.getMessageClass call, which fills it; the field is
     * package-visible for that reason.
     */
    static Class deleteReportMsgClass;
    /**
     * Built once when the class loads. Index 0 is the message name, and indexes 3, 2 and 1 are the
     * labels in front of the id, domain and report in getParametersString.
     */
    private static final String[] strings = {decodeString(toKeyedChars("")),
            decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};

    public DeleteReportMsg(Session session, long id, String domainName, String reportName) {
        super(session, id);
        // A null domain or report name is rejected here, whether it comes from createOutgoing or
        // from Assembler.restore.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getReportName() {
        return reportName;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Joins label, id, label, domain, label, report; the descending index order 3, 2, 1 places
        // each label before its value.
        return new StringBuffer()
                .append(strings[3]
                ).append(id).append(strings[2]
                ).append(domainName).append(strings[1]
                ).append(reportName).toString();
    }

    /**
     * The handler must implement DeleteReportMsg.Handler; any other EventHandler makes the cast
     * fail with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DeleteReportMsg.Handler) handler).handle(this);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked lookup failure becomes an unchecked Error with the original exception
            // kept as cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();

        // Only a single-character input is XORed with this key; for longer inputs decodeString
        // alone transforms the chars.
        final int KEY = 0x59;
        if (chars.length == 1) {
            chars[0] ^= (char) KEY;
        }

        return chars;
    }

    private static String decodeString(final char[] bs) {
        int i = 0;
        // XORs each char in place with a key picked by i % 5; a four-char array uses only the
        // first four keys, and the default slot first applies at index 4. Interning makes equal
        // results share one instance.
        for (int n = bs.length; i < n; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 0x52;
                    break;
                case 1:
                    xor = 0x2b;
                    break;
                case 2:
                    xor = 0x45;
                    break;
                case 3:
                    xor = 0x6c;
                    break;
                default:
                    xor = 0x59;
                    break;
            }
            bs[i] ^= (char) xor;
        }
        return new String(bs).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Index 0 names the message class for getMessageClass, and index 1 is the encoding passed
         * to ByteBlock for both strings.
         */
        private static final String[] strings = {decodeString(toKeyedChars("")),
                decodeString(toKeyedChars(""))};

        public static final int MESSAGE_TYPE = 103;

        public int getMessageType() {
            return MESSAGE_TYPE;
        }
        public Class getMessageClass() {
            // Resolves the class lazily on first use; every later call returns the same cached
            // Class.
            return DeleteReportMsg.deleteReportMsgClass == null
                    ? (DeleteReportMsg.deleteReportMsgClass = DeleteReportMsg.classForName(strings[0]))
                    : DeleteReportMsg.deleteReportMsgClass;
        }

        public void store(ManagerMsg message, OutputStream out) throws IOException {
            DeleteReportMsg deleteMsg = (DeleteReportMsg) message;
            // Writes the domain first and the report second; restore depends on that order, and
            // the id travels outside this body.
            ByteBlock.writeEncodedString(deleteMsg.getDomainName(), strings[1], out);
            ByteBlock.writeEncodedString(deleteMsg.getReportName(), strings[1], out);
        }

        /**
         * The caller supplies the id. Both names are read back in store's order, and a null read
         * is then refused by the constructor.
         */
        public ManagerMsg restore(Session session, long id, InputStream in)
                throws IOException {
            String domainName = ByteBlock.readEncodedString(in, strings[1]);
            String reportName = ByteBlock.readEncodedString(in, strings[1]);

            return new DeleteReportMsg(session, id, domainName, reportName);
        }

        private static char[] toKeyedChars(String s) {
            char[] chars = s.toCharArray();

            // Equal to this decodeString's default-slot key, as in the outer helpers.
            final int KEY = 0x4f /* O */ ;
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
                        xor = 0x1e;
                        break;
                    case 1:
                        xor = 0xb;
                        break;
                    case 2:
                        xor = 0x1f ;
                        break;
                    case 3:
                        xor = 0x57 /* W */ ;
                        break;
                    default:
                        xor = 0x4f /* O */ ;
                        break;
                }
                bs[i] ^= (char) xor;
            }
            return new String(bs).intern();
        }
    }

    /**
     * Receivers implement this interface to get the message from accept.
     */
    public interface Handler extends EventHandler {

        void handle(DeleteReportMsg deleteReportMsg);
    }
}
