/*
 * Defines a manager message that carries a single domain name, along with the assembler that moves
 * it through byte streams and the handler interface that receives it. The sending side calls
 * createOutgoing, which fires a GetIdRequest on the session for the id. The receiving side calls
 * Assembler.restore, which reads the domain name from the stream and combines it with the session
 * and id it was given. The name, parameter prefix and class name for lookup come from static
 * string tables decoded once at class initialisation.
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

public class GetDirectoryMonitorsMsg extends ManagerMsg {

    /**
     * The only field written by store; it is final, so every read returns the constructor's value.
     */
    private final String domainName;

    /**
     * The id comes from one GetIdRequest fired on the session per call.
     */
    public static GetDirectoryMonitorsMsg createOutgoing(Session session, String domainName) {
        return new GetDirectoryMonitorsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    /**
     * Used by both createOutgoing and restore, so the id is never requested here.
     */
    public GetDirectoryMonitorsMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * The second table entry; the same for every instance.
     */
    public String getName() {
        return encodedStrings[1];
    }

    /**
     * The first table entry followed by the id, so id 3 yields that entry then 3.
     */
    public String getParametersString() {
        return new StringBuffer().append(encodedStrings[0]).append(id).toString();
    }

    /**
     * Casts to GetDirectoryMonitorsMsg.Handler and calls handle with this message; any other
     * handler type makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetDirectoryMonitorsMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Changes only one-character strings, by XOR with a fixed value; all others pass through
     * unchanged.
     */
    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0xf);
        return chars;
    }

    // XOR-decodes an entry of the string table with a five-value key cycle
    private static String decodeChars(char chars[]) {
        int length = chars.length;
        
        for(int i = 0; i < length; i++) {
            // The key repeats every five characters because it is chosen from i % 5.
            chars[i] = (char)(chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 15 : 94 : 43 : 66 : 29));
            length = chars.length;
        }
        
        return (new String(chars)).intern();
    }

    private static String[] encodedStrings;

    static {
        // Filled once at class initialisation; getName and getParametersString index into this
        // table.
        encodedStrings = (new String[] {
            decodeChars(stringToChars("")), decodeChars(stringToChars(""))
        
        });
    }

    public static class Assembler
        implements ManagerMsgAssembler {

        public int getMessageType() {
            return 151;
        }

        public Class getMessageClass() {
            // Finds the class on the first call using the assembler's own table and stores it in a
            // static field for later calls.
            if(getDirectoryMonitorsMsgClass == null)
                getDirectoryMonitorsMsgClass = classForName(encodedStrings[1]);
            return getDirectoryMonitorsMsgClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream outputStream)
            throws IOException {
            // Any other ManagerMsg subtype makes this cast throw ClassCastException.
            GetDirectoryMonitorsMsg getDirectoryMonitorsMsg = (GetDirectoryMonitorsMsg)managerMsg;
            // restore reads with the same first table entry, so both sides must keep using that
            // entry.
            ByteBlock.writeEncodedString(getDirectoryMonitorsMsg.getDomainName(), encodedStrings[0], outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream)
            throws IOException {
            // Reads exactly the one string that store wrote; the id is supplied by the caller, not
            // the stream.
            String domainName = ByteBlock.readEncodedString(inputStream, encodedStrings[0]);
            return new GetDirectoryMonitorsMsg(session, id, domainName);
        }

        /**
         * Turns a failed lookup into an unchecked error: ClassNotFoundException is wrapped as the
         * cause of a NoClassDefFoundError, which the outer catch rethrows as it is.
         */
        static Class classForName(String s) {
            try {
                try {
                    return Class.forName(s);
                }
                catch(ClassNotFoundException classnotfoundexception) {
                    throw (new NoClassDefFoundError()).initCause(classnotfoundexception);
                }
            }
            catch(Throwable throwable) {
                throw rethrowUnchecked(throwable);
            }
        }

        // Rethrows any throwable as it is, without wrapping it
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // The RuntimeException return type exists only so callers can write throw before the
            // call.
            throw (T) thrown;
        }

        /**
         * These nested helpers shadow the outer ones and use their own XOR values.
         */
        private static char[] stringToChars(String s) {
            char chars[] = s.toCharArray();
            if(chars.length == 1)
                chars[0] = (char)(chars[0] ^ 'G');
            return chars;
        }

        // XOR-decodes an entry of the string table with a five-value key cycle
        private static String decodeChars(char chars[]) {
            int length = chars.length;

            for(int i = 0; i < length; i++) {
                chars[i] = (char)(chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 71 : 'S' : ',' : '_' : '"'));
                length = chars.length;
            }

            return (new String(chars)).intern();
        }

        private static String[] encodedStrings;
        static Class getDirectoryMonitorsMsgClass;

        static {
            encodedStrings = (new String[] {
                decodeChars(stringToChars("")), decodeChars(stringToChars(""))

            });
        }
    }

    public interface Handler extends EventHandler {

        void handle(GetDirectoryMonitorsMsg getDirectoryMonitorsMsg);
    }
}
