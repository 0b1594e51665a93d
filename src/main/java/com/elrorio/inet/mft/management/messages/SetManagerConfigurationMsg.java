/*
 * Defines a management message that carries a single manager configuration, with its stream
 * assembler and the handler callback it dispatches to. createOutgoing fires a GetIdRequest on the
 * session to get the id before construction. The assembler writes and reads only the
 * configuration, as one XML object; the id is not part of this payload and reaches restore from
 * its caller. accept casts the generic handler to this class's Handler and passes the message to
 * it.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetManagerConfigurationMsg extends ManagerMsg {

    private final ManagerConfiguration configuration;
    /**
     * Decoded once at class load. Index 0 serves as the message name and index 1 as the prefix in
     * the parameter string. The nested Assembler has no table of its own.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    public static SetManagerConfigurationMsg createOutgoing(Session session, ManagerConfiguration configuration) {
        return new SetManagerConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
    }

    public SetManagerConfigurationMsg(Session session, long id, ManagerConfiguration configuration) {
        super(session, id);
        // Restore also goes through this constructor, so a configuration read from a stream is
        // passed to Assert.notNull as well.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return STRINGS[0];
    }

    public String getParametersString() {
        // The decimal id is appended to STRINGS[1]; for example, id 7 yields STRINGS[1] followed
        // by "7".
        return STRINGS[1] + id;
    }

    /**
     * Throws ClassCastException if the handler does not implement
     * SetManagerConfigurationMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((SetManagerConfigurationMsg.Handler) handler).handle(this);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a single-character input is XORed with 0x77 here; other lengths pass through
        // untouched.
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-value key cycle
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 6 gives 6 % 5 = 1 and so key 32, while index 4 takes the default,
            // 119.
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // Type code 9 is paired with the class returned by getMessageClass.
            return 9;
        }

        public Class getMessageClass() {
            return SetManagerConfigurationMsg.class;
        }

        public void store(ManagerMsg message, OutputStream os) throws IOException {
            SetManagerConfigurationMsg setManagerConfigurationMsg = (SetManagerConfigurationMsg) message;
            XmlObjectAssembler.store(setManagerConfigurationMsg.getConfiguration(), os);
        }

        public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
            // The cast fails with ClassCastException if the XML object on the stream is not a
            // ManagerConfiguration.
            ManagerConfiguration configuration = (ManagerConfiguration) XmlObjectAssembler.restore(is);
            return new SetManagerConfigurationMsg(session, id, configuration);
        }
    }

    public interface Handler extends EventHandler {

        void handle(SetManagerConfigurationMsg setManagerConfigurationMsg);
    }
}
