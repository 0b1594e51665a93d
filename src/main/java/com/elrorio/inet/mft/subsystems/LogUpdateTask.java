/*
 * Sends a formatted transfer record as a log message through the owning subsystem's sender, then
 * fires a LogUpdatedEvent with the same record on the subsystem's event context. The constructor
 * captures the subsystem, a name string and the record. execute runs both steps in that order, so
 * listeners hear of the update only after sendMessage returns. Any Throwable from formatting,
 * sending or firing is caught and logged at WARNING through the subsystem's logger and is not
 * rethrown, even though execute declares Exception.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.audit.logging.RecordFormatter;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;

final class LogUpdateTask extends AbstractTask
{

    public LogUpdateTask(AuthenticationSubsystem subsystem, String s, TransferRecord record)
    {
        owner = subsystem;
        name = s;
        logEvent = record;
    }

    protected void execute()
        throws Exception
    {
        // Both calls share one try block, so if sendMessage throws, the LogUpdatedEvent is never
        // fired for this record.
        try
        {
            // syslog facility 13 (log audit), severity 6 (informational)
            AuthenticationSubsystem.senderOf(owner).sendMessage(MessageCategory.CATEGORY_13, MessageSeverity.SEVERITY_6, (new RecordFormatter()).formatRecord(logEvent), name);
            (new LogUpdatedEvent(AuthenticationSubsystem.contextOf(owner), logEvent)).fire();
        }
        catch(Throwable throwable)
        {
            AuthenticationSubsystem.loggerOf(owner).log(Level.WARNING, message, throwable);
        }
    }

    private final String name;
    private final TransferRecord logEvent;
    private final AuthenticationSubsystem owner;
    /**
     * Built once at class initialization by passing the literal through decodeChars and then
     * decodeString.
     */
    private static final String message = decodeString(decodeChars(""));

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character array gets this extra XOR; arrays of any other length are returned
        // as they came in.
        if(ac.length == 1)
            ac[0] ^= 82;
        return ac;
    }

    // XOR-decodes a string constant with a five-character key
    private static String decodeString(char ac[])
    {
        char ac1[] = ac;
        int i = ac1.length;
        for(int j = 0; j < i; j++)
        {
            char c = ac1[j];
            char c1;
            // The key character repeats every five positions: index 7 gives 7 % 5 = 2, so the case
            // 2 character is used.
            switch(j % 5)
            {
            case 0: // '\0'
                c1 = 's';
                break;

            case 1: // '\001'
                c1 = 't';
                break;

            case 2: // '\002'
                c1 = 'o';
                break;

            case 3: // '\003'
                c1 = '7';
                break;

            default:
                c1 = 'R';
                break;
            }
            // ac1 aliases ac, so the caller's array is overwritten in place rather than copied.
            ac[j] = (char)(c ^ c1);
        }

        // Interning makes equal decoded constants share one String instance.
        return (new String(ac)).intern();
    }
}
