/*
 * Reads the configuration over a session. execute opens a connection and registers the
 * GetManagerConfigurationMsg and ManagerConfigurationMsg assemblers on it. It then sends the
 * request and waits for a reply of the class named by responseClassName. Only the
 * ManagerConfiguration taken from that reply is stored for getConfiguration. The reply class is
 * looked up once and cached in a static field shared across instances.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.util.event.EventContext;

public final class ManagerConfigurationQuery extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------
    private static final ManagerMsgAssembler[] assemblers = { new GetManagerConfigurationMsg.Assembler(),
        new ManagerConfigurationMsg.Assembler() };
    /**
     * Starts null; the first execute fills it through lookupClass, and later runs skip the lookup.
     */
    static Class configurationMsgClass;
    /**
     * Decoded at class initialisation and passed only to lookupClass.
     */
    private static final String responseClassName = decode(unpack(""));

    //~ Instance fields ------------------------------------------------------------------------------------------------
    private ManagerConfiguration configuration;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ManagerConfigurationQuery(EventContext eventContext) {
        super(eventContext);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public ManagerConfiguration getConfiguration() {
        // Returns null until an execute has completed, and also after a run that threw.
        return configuration;
    }

    protected void execute() throws Exception {
        // Cleared before any step that can throw, so a failed run cannot leave a stale
        // configuration behind.
        configuration = null;
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // The awaited reply is cast to ManagerConfigurationMsg, and its configuration is extracted
        // and kept while the message is dropped.
        configuration = ((ManagerConfigurationMsg) sendAndAwait(GetManagerConfigurationMsg.createOutgoing(session),
            configurationMsgClass == null
            ? (configurationMsgClass = lookupClass(responseClassName))
            : configurationMsgClass)).getConfiguration();
    }

    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError,
            // keeping the original as cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an embedded string
    private static char[] unpack(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Alters only a one-char string, XORing it with 0x30 (48), the same key decode uses at
            // positions 4, 9 and so on; decode then XORs index 0 with 69.
            chars[0] ^= 0x30;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by i % 5: index 6 gives 1 and so key 49, and index 4 gives the
            // default 48.
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern makes equal decoded results share one pooled String.
        return new String(chars).intern();
    }
}
