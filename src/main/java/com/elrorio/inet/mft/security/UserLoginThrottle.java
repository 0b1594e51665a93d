/*
 * Counts failed logins per username within a time window and disables the account once the counter
 * reports its limit exceeded. If disableDuration is not zero, the account is re-enabled later.
 * Login events create or advance an ExpiringLimit per user. Current-time events sweep those
 * counters and then re-enable accounts whose AccountUnlockTask has expired. Disabling looks the
 * account up, stores it as disabled, schedules the unlock and fires an AccountDisabledEvent. The
 * counter map and unlock set are only touched under the instance lock.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StatisticsException;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.StoreAccountEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public final class UserLoginThrottle extends BindableEventHandler implements UserLoginEvent.Handler, StatisticsException {

    /**
     * All three limits must be zero or more; a disableDuration of zero turns off automatic
     * re-enabling.
     */
    public UserLoginThrottle(Domain domain, int maxFailedLogins, long lockoutWindow, long disableDuration) {
        super(domain);
        Assert.greaterOrEqual(maxFailedLogins, 0L, s_Strings[7]);
        this.maxAttempts = maxFailedLogins;
        Assert.greaterOrEqual(lockoutWindow, 0L, s_Strings[5]);
        this.lockoutWindow = lockoutWindow;
        Assert.greaterOrEqual(disableDuration, 0L, s_Strings[4]);
        this.disableDuration = disableDuration;
        attemptCounters = new HashMap();
        disabledAccounts = new HashSet();
        logger.log(Level.INFO, s_Strings[6] + context);
        bindEvents();
    }

    /**
     * @return maximum allowable failed login attempts within the lockoutWindow
     */
    public int getMaxAttempts() {
        return maxAttempts;
    }

    /**
     * @return period within which failed login attempts are counted
     */
    public long getLockoutWindow() {
        return lockoutWindow;
    }

    /**
     * @return time after which a disabled account is automatically reenabled.
     * Return value of 0 means the account is not reenabled automatically.
     */
    public long getDisableDuration() {
        return disableDuration;
    }

    /**
     * Exactly when a counter starts to report its limit exceeded is decided by ExpiringLimit,
     * which is built from maxAttempts and lockoutWindow.
     */
    public void handle(UserLoginEvent userLoginEvent) {
        boolean flag = IPAccessRule.enabled;
        String username = userLoginEvent.getUsername();
        synchronized (this) {
            // A successful login drops the user's counter. While IPAccessRule.enabled was false on
            // entry, the method returns here without counting anything.
            if (userLoginEvent.isSuccess()) {
                attemptCounters.remove(username);

                if(!flag) {
                    return;
                }
            }

            ExpiringLimit expiringLimit = (ExpiringLimit) attemptCounters.get(username);
            // The counter is created on the user's first counted attempt and kept until it
            // expires, is cleared by a success, or the account is disabled.
            if (expiringLimit == null) {
                expiringLimit = new ExpiringLimit(maxAttempts, lockoutWindow);
                attemptCounters.put(username, expiringLimit);
            }

            expiringLimit.increment();
            if (expiringLimit.isLimitExceeded()) {
                disableAccount(username);
            }
        }
    }

    /**
     * Counters are swept before unlock tasks, so accounts disabled during this sweep get tasks
     * that are already in the set when reenableExpiredAccounts runs.
     */
    public void onCurrentTime(CurrentTimeEvent currentTimeEvent) {
        synchronized (this) {
            expireCounters();
            reenableExpiredAccounts();
        }
    }

    /**
     * A task whose reenableAccount throws stays in the set and is retried on the next time event.
     * When IPAccessRule.enabled was set on entry, the loop stops after one task.
     */
    private void reenableExpiredAccounts() {
        boolean flag = IPAccessRule.enabled;
        if (disableDuration == 0) {
            return;
        }
        for (Iterator iterator = disabledAccounts.iterator(); iterator.hasNext(); ) {
            AccountUnlockTask accountUnlockTask = (AccountUnlockTask) iterator.next();
            if (!accountUnlockTask.isExpired()) {
                continue;
            }
            try {
                accountUnlockTask.reenableAccount(context);
                iterator.remove();
            } catch (Exception e) {
                logger.log(Level.WARNING, s_Strings[2], e);
            }

            if(flag) {
                break;
            }
        }
    }

    /**
     * Binds the login and time event types after the superclass types, resolving each one by name
     * only once.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind((loginEventClass == null) ? (loginEventClass = internalOrExternalClassForName(s_Strings[1])) : loginEventClass, this);
        context.bind((timeEventClass == null) ? (timeEventClass = internalOrExternalClassForName(s_Strings[0])) : timeEventClass, this);
    }

    /**
     * Unbinds the login and time types, then the superclass types.
     */
    protected synchronized void unbindEvents() {
        context.unbind((loginEventClass == null) ? (loginEventClass = internalOrExternalClassForName(s_Strings[1])) : loginEventClass, this);
        context.unbind((timeEventClass == null) ? (timeEventClass = internalOrExternalClassForName(s_Strings[0])) : timeEventClass, this);
        super.unbindEvents();
    }

    /**
     * A counter over its limit disables its account; an expired counter is dropped. When
     * IPAccessRule.enabled was set on entry, only one entry is examined.
     */
    private void expireCounters() {
        boolean flag = IPAccessRule.enabled;
        Iterator iterator = attemptCounters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ExpiringLimit expiringLimit = (ExpiringLimit) entry.getValue();
            if (expiringLimit.isLimitExceeded()) {
                disableAccount((String) entry.getKey());
                if(!flag) {
                    continue;
                }
            }

            if (expiringLimit.isExpired()) {
                iterator.remove();
            }

            if(flag) {
                break;
            }
        }
    }

    /**
     * The counter is removed first, so later failures start a fresh count. A missing or already
     * disabled account ends the method with nothing stored and no event. Storing comes before
     * scheduling and the disabled event, so if the store throws, neither happens and only a
     * warning is logged.
     */
    private void disableAccount(String login) {
        attemptCounters.remove(login);
        AccountLookupEvent lookupEvent = new AccountLookupEvent(context, login);
        Account account = lookupEvent.execute().getAccount();
        if (account == null || !account.isEnabled()) {
            return;
        }
        account.setEnabled(false);
        try {
            StoreAccountEvent updateEvent = new StoreAccountEvent(context, account);
            updateEvent.fire();
            scheduleReenable(account);
            AccountDisabledEvent evt = new AccountDisabledEvent(context, login);
            evt.fire();
        } catch (Exception e) {
            logger.log(Level.WARNING, s_Strings[3] + context);
        }
    }

    /**
     * A task is added only when disableDuration is positive, which matches the early return in
     * reenableExpiredAccounts.
     */
    private void scheduleReenable(Account account) {
        if (disableDuration > 0) {
            AccountUnlockTask accountUnlockTask = new AccountUnlockTask(account.getLogin(), disableDuration, null);
            disabledAccounts.add(accountUnlockTask);
        }
    }

    private final int maxAttempts;
    private final long lockoutWindow;
    private final long disableDuration;
    /**
     * Maps a username to its ExpiringLimit.
     */
    private final Map attemptCounters;
    /**
     * Holds the AccountUnlockTask instances waiting to re-enable accounts.
     */
    private final Set disabledAccounts;

    static Class loginEventClass;
    static Class timeEventClass;

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError, keeping the original as the cause.
     */
    static Class internalOrExternalClassForName(String class_name) {
        try {
            return Class.forName(class_name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] s_Strings;

    // Decodes the string table
    static {
        String[] strings = new String[]{
                /* 0 */ "",
                /* 1 */ "",
                /* 2 */ "",
                /* 3 */ "",
                /* 4 */ "",
                /* 5 */ "",
                /* 6 */ "",
                /* 7 */ ""
        };
        // Uses the shared position mod 5 XOR scheme with this class's keys. A one-character entry
        // first gets an extra XOR with the position-4 key.
        for (int n = 0; n < strings.length; n++) {
            String string = strings[n];
            char[] c = string.toCharArray();
            if(c.length == 1) {
                c[0] = (char) (c[0] ^ 69);
            }
            int i = 0;
            int j;
            for (j = c.length; i < j; i++) {
                switch (i % 5) {
                    case 0:
                        c[i] = (char) (c[i] ^ 89);
                        break;
                    case 1:
                        c[i] = (char) (c[i] ^ 112);
                        break;
                    case 2:
                        c[i] = (char) (c[i] ^ 1);
                        break;
                    case 3:
                        c[i] = (char) (c[i] ^ 10);
                        break;
                    default:
                        c[i] = (char) (c[i] ^ 69);
                }
            }
            strings[n] = new String(c).intern();
        }
        s_Strings = strings;
    }
}
