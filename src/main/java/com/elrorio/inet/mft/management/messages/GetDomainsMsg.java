/*
 * Defines a manager message that carries only its session and id, and an Assembler that writes it
 * to a stream and rebuilds it from one. Outgoing messages get a fresh id from GetIdRequest through
 * createOutgoing, while incoming ones are rebuilt by Assembler.restore from an id the caller
 * already has. Either way, the message reaches listeners through accept, which hands it to a
 * Handler. The outer class and the Assembler each fill their own strings array once at class load
 * through a position-keyed XOR decode. The Assembler caches the message class in the outer static
 * messageClass.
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

public class GetDomainsMsg extends ManagerMsg {

    /**
     * Fires a GetIdRequest on the same session and uses the id it returns, so each call builds a
     * message whose id comes from that request.
     */
    public static GetDomainsMsg createOutgoing(Session session) {
        return new GetDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }


    public GetDomainsMsg(Session session, long messageId) {
        super(session, messageId);
    }

    public String getName() {
        return strings[0];
    }


    public String getParametersString() {
        // Appends the inherited id field to the second decoded string.
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    /**
     * Dispatch depends on the caller passing a GetDomainsMsg.Handler; any other EventHandler fails
     * the cast with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetDomainsMsg.Handler) eventHandler).handle(this);
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            // Rethrows a missing class as an Error with the ClassNotFoundException as its cause,
            // so getMessageClass need not declare a checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharBuffer(String string) {
        char[] cArray = string.toCharArray();
        // Only a one-character input gets this extra XOR before decode runs; inputs of any other
        // length pass through unchanged.
        if (cArray.length == 1) {
            cArray[0] ^= 0x2b;
        }
        return cArray;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] cArray) {
        // The key cycles every five characters, so index 5 reuses the key of index 0. The array is
        // changed in place, and interning lets equal decoded strings share one instance.
        for (int i = 0; i < cArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 43;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        return new String(cArray).intern();
    }

    static Class messageClass;
    private static final String[] strings;

    static {
        // Runs once at class initialization, so strings is filled before any instance method or
        // the Assembler reads it.
        String elements[] = new String[2];
        elements[0] = decode(toCharBuffer(""));
        elements[1] = decode(toCharBuffer(""));
        strings = elements;
    }

    public static class Assembler implements ManagerMsgAssembler {
        @Override
        public int getMessageType() {
            // A fixed type number for this message kind; each message class in this package
            // returns its own value.
            return 30;
        }

        @Override
        public Class getMessageClass() {
            // The first call loads the class by name and stores it in the outer static field;
            // later calls return the cached Class.
            if (GetDomainsMsg.messageClass == null) {
                GetDomainsMsg.messageClass = GetDomainsMsg.loadClass(strings[1]);
                return GetDomainsMsg.messageClass;
            }
            return GetDomainsMsg.messageClass;
        }

        @Override
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            // Writes nothing to the stream. It only checks that the message's runtime class equals
            // the loaded message class, using the Assembler's own strings[0] as the assertion
            // text.
            Assert.areEqual(this.getMessageClass(), managerMsg.getClass(), strings[0]);
        }

        @Override
        public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
            // Reads nothing from the stream, which matches store writing nothing; the message is
            // rebuilt from the session and id alone.
            return new GetDomainsMsg(session, messageId);
        }

        private static char[] toCharBuffer(String string) {
            char[] cArray = string.toCharArray();
            if (cArray.length == 1) {
                cArray[0] ^= 0x73;
            }
            return cArray;
        }

        // XORs each character with a key chosen by its position
        private static String decode(char[] cArray) {
            for (int i = 0; i < cArray.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 105;
                        break;
                    case 1:
                        key = 12;
                        break;
                    case 2:
                        key = 26;
                        break;
                    case 3:
                        key = 26;
                        break;
                    default:
                        key = 115;
                        break;
                }
                cArray[i] = (char) (cArray[i] ^ key);
            }
            return new String(cArray).intern();
        }

        /**
         * Shadows the outer strings, so every strings reference inside Assembler uses this array,
         * decoded by the Assembler's own decode and toCharBuffer.
         */
        private static final String[] strings = {decode(toCharBuffer("")), decode(toCharBuffer(""))};
    }

    public interface Handler extends EventHandler {

        void handle(GetDomainsMsg getDomainsMsg);
    }
}
