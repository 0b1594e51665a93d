/*
 * Carries a request that pairs a domain name with a service descriptor. createOutgoing first gets
 * a fresh message id from the session through a GetIdRequest and then builds the message. The
 * nested Assembler writes the domain name and then the descriptor, and restore reads them back in
 * that same order to rebuild a message under an id it is given. accept delivers the message by
 * casting the handler to the nested Handler interface. Both static string tables are built at
 * class load, each through its own toChars and decode pair.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetEventServiceMsg extends ManagerMsg {
    private final String domainName;
    private final ServiceDescriptor descriptor;
    /**
     * Built once at class load: index 1 is returned by getName, and index 0 is the prefix placed
     * before the id in getParametersString.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static SetEventServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor) {
        // Each outgoing call fires a GetIdRequest on the session before the constructor runs, so
        // the id exists before the message does.
        return new SetEventServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor);
    }

    /**
     * Serves both createOutgoing and Assembler.restore, where the id comes from the stream;
     * Assert.notNull rejects a null domain name or descriptor before either field is set.
     */
    public SetEventServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor) {
        super(session, id);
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
        return strings[1];
    }

    public String getParametersString() {
        // Appends the decimal id to the table entry, so id 42 gives that entry followed by "42".
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * A handler that does not implement SetEventServiceMsg.Handler makes this cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SetEventServiceMsg.Handler) handler).handle(this);
    }

    // Masks the character of a one-character string before decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // The extra XOR with 0x60 applies only to a one-character input; longer inputs reach
        // decode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with a period of five, so positions 0, 5 and 10 share a key, and so
            // do positions 4 and 9.
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical pooled instance for the resulting text.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * The Assembler keeps its own table, built with its own helpers; entry 0 is passed to both
         * writeEncodedString and readEncodedString, so store and restore agree on it.
         */
        private static final String[] strings = {decode(toChars(""))};

        public int getMessageType() {
            // Fixed type code that pairs this assembler with SetEventServiceMsg.
            return 135;
        }

        public Class getMessageClass() {
            return SetEventServiceMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream dataStream) throws IOException {
            SetEventServiceMsg coreMsg = ((SetEventServiceMsg) (msg));
            // The domain name goes first and the descriptor second; restore depends on this order.
            ByteBlock.writeEncodedString(coreMsg.getDomainName(), strings[0], dataStream);
            XmlObjectAssembler.store(coreMsg.getDescriptor(), dataStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            String domainName = ByteBlock.readEncodedString(stream, strings[0]);
            // If the stream holds some other XML object type, this cast throws ClassCastException.
            ServiceDescriptor descriptor = ((ServiceDescriptor) (XmlObjectAssembler.restore(stream)));
            return new SetEventServiceMsg(session, id, domainName, descriptor);
        }

        // Masks the character of a one-character string before decoding.
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            // This mask uses 0x52, not the outer class's 0x60, so the outer helpers cannot build
            // this table.
            if (chars.length == 1) {
                chars[0] ^= 0x52;
            }
            return chars;
        }

        // Decodes an obfuscated string constant.
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 88;
                        break;
                    case 3:
                        key = 89;
                        break;
                    default:
                        key = 82;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(SetEventServiceMsg setEventServiceMsg);
    }
}
