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

    public FailedLoginBlocker(EventContext eventcontext, int i, long l, long l1)
    {
        super(eventcontext);
        Assert.greaterOrEqual(i, 0L, strings[7]);
        maxFailures = i;
        Assert.greaterOrEqual(l, 0L, strings[4]);
        failureWindow = l;
        Assert.greaterOrEqual(l1, 0L, strings[6]);
        blockDuration = l1;
        attemptsByIp = new HashMap();
        pendingUnblocks = new HashSet();
        logger.log(Level.INFO, (new StringBuffer()).append(strings[5]).append(context).toString());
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

    public void handle(UserLoginEvent userloginevent)
    {
        String s = InetTools.getIP(userloginevent.getClientIP());
        synchronized(this)
        {
            countFailure:
            {
                // A successful login clears the failure history of the address
                if(userloginevent.isSuccess())
                {
                    attemptsByIp.remove(s);
                    if(!IPAccessRule.enabled)
                        break countFailure;
                }
                ExpiringLimit expiringlimit = (ExpiringLimit)attemptsByIp.get(s);
                if(expiringlimit == null)
                {
                    expiringlimit = new ExpiringLimit(maxFailures, failureWindow);
                    attemptsByIp.put(s, expiringlimit);
                }
                expiringlimit.increment();
                if(expiringlimit.isLimitExceeded())
                    blockIp(s);
            }
        }
    }

    public void onCurrentTime(CurrentTimeEvent currenttimeevent)
    {
        synchronized(this)
        {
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
            if(!iterator.hasNext())
                break;
            Map.Entry entry = (Map.Entry)iterator.next();
            ExpiringLimit expiringlimit = (ExpiringLimit)entry.getValue();
            checkExpiry:
            {
                if(expiringlimit.isLimitExceeded())
                {
                    blockIp((String)entry.getKey());
                    if(!flag)
                        break checkExpiry;
                }
                if(expiringlimit.isExpired())
                    iterator.remove();
            }
        } while(!flag);
    }

    private void releaseExpiredBlocks()
    {
        boolean flag = IPAccessRule.enabled;
        if(blockDuration == 0L)
            return;
        Iterator iterator = pendingUnblocks.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ExpiringToken expiringtoken = (ExpiringToken)iterator.next();
            if(expiringtoken.isExpired())
            {
                try
                {
                    expiringtoken.sendExpiryNotice(context);
                    iterator.remove();
                }
                catch(Exception exception)
                {
                    logger.log(Level.WARNING, strings[0], exception);
                }
                if(flag)
                    break;
            }
        } while(true);
    }

    protected synchronized void bindEvents()
    {
        super.bindEvents();
        EventContext eventcontext = context;
        Class class1 = timeEventClass;
        if(class1 == null)
            class1 = timeEventClass = loadClass(strings[2]);
        eventcontext.bind(class1, this);
        eventcontext = context;
        class1 = loginEventClass;
        if(class1 == null)
            class1 = loginEventClass = loadClass(strings[1]);
        eventcontext.bind(class1, this);
    }

    protected synchronized void unbindEvents()
    {
        EventContext eventcontext = context;
        Class class1 = timeEventClass;
        if(class1 == null)
            class1 = timeEventClass = loadClass(strings[2]);
        eventcontext.unbind(class1, this);
        eventcontext = context;
        class1 = loginEventClass;
        if(class1 == null)
            class1 = loginEventClass = loadClass(strings[1]);
        eventcontext.unbind(class1, this);
        super.unbindEvents();
    }

    private void blockIp(String s)
    {
        attemptsByIp.remove(s);
        try
        {
            (new IPAccessRuleEvent(context, s, blockReason)).fire();
            scheduleUnblock(s);
            (new IPBlockedEvent(context, s)).fire();
        }
        catch(HandleException handleexception)
        {
            logger.log(Level.WARNING, strings[3], handleexception);
        }
    }

    private void scheduleUnblock(String s)
    {
        if(blockDuration > 0L)
            pendingUnblocks.add(new ExpiringToken(s, blockDuration));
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
