/*
 * Defines a manager message that adds no fields beyond the id handed to ManagerMsg, plus its
 * Assembler and Handler. createOutgoing gets the id by firing a GetIdRequest on the session. The
 * Assembler checks the message's class on store but writes nothing, and on restore it builds a new
 * instance from the id alone. The message class is loaded by name the first time it is needed and
 * cached in managerConfigurationMsgClass. Strings for the name, parameters, class name and
 * assertion message are built at class load by xorChars followed by decodeString.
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

public class GetManagerConfigurationMsg extends ManagerMsg {

    //region Fields
    static Class managerConfigurationMsgClass;
    /**
     * Index 0 is the value of getName and index 1 the prefix in getParametersString.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
    //endregion

    public static GetManagerConfigurationMsg createOutgoing(Session session) {
        // A fresh id is obtained per call from the GetIdRequest result.
        return new GetManagerConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetManagerConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Appends the id to the prefix by concatenation.
        return strings[1] + id;
    }

    /**
     * The handler must be a GetManagerConfigurationMsg.Handler or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetManagerConfigurationMsg.Handler) eventHandler).handle(this);
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, keeping the cause, so callers
     * need no checked-exception handling.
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
        // Only an array of length one receives this XOR.
        if (chars.length == 1) {
            chars[0] ^= '\u001c';
        }
        return chars;
    }

    // Second step: XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            // The key repeats every five positions, e.g. index 5 gives 5 % 5 = 0 and uses 69.
            switch(i % 5) {
                case 0:
                    chars[i] ^= 69;
                    continue;
                case 1:
                    chars[i] ^= 80;
                    continue;
                case 2:
                    chars[i] ^= 95;
                    continue;
                case 3:
                    chars[i] ^= 51;
                    continue;
                default:
                    chars[i] ^= 28;
            }
        }

        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        //region Fields
        private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
        //endregion

        public int getMessageType() {
            // Type code reported by this assembler.
            return 7;
        }

        public Class getMessageClass() {
            // Here strings[0] is the class name to load, and strings[1] is the assertion message
            // used by store.
            return GetManagerConfigurationMsg.managerConfigurationMsgClass == null ? (GetManagerConfigurationMsg.managerConfigurationMsgClass = GetManagerConfigurationMsg.loadClass(strings[0])) : GetManagerConfigurationMsg.managerConfigurationMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
            // Ensures the message is exactly the loaded class; no payload is written.
            Assert.areEqual(this.getMessageClass(), msg.getClass(), strings[1]);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            // Nothing is read from the stream, since store writes nothing.
            return new GetManagerConfigurationMsg(session, id);
        }

        // First step of decoding the obfuscated string literals
        private static char[] xorChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length == 1) {
                // Own constant, separate from the outer class's.
                chars[0] ^= 'x';
            }
            return chars;
        }

        // Second step: XOR each character with a key cycling over five values
        private static String decodeString(char[] chars) {
            int i = 0;
            for (int len = chars.length; i < len; i++) {
                // Position modulo 5 selects the key, e.g. index 1 and index 6 both use 113.
                switch(i % 5) {
                    case 0:
                        chars[i] ^= 41;
                        continue;
                    case 1:
                        chars[i] ^= 113;
                        continue;
                    case 2:
                        chars[i] ^= 30;
                        continue;
                    case 3:
                        chars[i] ^= 22;
                        continue;
                    default:
                        chars[i] ^= 120;
                }
            }

            return new String(chars).intern();
        }

    }

    public interface Handler extends EventHandler {

        /**
         * Invoked by accept with this message.
         */
        void handle(GetManagerConfigurationMsg getManagerConfigurationMsg);
    }
}
