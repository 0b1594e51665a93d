/*
 * Describes a management message with no body beyond its session and id, plus the Assembler that
 * moves it across a stream. Senders call createOutgoing, which takes a fresh id from GetIdRequest.
 * Receivers get one from Assembler.restore, which reads nothing. accept passes the message to a
 * GetFailoverServiceConfigurationMsg.Handler. The outer class and the Assembler each fill a
 * private strings array once during class initialization by XOR-decoding literals with
 * five-position key cycles. The Assembler resolves the message class by name on first use and
 * keeps it in the shared static messageClass.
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

public class GetFailoverServiceConfigurationMsg extends ManagerMsg {

    public static GetFailoverServiceConfigurationMsg createOutgoing(Session session) {
        // The id comes from a GetIdRequest fired on the given session, not from a caller-supplied
        // value.
        return new GetFailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }


    public GetFailoverServiceConfigurationMsg(Session session, long messageId) {
        super(session, messageId);
    }

    public String getName() {
        // The outer strings[0] serves as the name, and strings[1] prefixes the parameters.
        return strings[0];
    }


    public String getParametersString() {
        // Concatenates strings[1] with the inherited id field.
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    /**
     * Works only if the given handler is a GetFailoverServiceConfigurationMsg.Handler; otherwise
     * the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetFailoverServiceConfigurationMsg.Handler) eventHandler).handle(this);
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as NoClassDefFoundError, carrying the
            // ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharBuffer(String string) {
        char[] cArray = string.toCharArray();
        // A single-character string is XORed here once before decode processes it; longer or empty
        // strings are left as they are.
        if (cArray.length == 1) {
            cArray[0] ^= 0x67;
        }
        return cArray;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] cArray) {
        // Each character index picks one of five keys by i % 5, and the character is XORed in
        // place. Interning the result lets identical strings share one instance.
        for (int i = 0; i < cArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 103;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        return new String(cArray).intern();
    }

    static Class messageClass;
    private static final String[] strings;

    static {
        // Executed once when the class initializes, so strings is ready before getName,
        // getParametersString or the Assembler use it.
        String elements[] = new String[2];
        elements[0] = decode(toCharBuffer(""));
        elements[1] = decode(toCharBuffer(""));
        strings = elements;
    }

    public static class Assembler implements ManagerMsgAssembler {
        @Override
        public int getMessageType() {
            // Constant type number this Assembler reports; it differs from the values returned by
            // the other message classes here.
            return 26;
        }

        @Override
        public Class getMessageClass() {
            // Unlike the sibling message classes, this one loads by the Assembler's strings[0].
            // The result is cached in the outer static field, so only the first call does a
            // lookup.
            if (GetFailoverServiceConfigurationMsg.messageClass == null) {
                GetFailoverServiceConfigurationMsg.messageClass = GetFailoverServiceConfigurationMsg.loadClass(strings[0]);
                return GetFailoverServiceConfigurationMsg.messageClass;
            }
            return GetFailoverServiceConfigurationMsg.messageClass;
        }

        @Override
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            // No bytes are written. The only effect is an assertion that the message's class
            // matches the loaded class, with strings[1] as its text.
            Assert.areEqual(this.getMessageClass(), managerMsg.getClass(), strings[1]);
        }

        @Override
        public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
            // Nothing is read from the stream, consistent with store writing nothing.
            return new GetFailoverServiceConfigurationMsg(session, messageId);
        }

        private static char[] toCharBuffer(String string) {
            char[] cArray = string.toCharArray();
            if (cArray.length == 1) {
                cArray[0] ^= 0x10;
            }
            return cArray;
        }

        // XORs each character with a key chosen by its position
        private static String decode(char[] cArray) {
            for (int i = 0; i < cArray.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 121;
                        break;
                    case 2:
                        key = 7;
                        break;
                    case 3:
                        key = 40;
                        break;
                    default:
                        key = 16;
                        break;
                }
                cArray[i] = (char) (cArray[i] ^ key);
            }
            return new String(cArray).intern();
        }

        /**
         * Shadows the outer strings field, so the strings[0] and strings[1] used in this Assembler
         * come from here.
         */
        private static final String[] strings = {decode(toCharBuffer("")), decode(toCharBuffer(""))};
    }

    public interface Handler extends EventHandler {

        /**
         * Invoked from accept with the message being dispatched.
         */
        void handle(GetFailoverServiceConfigurationMsg getFailoverServiceConfigurationMsg);
    }
}
