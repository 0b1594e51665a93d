/*
 * Defines a management message that carries a domain name and an array of service descriptors,
 * with its stream assembler and the handler callback it dispatches to. createOutgoing obtains an
 * id by firing a GetIdRequest on the session. Assembler.store writes the domain name as an encoded
 * string and then the whole array as a single XML object, and restore reads both back in that
 * order and casts the object to ServiceDescriptor[]. accept passes the message to a
 * caller-supplied Handler.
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

public class SetRestrictionServicesMsg extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor[] descriptors;
    /**
     * Decoded once at class load. Index 0 is the message name and index 1 the prefix of the
     * parameter string.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public static SetRestrictionServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] descriptors) {
        return new SetRestrictionServicesMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptors);
    }

    public SetRestrictionServicesMsg(Session incomingSession, long id, String domainName, ServiceDescriptor[] descriptors) {
        super(incomingSession, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Only the array reference is checked; its elements are not examined, and the array may be
        // empty.
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns the array the message holds, not a copy, so changes made through it are visible to
     * anyone else holding this message.
     */
    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        // The decimal id follows STRINGS[1]; id 3 gives STRINGS[1] followed by "3".
        return STRINGS[1] + id;
    }

    /**
     * The handler must implement SetRestrictionServicesMsg.Handler, or a ClassCastException is
     * raised.
     */
    protected void accept(EventHandler handler) {
        ((SetRestrictionServicesMsg.Handler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character inputs are XORed with 0xd, which also equals the key decode uses at
        // index 4.
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 12 gives 12 % 5 = 2 and so key 27, while index 5 wraps back to
            // key 61.
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String[] STRINGS = {decode(toChars("")),
                decode(toChars(""))};

        public int getMessageType() {
            // Type code 136 is paired with the class returned by getMessageClass.
            return 136;
        }

        public Class getMessageClass() {
            return SetRestrictionServicesMsg.class;
        }

        public void store(ManagerMsg message, OutputStream os) throws IOException {
            SetRestrictionServicesMsg setRestrictionServicesMsg = (SetRestrictionServicesMsg) message;
            ByteBlock.writeEncodedString(setRestrictionServicesMsg.getDomainName(), STRINGS[0], os);
            // The whole array is passed as one object, so restore must receive it as a single
            // ServiceDescriptor[] rather than as separate descriptors.
            XmlObjectAssembler.store(setRestrictionServicesMsg.getDescriptors(), os);
        }

        public ManagerMsg restore(Session incomingSession, long id, InputStream is) throws IOException {
            String domainName = ByteBlock.readEncodedString(is, STRINGS[0]);
            // Throws ClassCastException if the XML object read from the stream is not a
            // ServiceDescriptor array.
            ServiceDescriptor[] descriptors = (ServiceDescriptor[]) XmlObjectAssembler.restore(is);
            return new SetRestrictionServicesMsg(incomingSession, id, domainName, descriptors);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // Only a one-character input is XORed with 9 here, matching the default key of the
                // cycle below.
                chars[0] ^= 9;
            }
            return chars;
        }

        // XOR-decodes an obfuscated string constant with a five-value key cycle
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // For example, index 6 gives 6 % 5 = 1 and so key 125, while index 14 takes the
                // default, 9.
                switch (i % 5) {
                    case 0:
                        key = 26;
                        break;
                    case 1:
                        key = 125;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(SetRestrictionServicesMsg setRestrictionServicesMsg);
    }
}
