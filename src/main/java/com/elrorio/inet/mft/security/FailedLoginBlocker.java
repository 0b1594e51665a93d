/*
 * Blocks client addresses that fail to log in too often. Each login event updates a per-address
 * ExpiringLimit, and when one exceeds maxFailures the address is dropped from tracking, an access
 * rule event is fired for it, an unblock token is queued and an IPBlockedEvent is fired. Time
 * events drive cleanup, first sweeping attempt records and then sending notices for unblock tokens
 * that have expired. Both collections are touched only while the instance lock is held.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.StatisticsException;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class FailedLoginBlocker extends BindableEventHandler
    implements UserLoginEvent.Handler, StatisticsException
{

    public FailedLoginBlocker(EventContext eventContext, int failureLimit, long window, long duration)
    {
        super(eventContext);
        // Each limit may be zero; a zero blockDuration means no block is ever queued for release.
        Assert.greaterOrEqual(failureLimit, 0L, strings[7]);
        maxFailures = failureLimit;
        Assert.greaterOrEqual(window, 0L, strings[4]);
        failureWindow = window;
        Assert.greaterOrEqual(duration, 0L, strings[6]);
        blockDuration = duration;
        attemptsByIp = new HashMap();
        pendingUnblocks = new HashSet();
        logger.log(Level.INFO, (new StringBuffer()).append(strings[5]).append(context).toString());
        // Called last, after both collections exist, so an early event never meets a null field.
        bindEvents();
    }

    public int getMaxFailures()
    {
        return maxFailures;
    }

    public long getFailureWindow()
    {
        return failureWindow;
    }

    public long getBlockDuration()
    {
        return blockDuration;
    }

    public void handle(UserLoginEvent event)
    {
        String ip = InetTools.getIP(event.getClientIP());
        synchronized(this)
        {
            countFailure:
            {
                // A successful login clears the failure history of the address
                if(event.isSuccess())
                {
                    attemptsByIp.remove(ip);
                    // With IPAccessRule.enabled set, a success does not stop here: after its
                    // history is cleared it falls through and is recorded in a fresh limit in the
                    // same way as a failure.
                    if(!IPAccessRule.enabled)
                        break countFailure;
                }
                ExpiringLimit attempts = (ExpiringLimit)attemptsByIp.get(ip);
                if(attempts == null)
                {
                    // Created the first time the address is seen, using the configured maximum and
                    // window.
                    attempts = new ExpiringLimit(maxFailures, failureWindow);
                    attemptsByIp.put(ip, attempts);
                }
                attempts.increment();
                // blockIp drops this record, so after a block the next failure from the address
                // starts a new count.
                if(attempts.isLimitExceeded())
                    blockIp(ip);
            }
        }
    }

    public void onCurrentTime(CurrentTimeEvent event)
    {
        synchronized(this)
        {
            // Attempt records are swept before unblock tokens, both within one hold of the lock,
            // so login events cannot interleave.
            expireAttempts();
            releaseExpiredBlocks();
        }
    }

    private void expireAttempts()
    {
        boolean flag = IPAccessRule.enabled;
        Iterator iterator = attemptsByIp.entrySet().iterator();
        do
        {
            // The loop condition is !flag, so when IPAccessRule.enabled is true the body runs at
            // most once and only the first entry is examined per tick.
            if(!iterator.hasNext())
                break;
            Map.Entry entry = (Map.Entry)iterator.next();
            ExpiringLimit attempts = (ExpiringLimit)entry.getValue();
            checkExpiry:
            {
                if(attempts.isLimitExceeded())
                {
                    blockIp((String)entry.getKey());
                    // With the flag clear, a blocked entry skips the expiry test, because blockIp
                    // has already removed it from the map.
                    if(!flag)
                        break checkExpiry;
                }
                if(attempts.isExpired())
                    iterator.remove();
            }
        } while(!flag);
    }

    private void releaseExpiredBlocks()
    {
        boolean flag = IPAccessRule.enabled;
        // A zero duration means scheduleUnblock never queued anything, so there is nothing to
        // release.
        if(blockDuration == 0L)
            return;
        Iterator iterator = pendingUnblocks.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ExpiringToken token = (ExpiringToken)iterator.next();
            if(token.isExpired())
            {
                try
                {
                    token.sendExpiryNotice(context);
                    iterator.remove();
                }
                catch(Exception e)
                {
                    // A failed notice leaves its token queued, so it is retried on the next time
                    // event.
                    logger.log(Level.WARNING, strings[0], e);
                }
                // With IPAccessRule.enabled set, the sweep stops after the first expired token;
                // otherwise it walks the whole set.
                if(flag)
                    break;
            }
        } while(true);
    }

    protected synchronized void bindEvents()
    {
        super.bindEvents();
        EventContext eventContext = context;
        Class eventClass = timeEventClass;
        if(eventClass == null)
            eventClass = timeEventClass = loadClass(strings[2]);
        eventContext.bind(eventClass, this);
        eventContext = context;
        eventClass = loginEventClass;
        if(eventClass == null)
            eventClass = loginEventClass = loadClass(strings[1]);
        eventContext.bind(eventClass, this);
    }

    protected synchronized void unbindEvents()
    {
        EventContext eventContext = context;
        Class eventClass = timeEventClass;
        if(eventClass == null)
            eventClass = timeEventClass = loadClass(strings[2]);
        eventContext.unbind(eventClass, this);
        eventContext = context;
        eventClass = loginEventClass;
        if(eventClass == null)
            eventClass = loginEventClass = loadClass(strings[1]);
        eventContext.unbind(eventClass, this);
        super.unbindEvents();
    }

    private void blockIp(String ip)
    {
        // Dropping the record first means that even a failed block leaves no count behind to
        // trigger again on the next failure.
        attemptsByIp.remove(ip);
        try
        {
            (new IPAccessRuleEvent(context, ip, blockReason)).fire();
            // Runs only after the access rule event was fired without error; if that fire throws
            // HandleException, no unblock is scheduled and no IPBlockedEvent is sent.
            scheduleUnblock(ip);
            (new IPBlockedEvent(context, ip)).fire();
        }
        catch(HandleException e)
        {
            logger.log(Level.WARNING, strings[3], e);
        }
    }

    private void scheduleUnblock(String ip)
    {
        // A zero duration adds no token, so the block is never released by this class.
        if(blockDuration > 0L)
            pendingUnblocks.add(new ExpiringToken(ip, blockDuration));
    }

    // Resolves an event class by its name
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 63;
        return ac;
    }

    // Reverses the XOR applied to the embedded strings
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
            ac[j] ^= bytes[j % 5];

        return (new String(ac)).intern();
    }

    private static final byte bytes[] = {
        87, 32, 61, 118, 63
    };
    /**
     * Must stay below bytes: static initializers run in text order, and decodeString would read a
     * null key array if this line came first.
     */
    private static final String blockReason = decodeString(toChars(""));
    private final int maxFailures;
    private final long failureWindow;
    private final long blockDuration;
    private final Map attemptsByIp;
    private final Set pendingUnblocks;
    static Class timeEventClass;
    static Class loginEventClass;
    private static final String strings[];

    static 
    {
        strings = new String[8];
        strings[0] = decodeString(toChars(""));
        strings[1] = decodeString(toChars(""));
        strings[2] = decodeString(toChars(""));
        strings[3] = decodeString(toChars(""));
        strings[4] = decodeString(toChars(""));
        strings[5] = decodeString(toChars(""));
        strings[6] = decodeString(toChars(""));
        strings[7] = decodeString(toChars(""));
    }
}
