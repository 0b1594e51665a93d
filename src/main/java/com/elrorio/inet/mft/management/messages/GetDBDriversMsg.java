/*
 * Defines a manager message with no payload beyond its id, the assembler that serialises it and
 * the handler interface that receives it. createOutgoing obtains the id from a GetIdRequest fired
 * on the session. Assembler.restore builds the message straight from the id it is given without
 * reading the stream, and store writes nothing. The name, parameter prefix and lookup class name
 * come from static string tables that are filled once when each class initialises.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDBDriversMsg extends ManagerMsg {

    /**
     * Fires one GetIdRequest per call, so the id is fixed before the constructor runs.
     */
    public static GetDBDriversMsg createOutgoing(Session session) {
        return new GetDBDriversMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetDBDriversMsg(Session session, long id) {
        super(session, id);
    }

    /**
     * Unlike the parameters string, the name uses the first table entry.
     */
    public String getName() {
        return encodedStrings[0];
    }

    /**
     * Produces the second table entry followed by the id, for example that entry then 42 for id
     * 42.
     */
    public String getParametersString() {
        return new StringBuffer().append(encodedStrings[1]).append(id).toString();
    }

    /**
     * A handler passed here must implement GetDBDriversMsg.Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetDBDriversMsg.Handler) eventHandler).handle(this);
    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x68);
        return chars;
    }

    // XOR-decodes an entry of the string table with a five-value key cycle
    private static String decodeChars(char chars[]) {
        int length = chars.length;
        
        for(int i = 0; i < length; i++) {
            // The key depends on i % 5, so positions 0, 5, 10 and so on share one key.
            chars[i] = (char)(chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 104 : 94 : 3 : 121 : 36));
            length = chars.length;
        }
        
        return (new String(chars)).intern();
    }

    private static String[] encodedStrings;

    static {
        // Built once during class initialisation; each entry goes through stringToChars and then
        // decodeChars.
        encodedStrings = (new String[] {
            decodeChars(stringToChars("")), decodeChars(stringToChars(""))
        
        });
    }

    public static class Assembler
        implements ManagerMsgAssembler {

        public int getMessageType() {
            return 18;
        }

        /**
         * Caches the looked-up class in a static field, so only the first call pays for
         * Class.forName.
         */
        public Class getMessageClass() {
            if(getDBDriversMsgClass == null)
                getDBDriversMsgClass = classForName(encodedStrings[1]);
            return getDBDriversMsgClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream outputStream)
            throws IOException {
            // Writes no bytes; the only work is checking that the message's class matches
            // getMessageClass, with the first table entry as the assertion's message argument.
            Assert.areEqual(getMessageClass(), managerMsg.getClass(), encodedStrings[0]);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream)
            throws IOException {
            // Nothing is read because store wrote nothing; the id comes from the caller.
            return new GetDBDriversMsg(session, id);
        }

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
                // Rethrows whatever the inner catch produced, including the NoClassDefFoundError,
                // without wrapping.
                throw rethrowUnchecked(throwable);
            }
        }

        // Rethrows any throwable as it is, without wrapping it
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private static char[] stringToChars(String s) {
            char chars[] = s.toCharArray();
            // Single-character input gets an extra XOR before decodeChars; longer strings are
            // changed only there.
            if(chars.length == 1)
                chars[0] = (char)(chars[0] ^ 0x1a);
            return chars;
        }

        // XOR-decodes an entry of the string table with a five-value key cycle
        private static String decodeChars(char chars[]) {
            int length = chars.length;

            for(int i = 0; i < length; i++) {
                chars[i] = (char)(chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 26 : 31 : 83 : 11 : 53));
                length = chars.length;
            }

            return (new String(chars)).intern();
        }

        private static String[] encodedStrings;
        static Class getDBDriversMsgClass;

        static {
            encodedStrings = (new String[] {
                decodeChars(stringToChars("")), decodeChars(stringToChars(""))

            });
        }
    }

    public interface Handler extends EventHandler {

        void handle(GetDBDriversMsg getDBDriversMsg);
    }
}
