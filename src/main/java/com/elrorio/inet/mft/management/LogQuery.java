/*
 * Fetches a named log's text over a session. The constructor keeps a log name and a non-negative
 * count. execute opens a connection, registers the GetLogMsg and LogMsg assemblers and sends a
 * GetLogMsg carrying both values. It then waits for a reply of the class named by strings[0] and
 * stores only the reply's log text. The reply class is resolved once and cached statically for all
 * instances.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class LogQuery extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------
    private static final ManagerMsgAssembler[] assemblers = { new GetLogMsg.Assembler(),
        new LogMsg.Assembler() };
    /**
     * Null until the first execute looks up strings[0]; after that every instance reuses it.
     */
    static Class responseClass;
    /**
     * Both entries are built at class initialisation: strings[0] is the reply class name and
     * strings[1] the message handed to the count check.
     */
    private static final String[] strings = { decode(unpack("")),
        decode(unpack("")) };

    //~ Instance fields ------------------------------------------------------------------------------------------------
    private final String logName;
    private final int count;
    private String log;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public LogQuery(EventContext eventContext, String logName, int count) {
        super(eventContext);

        // logName goes to Assert.notNull before it is stored, so a null is caught at construction,
        // not when execute builds the request.
        Assert.notNull(logName);
        this.logName = logName;
        // count is checked with Assert.greaterOrEqual against 0, so 0 is accepted and only
        // negative values are rejected.
        Assert.greaterOrEqual(count, 0L, strings[1]);
        this.count = count;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getLog() {
        return log;
    }

    protected void execute() throws Exception {
        // Reset first so a failing run leaves getLog returning null rather than the text from an
        // earlier run.
        log = null;
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // The reply is cast to LogMsg and only its getLog() result is kept, so the message object
        // itself is not retained.
        log = ((LogMsg) sendAndAwait(GetLogMsg.createOutgoing(session, logName, count), responseClass == null
            ? (responseClass = lookupClass(strings[0]))
            : responseClass)).getLog();
    }

    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns ClassNotFoundException into an unchecked NoClassDefFoundError whose cause is
            // the original exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an embedded string
    private static char[] unpack(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A string of exactly one char is first XORed with 3, the key decode uses at positions
            // 4, 9 and so on; decode then applies key 43 at index 0.
            chars[0] ^= 3;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on i % 5: index 8 gives 3 and so key 55, and index 10 wraps to 0 and
            // key 43.
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }
}
