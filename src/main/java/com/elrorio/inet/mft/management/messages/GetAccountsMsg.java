/*
 * Defines a manager message that carries one domain name, the assembler that writes it to and
 * reads it from a stream, and the handler interface that receives it. createOutgoing asks the
 * session for a fresh id through a GetIdRequest. Assembler.restore rebuilds a message from the id
 * it is given and the domain name read from the stream. The name, parameter prefix and lookup
 * class name come from static string tables that are built once at class initialisation.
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

public class GetAccountsMsg extends ManagerMsg {

    /**
     * Final and set only by the constructor; store writes it and restore reads it back, so it is
     * the whole payload besides the id.
     */
    private final String domainName;

    /**
     * Each call fires one GetIdRequest on the session to obtain the id before the message is
     * built.
     */
    public static GetAccountsMsg createOutgoing(Session session, String domainName) {
        return new GetAccountsMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    /**
     * Shared by createOutgoing and Assembler.restore, so an incoming message keeps the id it
     * arrived with.
     */
    public GetAccountsMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return encodedStrings[1];
    }

    /**
     * Appends the id to the first table entry; id 42 yields that entry followed by the characters
     * 42.
     */
    public String getParametersString() {
        return new StringBuffer().append(encodedStrings[0]).append(id).toString();
    }

    /**
     * Dispatches to GetAccountsMsg.Handler.handle; a handler that does not implement that
     * interface makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetAccountsMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Only a one-character string is altered here, by XOR with a fixed value; longer strings pass
     * through unchanged as char arrays.
     */
    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x64);
        return chars;
    }

    // XOR-decodes an entry of the string table with a five-value key cycle
    private static String decodeChars(char chars[]) {
        int length = chars.length;
        
        for(int i = 0; i < length; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 100 : 12 : 98 : 66 : 105));
            length = chars.length;
        }
        
        // Interning returns the canonical instance, so equal decoded strings are the same object.
        return (new String(chars)).intern();
    }

    private static String[] encodedStrings;

    static {
        encodedStrings = (new String[] {
            decodeChars(stringToChars("")), decodeChars(stringToChars(""))
        
        });
    }

    public static class Assembler
        implements ManagerMsgAssembler {

        public int getMessageType() {
            return 40;
        }

        /**
         * Resolves the class from this assembler's own table on the first call and caches it in a
         * static field for later calls.
         */
        public Class getMessageClass() {
            if(getAccountsMsgClass == null)
                getAccountsMsgClass = classForName(encodedStrings[1]);
            return getAccountsMsgClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream outputStream)
            throws IOException {
            GetAccountsMsg getAccountsMsg = (GetAccountsMsg)managerMsg;
            // restore reads the domain name with the same table entry, so a change to the entry
            // here must be mirrored there.
            ByteBlock.writeEncodedString(getAccountsMsg.getDomainName(), encodedStrings[0], outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream)
            throws IOException {
            String domainName = ByteBlock.readEncodedString(inputStream, encodedStrings[0]);
            return new GetAccountsMsg(session, id, domainName);
        }

        /**
         * ClassNotFoundException becomes a NoClassDefFoundError with the original as its cause;
         * the outer catch then rethrows that error, or any other throwable, unchanged.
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
            // The RuntimeException return type only lets callers put throw before the call; the
            // method itself never returns normally.
            throw (T) thrown;
        }

        /**
         * The nested class shadows the outer stringToChars, decodeChars and encodedStrings, so its
         * table and XOR values are separate from the outer ones.
         */
        private static char[] stringToChars(String s) {
            char chars[] = s.toCharArray();
            if(chars.length == 1)
                chars[0] = (char)(chars[0] ^ 'g');
            return chars;
        }

        // XOR-decodes an entry of the string table with a five-value key cycle
        private static String decodeChars(char chars[]) {
            int length = chars.length;

            for(int i = 0; i < length; i++) {
                chars[i] = (char)(chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 103 : 'z' : 'o' : '$' : 'U'));
                length = chars.length;
            }

            return (new String(chars)).intern();
        }

        private static String[] encodedStrings;
        static Class getAccountsMsgClass;

        static {
            encodedStrings = (new String[] {
                decodeChars(stringToChars("")), decodeChars(stringToChars(""))

            });
        }
    }

    public interface Handler extends EventHandler {

        void handle(GetAccountsMsg getAccountsMsg);
    }
}
