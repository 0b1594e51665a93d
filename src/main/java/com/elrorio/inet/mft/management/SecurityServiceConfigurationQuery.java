/*
 * Reads the security service configuration over a session. execute opens a connection and
 * registers the GetSecurityServiceConfigurationMsg and SecurityServiceConfigurationMsg assemblers
 * on it. It then sends the request and waits for a reply of the class named by responseClassName,
 * keeping the SecurityServiceConfiguration taken from that reply for getConfiguration. The reply
 * class is resolved by name on first use and cached in a static field shared by all instances.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.util.event.EventContext;

public final class SecurityServiceConfigurationQuery extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------
    private static final ManagerMsgAssembler[] assemblers = { new GetSecurityServiceConfigurationMsg.Assembler(),
        new SecurityServiceConfigurationMsg.Assembler() };
    /**
     * Null until the first execute; after that the cached Class is passed straight to
     * sendAndAwait.
     */
    static Class responseClass;
    /**
     * Decoded when the class initialises, and used only as lookupClass's argument.
     */
    private static final String responseClassName = decode(unpack(""));

    //~ Instance fields ------------------------------------------------------------------------------------------------
    private SecurityServiceConfiguration configuration;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public SecurityServiceConfigurationQuery(EventContext eventContext) {
        super(eventContext);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public SecurityServiceConfiguration getConfiguration() {
        // Returns null before any run has completed and after a run that threw.
        return configuration;
    }

    protected void execute() throws Exception {
        // Cleared first so a failure during connect, register or await cannot leave an earlier
        // configuration visible.
        configuration = null;
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // The lookup runs only while responseClass is null; the awaited reply is cast to
        // SecurityServiceConfigurationMsg, and only its configuration is stored.
        configuration = ((SecurityServiceConfigurationMsg) sendAndAwait(GetSecurityServiceConfigurationMsg.createOutgoing(session), responseClass == null ? (responseClass = lookupClass(responseClassName)) : responseClass)).getConfiguration();
    }

    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Wraps ClassNotFoundException in an unchecked NoClassDefFoundError and keeps the
            // original as cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an embedded string
    private static char[] unpack(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-char string is touched here: it is XORed with 0x5c (92), decode's key at
            // positions 4, 9 and so on, and then with 12 at decode's index 0.
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by i % 5: index 3 gives key 98, and index 8 gives 3 and again key
            // 98.
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern hands back the pooled copy, so equal results share one String.
        return new String(chars).intern();
    }
}
