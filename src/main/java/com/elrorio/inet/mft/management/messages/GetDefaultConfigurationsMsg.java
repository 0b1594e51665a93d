/*
 * Defines a manager message that holds only an id, together with its stream assembler and the
 * handler interface that consumes it. Outgoing instances take their id from a GetIdRequest fired
 * on the session. Incoming ones are recreated by Assembler.restore from the id alone, because
 * store puts nothing on the stream. Static string tables, decoded once when each class loads,
 * supply the name, the parameter prefix and the class name the assembler looks up.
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

public class GetDefaultConfigurationsMsg extends ManagerMsg {

    /**
     * One GetIdRequest is fired for every message created this way.
     */
    public static GetDefaultConfigurationsMsg createOutgoing(Session session) {
        return new GetDefaultConfigurationsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetDefaultConfigurationsMsg(Session session, long id) {
        super(session, id);
    }

    /**
     * The name is the second entry, while getParametersString uses the first.
     */
    public String getName() {
        return encodedStrings[1];
    }

    /**
     * The first table entry with the id appended; id 7 gives that entry followed by 7.
     */
    public String getParametersString() {
        return new StringBuffer().append(encodedStrings[0]).append(id).toString();
    }

    /**
     * Double dispatch: the handler must implement GetDefaultConfigurationsMsg.Handler, or the cast
     * fails with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetDefaultConfigurationsMsg.Handler) eventHandler).handle(this);
    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 3);
        return chars;
    }

    // XOR-decodes an entry of the string table with a five-value key cycle
    private static String decodeChars(char chars[]) {
        int length = chars.length;
        
        for(int i = 0; i < length; i++) {
            // Key selection cycles on i % 5, so for example indexes 2 and 7 use the same key.
            chars[i] = (char)(chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 3 : 86 : 95 : 101 : 32));
            length = chars.length;
        }
        
        // Interned, so identical decoded strings share one instance.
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
            return 21;
        }

        public Class getMessageClass() {
            // The class is looked up from the assembler's own table the first time and kept in a
            // static field afterwards.
            if(getDefaultConfigurationsMsgClass == null)
                getDefaultConfigurationsMsgClass = classForName(encodedStrings[1]);
            return getDefaultConfigurationsMsgClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream outputStream)
            throws IOException {
            // Only asserts that the message's class matches the looked-up class, passing the first
            // table entry as the message; nothing is written to outputStream.
            Assert.areEqual(getMessageClass(), managerMsg.getClass(), encodedStrings[0]);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream)
            throws IOException {
            // The stream is left untouched to match store, which wrote nothing.
            return new GetDefaultConfigurationsMsg(session, id);
        }

        /**
         * A missing class surfaces as a NoClassDefFoundError carrying the ClassNotFoundException
         * as its cause, and the outer catch passes it on unchanged.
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
            // Returning RuntimeException lets the call sit after throw; control never comes back
            // from here.
            throw (T) thrown;
        }

        private static char[] stringToChars(String s) {
            char chars[] = s.toCharArray();
            if(chars.length == 1)
                chars[0] = (char)(chars[0] ^ 0x34);
            return chars;
        }

        // XOR-decodes an entry of the string table with a five-value key cycle
        private static String decodeChars(char chars[]) {
            int length = chars.length;

            for(int i = 0; i < length; i++) {
                chars[i] = (char)(chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 52 : 14 : 84 : 68 : 28));
                length = chars.length;
            }

            return (new String(chars)).intern();
        }

        /**
         * The Assembler's own table, distinct from the outer class's field of the same name.
         */
        private static String[] encodedStrings;
        static Class getDefaultConfigurationsMsgClass;

        static {
            encodedStrings = (new String[] {
                decodeChars(stringToChars("")), decodeChars(stringToChars(""))

            });
        }
    }

    public interface Handler extends EventHandler {

        void handle(GetDefaultConfigurationsMsg getDefaultConfigurationsMsg);
    }
}
