/*
 * Defines a manager message that adds no fields beyond the id passed to ManagerMsg. createOutgoing
 * draws that id from a GetIdRequest fired on the session. The nested Assembler stores no payload
 * and restores the message from the id alone. It also loads the message class by name once and
 * keeps it in licenseMsgClass. accept routes the message to a GetLicenseMsg.Handler. Display and
 * class-name strings come from per-class static arrays filled at class load by xorChars followed
 * by decodeString.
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

public class GetLicenseMsg extends ManagerMsg {

    //region Fields
    static Class licenseMsgClass;
    /**
     * Index 0 feeds getName and index 1 prefixes the id in getParametersString, the reverse order
     * of GetKeystoreMsg.
     */
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
    //endregion

    public static GetLicenseMsg createOutgoing(Session session) {
        // Each call fires one GetIdRequest and takes the id from its result before constructing
        // the message.
        return new GetLicenseMsg(session, (new GetIdRequest(session)).fire().getId());
    }

    public GetLicenseMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Prefix and id are joined by concatenation, so an id of 42 yields the prefix followed by
        // "42".
        return strings[1] + this.id;
    }

    /**
     * Casts to GetLicenseMsg.Handler; passing any other EventHandler throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((GetLicenseMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError with the cause attached,
     * so the lookup can sit in the ternary of getMessageClass.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    // First step of decoding the obfuscated string literals
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        // The extra XOR applies only when the array has exactly one element.
        if (chars.length == 1) {
            chars[0] ^= 'l';
        }
        return chars;
    }

    // Second step: XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            // Keys cycle every five characters, e.g. index 9 gives 9 % 5 = 4 and falls to the
            // default key 108.
            switch(i % 5) {
                case 0:
                    chars[i] ^= 1;
                    continue;
                case 1:
                    chars[i] ^= 66;
                    continue;
                case 2:
                    chars[i] ^= 12;
                    continue;
                case 3:
                    chars[i] ^= 64;
                    continue;
                default:
                    chars[i] ^= 108;
            }
        }

        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        //region Fields
        private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
        //endregion

        public int getMessageType() {
            // Type code for this message's assembler.
            return 16;
        }

        public Class getMessageClass() {
            // Class name is strings[1] here, while strings[0] is the assertion message used by
            // store.
            return GetLicenseMsg.licenseMsgClass == null ? (GetLicenseMsg.licenseMsgClass = GetLicenseMsg.loadClass(strings[1])) : GetLicenseMsg.licenseMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
            // The only work on store is an exact-class check; no bytes go to the stream.
            Assert.areEqual(this.getMessageClass(), msg.getClass(), strings[0]);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            // No bytes are read, in line with store.
            return new GetLicenseMsg(session, id);
        }

        // First step of decoding the obfuscated string literals
        private static char[] xorChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length == 1) {
                // This constant differs from the outer class's, so the two strings arrays are
                // built with separate keys.
                chars[0] ^= '\u0017';
            }
            return chars;
        }

        // Second step: XOR each character with a key cycling over five values
        private static String decodeString(char[] chars) {
            int i = 0;
            for (int len = chars.length; i < len; i++) {
                // Position modulo 5 selects the key, e.g. index 2 uses 39 and index 7 also uses
                // 39.
                switch(i % 5) {
                    case 0:
                        chars[i] ^= 117;
                        continue;
                    case 1:
                        chars[i] ^= 113;
                        continue;
                    case 2:
                        chars[i] ^= 39;
                        continue;
                    case 3:
                        chars[i] ^= 122;
                        continue;
                    default:
                        chars[i] ^= 23;
                }
            }

            return new String(chars).intern();
        }

    }

    public interface Handler extends EventHandler {

        /**
         * Receives the message from accept.
         */
        void handle(GetLicenseMsg getLicenseMsg);
    }
}
