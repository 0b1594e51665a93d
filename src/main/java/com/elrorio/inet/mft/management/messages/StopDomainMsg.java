/*
 * Defines a management message that names one domain to stop, together with its stream codec and
 * handler callback. createOutgoing gets a fresh id by firing a GetIdRequest on the session and
 * then builds the message. The nested Assembler writes only the domain name, and restore rebuilds
 * the message from that name and an id supplied by the caller. accept hands the message to a
 * StopDomainMsg.Handler. The outer class and the Assembler each build their own two-entry string
 * table at class initialization, using different XOR keys.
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

public class StopDomainMsg extends ManagerMsg {

    private final String domainName;

    /**
     * Every call fires one GetIdRequest on the given session before constructing, so the id is
     * fixed before the message exists.
     */
    public static StopDomainMsg createOutgoing(Session session, String domainName) {
        return new StopDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    /**
     * restore also comes through here, with an id passed in rather than requested. The name is
     * checked with Assert.notNull before it is kept.
     */
    public StopDomainMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return encodedStrings[0];
    }

    /**
     * Appends table entry 1 and then the id with no separator; for example, id 7 gives the entry
     * directly followed by "7".
     */
    public String getParametersString() {
        return new StringBuffer()
                             .append(encodedStrings[1])
                             .append(id)
                             .toString();
    }

    /**
     * The cast means a handler that does not implement StopDomainMsg.Handler fails here with
     * ClassCastException instead of being skipped.
     */
    protected void accept(EventHandler eventHandler) {
        ((StopDomainMsg.Handler) eventHandler).handle(this);
    }


    private final static String[] encodedStrings = {
            decodeString(decodeToChars("")),
            decodeString(decodeToChars(""))
    };

    /**
     * Only a one-character input gets this extra XOR with 0x24, which is the index-4 key in
     * decodeString. Combined with the index-0 key 0x48, that single char ends up XORed with 0x6C
     * overall.
     */
    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x24;
        return chars;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char[] chars) {
        // The key cycles every five chars by index: index 7 gives 7 % 5 = 2 and key 0x12. The
        // result is interned, so equal entries share one String instance.
        for (int i = 0, l = chars.length; i < l; i++) {
            int k = 0;
            switch(i % 5) {
                case 0 : k = 0x48; break;
                case 1 : k = 0x68; break;
                case 2 : k = 0x12; break;
                case 3 : k = 0x79; break;
                default  : k = 0x24;
            }
            chars[i] = (char)(chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 111;
        }


        public Class getMessageClass() {
            return StopDomainMsg.class;
        }


        /**
         * Writes only the domain name, passing this Assembler's own entry 1, because its
         * encodedStrings shadows the outer table. restore must pass the same entry to read the
         * name back.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            ByteBlock.writeEncodedString(
                ((StopDomainMsg) managerMsg).getDomainName(),
                encodedStrings[1],
                outputStream
            );
        }


        public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
            return new StopDomainMsg(session, messageId, ByteBlock.readEncodedString(inputStream, encodedStrings[1]));
        }


        private final static String[] encodedStrings = {
                decodeString(decodeToChars("")),
                decodeString(decodeToChars(""))
        };

        private static char[] decodeToChars(String str) {
            char[] chars = str.toCharArray();
            if(chars.length == 1) chars[0] ^= 0x74;
            return chars;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decodeString(char[] chars) {
            for (int i = 0, l = chars.length; i < l; i++) {
                int k = 0;
                switch(i % 5) {
                    case 0 : k = 0x45; break;
                    case 1 : k = 0x13; break;
                    case 2 : k = 0x5e; break;
                    case 3 : k = 0x67; break;
                    default  : k = 0x74;
                }
                chars[i] = (char)(chars[i] ^ k);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(StopDomainMsg stopDomainMsg);
    }
}
