/*
 * Fetches the reports for one domain name over a session. The constructor keeps a non-null domain
 * name. execute opens a connection, registers the GetReportsMsg and ReportsMsg assemblers and
 * sends a GetReportsMsg for that domain. It then waits for a reply of the class named by
 * responseClassName and stores the Report array taken from it. The reply class is resolved once
 * and cached statically for all instances.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class ReportsQuery extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------
    private static final ManagerMsgAssembler[] assemblers = { new GetReportsMsg.Assembler(),
        new ReportsMsg.Assembler() };
    /**
     * Filled by the first execute and reused by every later one, in any instance.
     */
    static Class responseClass;
    /**
     * Built at class initialisation from unpack and decode; it is used only as the class name for
     * lookupClass.
     */
    private static final String responseClassName = decode(unpack(""));

    //~ Instance fields ------------------------------------------------------------------------------------------------
    private final String domainName;
    private Report[] reports;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ReportsQuery(EventContext eventContext, String domainName) {
        super(eventContext);

        // Checked with Assert.notNull before it is stored, so a null name is caught when the query
        // is built.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public Report[] getReports() {
        // Returns the array kept from the last successful run, or null if no run has finished or
        // the last one threw.
        return reports;
    }

    protected void execute() throws Exception {
        // Reset before connecting so an exception in any later step leaves reports null.
        reports = null;
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // The reply is cast to ReportsMsg and only its Report array is kept.
        reports = ((ReportsMsg) sendAndAwait(GetReportsMsg.createOutgoing(session, domainName), responseClass == null
            ? (responseClass = lookupClass(responseClassName))
            : responseClass)).getReports();
    }

    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows the missing class as an unchecked NoClassDefFoundError, with the
            // ClassNotFoundException as cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an embedded string
    private static char[] unpack(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-char input only, XORs that char with 7, which is also decode's key at
            // positions 4, 9 and so on; decode then applies 65 at index 0.
            chars[0] ^= 7;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key follows i % 5: index 12 gives 2 and so key 53, and index 5 wraps back to key
            // 65.
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Returns the interned instance, so equal results are one shared object.
        return new String(chars).intern();
    }
}
