/*
 * Carries a FailoverServiceConfiguration as a single payload. createOutgoing fetches a new id
 * through a GetIdRequest before construction. The nested Assembler stores the configuration
 * through XmlObjectAssembler and restore rebuilds the message around an id it is given. accept
 * passes the message to a handler cast to the nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetFailoverServiceConfigurationMsg extends ManagerMsg {
    private final FailoverServiceConfiguration configuration;
    /**
     * Built at class load: index 1 backs getName, and index 0 prefixes the id in
     * getParametersString.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static SetFailoverServiceConfigurationMsg createOutgoing(Session session, FailoverServiceConfiguration configuration) {
        // Fires a GetIdRequest on the session for every outgoing message, before the constructor
        // runs.
        return new SetFailoverServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }

    /**
     * Called both for outgoing messages and from Assembler.restore; a null configuration fails
     * Assert.notNull before the field is set.
     */
    public SetFailoverServiceConfigurationMsg(Session session, long id, FailoverServiceConfiguration configuration) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Yields the table entry followed by the decimal id, so id 7 ends in "7".
        return new StringBuffer().append(strings[0]).append(id).toString();
    }

    /**
     * Throws ClassCastException for a handler that lacks
     * SetFailoverServiceConfigurationMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((SetFailoverServiceConfigurationMsg.Handler) handler).handle(this);
    }

    // Masks the character of a one-character string before decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character string gets this extra mask.
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each position takes its key from position mod 5, so indexes 0 and 5 use the same
            // key.
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Fixed type code binding this assembler to SetFailoverServiceConfigurationMsg.
            return 28;
        }

        public Class getMessageClass() {
            return SetFailoverServiceConfigurationMsg.class;
        }

        public void store(ManagerMsg msg, OutputStream dataStream) throws IOException {
            // The whole payload is the one XML object, with no length prefix added at this level.
            XmlObjectAssembler.store(((SetFailoverServiceConfigurationMsg) (msg)).getConfiguration(), dataStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
            // Restore fails with ClassCastException if the stream holds a different object type.
            FailoverServiceConfiguration configuration = ((FailoverServiceConfiguration) (XmlObjectAssembler.restore(stream)));
            return new SetFailoverServiceConfigurationMsg(session, id, configuration);
        }
    }

    public interface Handler extends EventHandler {

        void handle(SetFailoverServiceConfigurationMsg setFailoverServiceConfigurationMsg);
    }
}
