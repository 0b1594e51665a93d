/*
 * Wraps a domain name, an array of service descriptors and an array of configurations in a manager
 * message that carries an id from the session, and turns them into bytes and back. createOutgoing
 * gets the id through a GetIdRequest before building the message. The nested Assembler, tied to
 * type code 134, writes the domain name with ByteBlock and then each array with
 * XmlObjectAssembler, and restore reads them back in exactly that order from one stream. A
 * received message goes to a Handler through accept, and the message class is looked up once and
 * kept in the shared static messageClass field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTransportServicesMsg extends ManagerMsg {
    
    private final String domainName;
    /**
     * The constructor stores the caller's array without copying, and getDescriptors returns that
     * same array, so changes made through either reference show in the message.
     */
    private final ServiceDescriptor[] descriptors;
    /**
     * Also kept by reference, like descriptors. The shown code does not check the two arrays
     * against each other for length.
     */
    private final Configuration[] configurations;
    static Class messageClass;
    /**
     * Index 1 is the name and index 0 is the prefix that getParametersString puts before the id.
     */
    private static final String[] strings = {decodeString(toChars("")),
            decodeString(toChars(""))};
    
    public static SetTransportServicesMsg createOutgoing(Session session, String domainName,
                                                         ServiceDescriptor[] descriptors,
                                                         Configuration[] configurations) {
        GetIdRequest request = new GetIdRequest(session);
        // The id comes from the session through the GetIdRequest fired here, and is passed
        // straight to the constructor.
        return new SetTransportServicesMsg(session, request.fire().getId(), domainName, descriptors, configurations);
    }
    
    public SetTransportServicesMsg(Session session, long id, String domainName, ServiceDescriptor[] descriptors,
                                   Configuration[] configurations) {
        super(session, id);
        // All three values are checked with Assert.notNull before being stored.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
        Assert.notNull(configurations);
        this.configurations = configurations;
    }
    
    public String getDomainName() {
        return domainName;
    }
    
    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }
    
    public Configuration[] getConfigurations() {
        return configurations;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The id is appended in decimal, so id 1000 gives the prefix and then "1000".
        return strings[0] + id;
    }

    /**
     * The handler must be this class's Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((SetTransportServicesMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Loads a class by name and rethrows a ClassNotFoundException as NoClassDefFoundError, with
     * the original as its cause.
     */
    static Class class$(String aString) {
        try {
            return Class.forName(aString);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
        }
    }

    /**
     * Only a one-character input is changed, by XORing it with 0x2b; any other length comes back
     * as plain characters.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        // Each char is XORed in place with a key chosen by its position modulo 5; position 9, for
        // example, gives 9 % 5 = 4 and the default key 43.
        for (int i = 0, n = chars.length; n > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 74; break;
                case 1 : chars[i] ^= 103; break;
                case 2 : chars[i] ^= 93; break;
                case 3 : chars[i] ^= 123; break;
                default : chars[i] ^= 43; break;
            }
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Index 0 goes to both writeEncodedString and readEncodedString, so the domain name is
         * written and read with the same value. Index 1 names the class for getMessageClass.
         */
        private static final String[] strings = new String[] {
            decodeString(toChars("")),
            decodeString(toChars(""))
        };

        public int getMessageType() {
            return 134;
        }

        public Class getMessageClass() {
            // Loaded on first use and stored in the outer static field without synchronization, so
            // two threads making the first call at once may both do the lookup.
            return SetTransportServicesMsg.messageClass == null
                    ? (SetTransportServicesMsg.messageClass = SetTransportServicesMsg.class$(strings[1]))
                    : SetTransportServicesMsg.messageClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream target) throws IOException {
            SetTransportServicesMsg setTransportServicesMsg = (SetTransportServicesMsg)managerMsg;
            String domainName = setTransportServicesMsg.getDomainName();
            // Written in the order domain name, descriptors, configurations. restore depends on
            // this order, because all three share one stream and the boundaries between them are
            // not marked here.
            ByteBlock.writeEncodedString(domainName, strings[0], target);
            ServiceDescriptor[] descriptors = setTransportServicesMsg.getDescriptors();
            XmlObjectAssembler.store(descriptors, target);
            Configuration[] configurations = setTransportServicesMsg.getConfigurations();
            XmlObjectAssembler.store(configurations, target);
        }

        public ManagerMsg restore(Session session, long id, InputStream source) throws IOException {
            String domainName = ByteBlock.readEncodedString(source, strings[0]);
            // Each array comes back through a cast to the array type; a stream holding another
            // type throws ClassCastException.
            ServiceDescriptor[] descriptors = (ServiceDescriptor[])XmlObjectAssembler.restore(source);
            Configuration[] configurations = (Configuration[])XmlObjectAssembler.restore(source);
            return new SetTransportServicesMsg(session, id, domainName, descriptors, configurations);
        }

        /**
         * Same rule as the outer toChars, but a one-character input is XORed with 4.
         */
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 4;
            }
            return chars;
        }

        // XOR-decodes an obfuscated string constant
        private static String decodeString(char[] chars) {
            // Same position-modulo-5 scheme as the outer decodeString, with keys 62, 33, 34, 76
            // and 4; position 3 gives key 76.
            for (int i = 0, n = chars.length; i < n; i++) {
                switch (i % 5) {
                    case 0 : chars[i] ^= 62; break;
                    case 1 : chars[i] ^= 33; break;
                    case 2 : chars[i] ^= 34; break;
                    case 3 : chars[i] ^= 76; break;
                    default : chars[i] ^= 4; break;
                }
            }
            return new String(chars).intern();
        }

    }

    /**
     * Implemented by receivers of this message; accept passes the message itself to handle.
     */
    public interface Handler extends EventHandler {

        void handle(SetTransportServicesMsg setTransportServicesMsg);
    }
}
