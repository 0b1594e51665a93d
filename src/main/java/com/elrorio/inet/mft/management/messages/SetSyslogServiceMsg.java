/*
 * Wraps a domain name and a service descriptor in a manager message that carries an id from the
 * session, and turns it into bytes and back. createOutgoing gets a new id through a GetIdRequest
 * and then builds the message. The nested Assembler, tied to type code 200, writes the domain name
 * with ByteBlock and then the descriptor with XmlObjectAssembler, and restore reads them in that
 * same order. A received message goes to a Handler through accept, and the message class is looked
 * up once and kept in the shared static messageClass field.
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

public class SetSyslogServiceMsg extends ManagerMsg {

    /**
     * Checked with Assert.notNull in the constructor. The descriptor gets no such check.
     */
    private final String domainName;
    private final ServiceDescriptor descriptor;
    /**
     * Holds the message class once Assembler.getMessageClass has loaded it, and is null until
     * then.
     */
    static Class messageClass;
    /**
     * Here the indices are swapped compared with the sibling message classes: index 1 is the name
     * and index 0 is the prefix for the parameters text.
     */
    private static final String[] strings = {decodeString(toChars("")),
            decodeString(toChars(""))};

    public static SetSyslogServiceMsg createOutgoing(Session session, String domainName,
                                                     ServiceDescriptor descriptor) {
        // The id comes from the session through a GetIdRequest, so the caller does not supply one.
        GetIdRequest request = new GetIdRequest(session);
        long id = request.fire().getId();
        return new SetSyslogServiceMsg(session, id, domainName, descriptor);
    }

    public SetSyslogServiceMsg(Session session, long id, String domainName,
                               ServiceDescriptor descriptor) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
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
        // The prefix at index 0 is followed by the id in decimal, so id 7 gives the prefix and
        // then "7".
        return strings[0] + id;
    }

    /**
     * The handler must be this class's Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((SetSyslogServiceMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Loads a class by name and turns a ClassNotFoundException into an unchecked
     * NoClassDefFoundError, keeping the original as its cause.
     */
    static Class class$(String aString) {
        try {
            return Class.forName(aString);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
        }
    }

    /**
     * Only a one-character input is changed, by XORing it with 0x28; any other length is returned
     * as plain characters.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        // Each char is XORed in place with a key chosen by its position modulo 5; position 4 falls
        // to the default branch and key 40, and position 5 wraps back to key 14.
        for (int i = 0, n = chars.length; n > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 14; break;
                case 1 : chars[i] ^= 37; break;
                case 2 : chars[i] ^= 90; break;
                case 3 : chars[i] ^= 94; break;
                default : chars[i] ^= 40; break;
            }
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Index 0 is the second argument for both writeEncodedString and readEncodedString, so the
         * two sides pass the same value. Index 1 is the class name used by getMessageClass.
         */
        private static final String[] strings = new String[] {
            decodeString(toChars("")),
            decodeString(toChars(""))
        };

        public int getMessageType() {
            return 200;
        }

        public Class getMessageClass() {
            // The class is loaded on the first call and stored in the outer static field. This is
            // not synchronized, so two threads making the first call at once may both do the
            // lookup.
            return SetSyslogServiceMsg.messageClass == null
                    ? (SetSyslogServiceMsg.messageClass = SetSyslogServiceMsg.class$(strings[1]))
                    : SetSyslogServiceMsg.messageClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream target) throws IOException {
            SetSyslogServiceMsg setSyslogServiceMsg = (SetSyslogServiceMsg)managerMsg;
            String domainName = setSyslogServiceMsg.getDomainName();
            // The domain name must be written before the descriptor, because restore reads the two
            // in this order from the same stream.
            ByteBlock.writeEncodedString(domainName, strings[0], target);
            ServiceDescriptor descriptor = setSyslogServiceMsg.getDescriptor();
            XmlObjectAssembler.store(descriptor, target);
        }

        public ManagerMsg restore(Session session, long id, InputStream source) throws IOException {
            // Mirrors store step for step. Reading the descriptor first would misread the stream.
            String domainName = ByteBlock.readEncodedString(source, strings[0]);
            ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(source);
            return new SetSyslogServiceMsg(session, id, domainName, descriptor);
        }

        /**
         * Same rule as the outer toChars, but a one-character input is XORed with 0xc.
         */
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0xc;
            }
            return chars;
        }

        // XOR-decodes an obfuscated string constant
        private static String decodeString(char[] chars) {
            // Same position-modulo-5 scheme as the outer decodeString, with keys 122, 120, 23, 27
            // and 12; position 6, for example, gives key 120.
            for (int i = 0, n = chars.length; i < n; i++) {
                switch (i % 5) {
                    case 0 : chars[i] ^= 122; break;
                    case 1 : chars[i] ^= 120; break;
                    case 2 : chars[i] ^= 23; break;
                    case 3 : chars[i] ^= 27; break;
                    default : chars[i] ^= 12; break;
                }
            }
            return new String(chars).intern();
        }

    }

    /**
     * Implemented by receivers of this message; accept passes the message itself to handle.
     */
    public interface Handler extends EventHandler {

        void handle(SetSyslogServiceMsg setSyslogServiceMsg);
    }
}
