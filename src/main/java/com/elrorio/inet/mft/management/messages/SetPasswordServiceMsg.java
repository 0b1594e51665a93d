/*
 * Defines a management message that carries a domain name and one service descriptor, with its
 * stream assembler and the handler callback it dispatches to. createOutgoing fires a GetIdRequest
 * on the session for the id and then builds the message. Assembler.store writes the domain name as
 * an encoded string and then the descriptor as an XML object, and restore reads them in the same
 * order before calling the public constructor. accept hands the message to a caller-supplied
 * Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.ByteBlock;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetPasswordServiceMsg extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor descriptor;
    /**
     * Decoded once at class load. Index 0 is the message name and index 1 the prefix of the
     * parameter string.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public static SetPasswordServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        // Each call issues its own GetIdRequest, so no two outgoing messages built here share an
        // id obtained from the same request.
        return new SetPasswordServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    public SetPasswordServiceMsg(Session incomingSession, long id, String domainName, ServiceDescriptor descriptor) {
        super(incomingSession, id);
        // Both values are passed to Assert.notNull before storage, and the restore path hits the
        // same checks.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        // Prefixes the decimal id with STRINGS[1]; for id 15 this gives STRINGS[1] followed by
        // "15".
        return STRINGS[1] + id;
    }

    /**
     * The handler must implement SetPasswordServiceMsg.Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetPasswordServiceMsg.Handler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its character XORed with 9, which is also the key decode
        // applies at index 4; other lengths are returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 8 gives 8 % 5 = 3 and so key 31, while index 0 uses 80.
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * This table belongs to the assembler alone and is decoded with its own mask and key cycle
         * below.
         */
        private static final String[] STRINGS = {decode(toChars("")),
                decode(toChars(""))};

        public int getMessageType() {
            // Type code 137 is paired with the class returned by getMessageClass.
            return 137;
        }

        public Class getMessageClass() {
            return SetPasswordServiceMsg.class;
        }

        public void store(ManagerMsg message, OutputStream os) throws IOException {
            SetPasswordServiceMsg setPasswordServiceMsg = (SetPasswordServiceMsg) message;
            // Uses STRINGS[0] of this assembler, and restore passes the same entry to
            // readEncodedString. The domain name must be written before the descriptor because
            // restore reads them in that order.
            ByteBlock.writeEncodedString(setPasswordServiceMsg.getDomainName(), STRINGS[0], os);
            XmlObjectAssembler.store(setPasswordServiceMsg.getDescriptor(), os);
        }

        public ManagerMsg restore(Session incomingSession, long id, InputStream is) throws IOException {
            String domainName = ByteBlock.readEncodedString(is, STRINGS[0]);
            // Fails with ClassCastException if the next XML object on the stream is not a
            // ServiceDescriptor.
            ServiceDescriptor instanceDescriptor = (ServiceDescriptor) XmlObjectAssembler.restore(is);
            return new SetPasswordServiceMsg(incomingSession, id, domainName, instanceDescriptor);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // Only a single-character input is XORed with 0x68 before decoding.
                chars[0] ^= 0x68;
            }
            return chars;
        }

        // XOR-decodes an obfuscated string constant with a five-value key cycle
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Keys 0 and 3 of the cycle are both 43. For example, index 3 and index 8 both map
                // to key 43, just as index 0 does.
                switch (i % 5) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 43;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(SetPasswordServiceMsg setPasswordServiceMsg);
    }
}
