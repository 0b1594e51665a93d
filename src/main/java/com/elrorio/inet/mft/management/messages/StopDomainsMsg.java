/*
 * Defines a management message with no parameters that asks for domains to be stopped, plus its
 * stream codec and handler callback. An outgoing instance gets its id from a GetIdRequest fired on
 * the session. The nested Assembler writes no payload bytes and only checks the message's exact
 * class; restore rebuilds the message from the session and id alone. accept routes the message to
 * a StopDomainsMsg.Handler. The outer class and the Assembler keep separate two-entry string
 * tables, each decoded once at class initialization with its own five-key XOR cycle.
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

public class StopDomainsMsg extends ManagerMsg {

    /**
     * Each call fires one GetIdRequest on the session before constructing.
     */
    public static StopDomainsMsg createOutgoing(Session session) {
        return new StopDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public StopDomainsMsg(Session session, long id) {
        super(session, id);
    }


    /**
     * The name comes from entry 1 and getParametersString uses entry 0, the reverse of
     * StopDomainMsg's layout.
     */
    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        return new StringBuffer()
                                .append(encodedStrings[0])
                                .append(id).toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((StopDomainsMsg.Handler) eventHandler).handle(this);
    }

    private final static String[] encodedStrings = {
            decodeString(decodeToChars("")),
            decodeString(decodeToChars(""))
    };

    /**
     * A one-character input is XORed with 0x26 first; decodeString then applies 0x4b at index 0,
     * so the net XOR on that char is 0x6d.
     */
    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x26;
        return chars;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char[] chars) {
        // Index 3 gets key 0x27, and index 8 gives 8 % 5 = 3 and the same 0x27. Indices 0 and 2
        // share the key 0x4b.
        for (int i = 0, l = chars.length; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0:
                    k = 0x4b;
                    break;
                case 1:
                    k = 0xd;
                    break;
                case 2:
                    k = 0x4b;
                    break;
                case 3:
                    k = 0x27;
                    break;
                default:
                    k = 0x26;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 113;
        }

        public Class getMessageClass() {
            return StopDomainsMsg.class;
        }

        /**
         * Writes nothing to outputStream. Assert.areEqual compares the exact runtime class with
         * StopDomainsMsg, so a subclass instance does not count as equal.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            Assert.areEqual(getMessageClass(), managerMsg.getClass(), encodedStrings[1]);
        }

        /**
         * Reads nothing from inputStream, which matches store writing no bytes.
         */
        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            return new StopDomainsMsg(session, id);
        }

        private final static String[] encodedStrings = {
                decodeString(decodeToChars("")),
                decodeString(decodeToChars(""))
        };

        /**
         * 0x5d is also the index-4 key in this Assembler's decodeString, and a one-char entry ends
         * up XORed with 0x5d ^ 0x2e = 0x73.
         */
        private static char[] decodeToChars(String str) {
            char[] chars = str.toCharArray();
            if(chars.length == 1) chars[0] ^= 0x5d;
            return chars;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decodeString(char[] chars) {
            for (int i = 0, l = chars.length; i < l; i++) {
                int k = 0;
                switch (i % 5) {
                    case 0:
                        k = 0x2e;
                        break;
                    case 1:
                        k = 0xd;
                        break;
                    case 2:
                        k = 0x30;
                        break;
                    case 3:
                        k = 0x1d;
                        break;
                    default:
                        k = 0x5d;
                }
                chars[i] = (char) (chars[i] ^ k);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(StopDomainsMsg stopDomainsMsg);
    }
}
