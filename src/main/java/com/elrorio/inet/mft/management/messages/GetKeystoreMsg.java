/*
 * Defines a manager message that adds no fields beyond the id it passes to ManagerMsg, along with
 * its Assembler and Handler. createOutgoing takes a fresh id from a GetIdRequest. On store the
 * Assembler writes no payload, and on restore it rebuilds the message from the id alone. accept
 * hands the message to a Handler. The Assembler resolves the message class by name through
 * loadClass and caches it in the outer keystoreMsgClass field. The name, parameter text, class
 * name and assertion message come from static arrays that are built when each class loads, by
 * running xorChars and then decodeString.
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

public class GetKeystoreMsg extends ManagerMsg {

    //region Fields
    static Class keystoreMsgClass;
    /**
     * Built once at class load; index 1 is what getName returns and index 0 is the prefix of
     * getParametersString.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
    //endregion

    public static GetKeystoreMsg createOutgoing(Session session) {
        // Fires a GetIdRequest on the same session and uses the id it returns, so each outgoing
        // message costs one id request.
        return new GetKeystoreMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetKeystoreMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The numeric id is appended after the prefix by string concatenation.
        return strings[0] + id;
    }

    /**
     * The handler must implement GetKeystoreMsg.Handler; any other type makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetKeystoreMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the original as
     * its cause, so getMessageClass can call this inside an expression.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding the obfuscated string literals
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character array gets this extra XOR; arrays of any other length come back
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= '.';
        }
        return chars;
    }

    // Second step: XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            // The key depends on position modulo 5: index 6 gives 6 % 5 = 1 and is XORed with 38.
            // XOR is its own inverse, so running the same keys twice restores the input.
            switch(i % 5) {
                case 0:
                    chars[i] ^= 30;
                    continue;
                case 1:
                    chars[i] ^= 38;
                    continue;
                case 2:
                    chars[i] ^= 2;
                    continue;
                case 3:
                    chars[i] ^= 78;
                    continue;
                default:
                    chars[i] ^= 46;
            }
        }

        // intern returns the pooled instance for equal text.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        //region Fields
        private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
        //endregion

        public int getMessageType() {
            // Type code this assembler reports; the sibling assemblers in this package report 16,
            // 70 and 7.
            return 13;
        }

        public Class getMessageClass() {
            // Lazily loads the class named by strings[1] and stores it in the outer static field,
            // so later calls skip Class.forName.
            return GetKeystoreMsg.keystoreMsgClass == null ? (GetKeystoreMsg.keystoreMsgClass = GetKeystoreMsg.loadClass(strings[1])) : GetKeystoreMsg.keystoreMsgClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            // Writes nothing; it only checks that the message's runtime class is exactly the
            // loaded class, using strings[0] as the assertion message.
            Assert.areEqual(this.getMessageClass(), managerMsg.getClass(), strings[0]);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            // Reads nothing from the stream, matching store, which writes nothing.
            return new GetKeystoreMsg(session, id);
        }

        // First step of decoding the obfuscated string literals
        private static char[] xorChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length == 1) {
                // Same scheme as the outer class but with its own constants, so the nested strings
                // array is built with different keys.
                chars[0] ^= '7';
            }
            return chars;
        }

        // Second step: XOR each character with a key cycling over five values
        private static String decodeString(char[] chars) {
            int i = 0;
            for (int len = chars.length; i < len; i++) {
                switch(i % 5) {
                    case 0:
                        chars[i] ^= 82;
                        continue;
                    case 1:
                        chars[i] ^= 78;
                        continue;
                    case 2:
                        chars[i] ^= 36;
                        continue;
                    case 3:
                        chars[i] ^= 51;
                        continue;
                    default:
                        chars[i] ^= 55;
                }
            }

            return new String(chars).intern();
        }

    }

    public interface Handler extends EventHandler {

        /**
         * Invoked by accept with the message itself.
         */
        void handle(GetKeystoreMsg getKeystoreMsg);
    }
}
