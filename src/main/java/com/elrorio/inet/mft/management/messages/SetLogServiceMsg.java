/*
 * Defines a management message that carries a domain name, one service descriptor and a log
 * configuration, together with its stream assembler and the handler callback it dispatches to.
 * createOutgoing first fires a GetIdRequest on the session to obtain the id, then builds the
 * message. On the receiving side, Assembler.restore rebuilds the message from a stream using the
 * id passed in by its caller. store writes the domain name as an encoded string and then the
 * descriptor and configuration as XML objects, and restore reads them back in that same order, so
 * the two methods must always change together.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.ByteBlock;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * All three payload fields are final and set once in the constructor, which both the outgoing and
 * restore paths go through.
 */
public class SetLogServiceMsg extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;
    /**
     * Built once when the class loads, by passing each literal through toChars and then decode.
     * Index 1 is returned as the message name and index 0 prefixes the id in the parameter string.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public static SetLogServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        // Every call fires a new GetIdRequest on the same session, so each outgoing message gets
        // its own id before construction.
        return new SetLogServiceMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptor, configuration);
    }

    public SetLogServiceMsg(Session incomingSession, long id, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        super(incomingSession, id);
        // Each argument is handed to Assert.notNull before it is stored, and restore reaches these
        // same checks, so values read from a stream are checked too.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        // Concatenates STRINGS[0] with the decimal id, so for id 42 the result is STRINGS[0]
        // followed by "42".
        return STRINGS[0] + id;
    }

    /**
     * The cast requires the handler to implement SetLogServiceMsg.Handler; any other EventHandler
     * raises ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((SetLogServiceMsg.Handler) handler).handle(this);
    }

    public LogConfiguration getConfiguration() {
        return configuration;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input has its character XORed with 0x4a; empty or longer inputs are
        // returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index modulo 5. For example, i = 7 gives 7 % 5 = 2 and so
            // key 53, while i = 9 falls to the default and uses key 74.
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        private static final String[] STRINGS = {decode(toChars("")),
                decode(toChars(""))};

        public int getMessageType() {
            // This fixed type code is paired with the class returned by getMessageClass.
            return 133;
        }

        public Class getMessageClass() {
            return SetLogServiceMsg.class;
        }

        public void store(ManagerMsg message, OutputStream os) throws IOException {
            SetLogServiceMsg setLogServiceMsg = (SetLogServiceMsg) message;
            // The second argument comes from this assembler's own STRINGS table, and restore
            // passes the same entry to readEncodedString, so both sides must keep using the same
            // index.
            ByteBlock.writeEncodedString(setLogServiceMsg.getDomainName(), STRINGS[1], os);
            // The descriptor is written before the configuration, and restore relies on exactly
            // this order.
            XmlObjectAssembler.store(setLogServiceMsg.getDescriptor(), os);
            XmlObjectAssembler.store(setLogServiceMsg.getConfiguration(), os);
        }

        public ManagerMsg restore(Session incomingSession, long id, InputStream is) throws IOException {
            String domainName = ByteBlock.readEncodedString(is, STRINGS[1]);
            // The casts assume the stream holds the objects in the order store wrote them; an
            // object of another type raises ClassCastException.
            ServiceDescriptor serviceDescriptor = (ServiceDescriptor) XmlObjectAssembler.restore(is);
            LogConfiguration logConfiguration = (LogConfiguration) XmlObjectAssembler.restore(is);
            return new SetLogServiceMsg(incomingSession, id, domainName, serviceDescriptor, logConfiguration);
        }

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                // The mask 0x37 and the key cycle below differ from the outer class's, so each
                // table is decoded only by its own pair of helpers.
                chars[0] ^= 0x37;
            }
            return chars;
        }

        // XOR-decodes an obfuscated string constant with a five-value key cycle
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 9;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 80;
                        break;
                    default:
                        key = 55;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(SetLogServiceMsg setLogServiceMsg);
    }
}
