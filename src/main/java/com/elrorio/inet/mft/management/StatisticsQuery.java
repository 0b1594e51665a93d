/*
 * Fetches statistics for one domain name over a session. The constructor keeps a non-null domain
 * name. execute opens a connection, registers the GetStatisticsMsg and StatisticsMsg assemblers
 * and sends a GetStatisticsMsg for that domain. It waits for a reply of the class named by
 * responseClassName and keeps only its Statistics. The reply class is resolved once and cached
 * statically for all instances.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StatisticsQuery extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------
    private static final ManagerMsgAssembler[] assemblers = { new GetStatisticsMsg.Assembler(),
        new StatisticsMsg.Assembler() };
    /**
     * Filled by the first execute through lookupClass and reused by later runs in any instance.
     */
    static Class responseClass;
    /**
     * Built at class initialisation and used only as the class name given to lookupClass.
     */
    private static final String responseClassName = decode(unpack(""));

    //~ Instance fields ------------------------------------------------------------------------------------------------
    private final String domainName;
    private Statistics statistics;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public StatisticsQuery(EventContext eventContext, String domainName) {
        super(eventContext);

        // Passed to Assert.notNull before it is stored, so a null domain is caught at
        // construction.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public Statistics getStatistics() {
        // Returns null until a run completes, and again after a run that threw.
        return statistics;
    }

    protected void execute() throws Exception {
        // Reset first so that a failure in any following step leaves statistics null.
        statistics = null;
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // The awaited reply is cast to StatisticsMsg, and its Statistics object is kept instead of
        // the message.
        statistics = ((StatisticsMsg) sendAndAwait(GetStatisticsMsg.createOutgoing(session, domainName), responseClass == null
            ? (responseClass = lookupClass(responseClassName))
            : responseClass)).getStatistics();
    }

    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the
            // original attached as cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an embedded string
    private static char[] unpack(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Changes only a one-char string, XORing it with 0x24 (36), decode's key at positions
            // 4, 9 and so on; decode then applies 119 at index 0.
            chars[0] ^= 0x24;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key comes from i % 5: index 5 gives 0 and so key 119, and index 7 gives 2 and
            // key 50.
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }
}
