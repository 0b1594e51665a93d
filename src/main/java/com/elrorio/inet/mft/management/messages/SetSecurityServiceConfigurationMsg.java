/*
 * Wraps a security service configuration in a manager message that carries an id from the session,
 * and turns it into bytes and back. createOutgoing gets a new id through a GetIdRequest and then
 * builds the message. The nested Assembler, tied to type code 155, writes the configuration with
 * XmlObjectAssembler in store and rebuilds a message from the stream in restore. A received
 * message goes to a Handler through accept. The message class is looked up by name once and kept
 * in the static messageClass field, which the outer class and the Assembler share.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSecurityServiceConfigurationMsg extends ManagerMsg {

    /**
     * Checked with Assert.notNull before it is stored, and never reassigned after construction.
     */
    private final SecurityServiceConfiguration configuration;
    /**
     * Holds the message class once Assembler.getMessageClass has loaded it, and is null until that
     * first call.
     */
    static Class messageClass;
    /**
     * Built when the class loads: index 0 is returned by getName and index 1 is the prefix used by
     * getParametersString.
     */
    private static final String[] strings = {decodeString(toChars("")),
            decodeString(toChars(""))};

    public static SetSecurityServiceConfigurationMsg createOutgoing(Session session,
                                                                    SecurityServiceConfiguration configuration) {
        // The id comes from the session through a GetIdRequest and is not chosen here, so a
        // message built this way carries whatever number that request returns.
        GetIdRequest request = new GetIdRequest(session);
        long id = request.fire().getId();
        return new SetSecurityServiceConfigurationMsg(session, id, configuration);
    }

    public SetSecurityServiceConfigurationMsg(Session session, long id,
                                              SecurityServiceConfiguration configuration) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SecurityServiceConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The prefix is followed by the id in decimal, so an id of 42 gives the prefix and then
        // "42".
        return strings[1] + id;
    }

    /**
     * Double dispatch: the caller must pass this class's Handler, because any other EventHandler
     * makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((SetSecurityServiceConfigurationMsg.Handler)eventHandler).handle(this);
    }

    /**
     * Loads a class by name and rethrows a ClassNotFoundException as the unchecked
     * NoClassDefFoundError, with the original exception as its cause, so callers need no try
     * block.
     */
    static Class class$(String aString) {
        try {
            return Class.forName(aString);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
        }
    }

    /**
     * Only an input of exactly one character is changed, by XORing it with 0x51; empty or longer
     * input comes back as its plain characters.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        // Each char is XORed with a key chosen by its position modulo 5, so position 7 gives 7 % 5
        // = 2 and key 38. The array is changed in place and the result is interned.
        for (int i = 0, n = chars.length; n > i; i++) {
            switch (i % 5) {
                case 0 : chars[i] ^= 89; break;
                case 1 : chars[i] ^= 97; break;
                case 2 : chars[i] ^= 38; break;
                case 3 : chars[i] ^= 29; break;
                default : chars[i] ^= 81; break;
            }
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        /**
         * Passed to class$ by getMessageClass as the name of the class to load.
         */
        private static final String className = decodeString(toChars(""));

        public int getMessageType() {
            return 155;
        }

        public Class getMessageClass() {
            // The class is loaded on first use and stored in the outer static field, and later
            // calls return that stored value. The check and the assignment are not synchronized,
            // so two threads making the first call at once may both do the lookup.
            return SetSecurityServiceConfigurationMsg.messageClass == null
                    ? (SetSecurityServiceConfigurationMsg.messageClass = SetSecurityServiceConfigurationMsg.class$(className))
                    : SetSecurityServiceConfigurationMsg.messageClass;
        }

        public void store(ManagerMsg managerMsg, OutputStream target) throws IOException {
            // The cast relies on the caller passing this message type; any other ManagerMsg throws
            // ClassCastException.
            SetSecurityServiceConfigurationMsg setSecurityServiceConfigurationMsg =
                (SetSecurityServiceConfigurationMsg)managerMsg;

            SecurityServiceConfiguration configuration =
                setSecurityServiceConfigurationMsg.getConfiguration();

            // Only the configuration goes into the stream. The id is not written here; restore
            // receives it as a separate argument.
            XmlObjectAssembler.store(configuration, target);
        }

        public ManagerMsg restore(Session session, long id, InputStream source) throws IOException {
            // Reads back the single object that store wrote; if the stream holds another type, the
            // cast throws ClassCastException.
            SecurityServiceConfiguration configuration =
                (SecurityServiceConfiguration)XmlObjectAssembler.restore(source);

            return new SetSecurityServiceConfigurationMsg(session, id, configuration);
        }

        /**
         * Same rule as the outer toChars, but a one-character input is XORed with 0x79.
         */
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x79;
            }
            return chars;
        }

        // XOR-decodes an obfuscated string constant
        private static String decodeString(char[] chars) {
            // Same position-modulo-5 scheme as the outer decodeString, with keys 22, 40, 43, 126
            // and 121; position 8, for example, gives 8 % 5 = 3 and key 126.
            for (int i = 0, n = chars.length; n > i; i++) {
                switch (i % 5) {
                    case 0 : chars[i] ^= 22; break;
                    case 1 : chars[i] ^= 40; break;
                    case 2 : chars[i] ^= 43; break;
                    case 3 : chars[i] ^= 126; break;
                    default : chars[i] ^= 121; break;
                }
            }
            return new String(chars).intern();
        }
    }

    /**
     * Implemented by code that receives this message; accept calls handle with the message itself.
     */
    public interface Handler extends EventHandler {

        void handle(SetSecurityServiceConfigurationMsg setSecurityServiceConfigurationMsg);
    }
}
