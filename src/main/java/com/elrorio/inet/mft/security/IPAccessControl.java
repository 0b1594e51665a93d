/*
 * Keeps an ordered list of IP access rules and uses it to allow or deny incoming resource and
 * session connections by the caller's address. The rules start from the constructor's array. They
 * can be read out through provideRules, replaced as a whole through replaceRules, given a new deny
 * entry through onSecurityEvent, or cleared of a deny entry through removeBlockRule. Each change
 * happens under the instance lock. After the lock is released, an IPAccessRulesUpdatedEvent fires
 * with a fresh snapshot. The handler binds itself to its event context when it is built, resolving
 * the bound types by name from a static string table.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.ResourcePermissionHandler;
import com.elrorio.inet.ResourcePermissionRequest;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.session.SessionConnectionHandler;
import com.elrorio.inet.session.SessionConnectionRequest;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class IPAccessControl extends BindableEventHandler implements ResourcePermissionHandler, SessionConnectionHandler, AccountEventListener, QuotaReportHandler, SecurityEventListener, UploadQuotaStatusHandler {

    /**
     * The caller's array is copied into a new ArrayList, so later clear and add calls never write
     * through to it. A null array is rejected by the assert. Binding comes last, so no check runs
     * before the list exists.
     */
    public IPAccessControl(EventContext context, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(rules);
        this.rules = new ArrayList(Arrays.asList(rules));
        logger.log(Level.INFO, s_Strings[6] + this.context);
        bindEvents();
    }

    /**
     * The array is new, but its elements are the same rule objects held in the list. So the
     * in-place setAllowed and setReason calls in onSecurityEvent also show through snapshots taken
     * earlier.
     */
    public synchronized IPAccessRule[] getRules() {
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    /**
     * The request's resource name is treated as the address. Only a refusal is recorded; an
     * allowed request is left untouched.
     */
    public void checkConnection(ResourcePermissionRequest resourcePermissionRequest) {
        String address = resourcePermissionRequest.getResourceName();
        if (!isAddressAllowed(address)) {
            resourcePermissionRequest.setDenied(new InvalidCredentialsException());
        }
    }

    /**
     * Same check as checkConnection, but the address comes from the session's remote end.
     */
    public void checkSessionConnection(SessionConnectionRequest connectionRequest) {
        String address = connectionRequest.getSession().getRemoteAddress();
        if (!isAddressAllowed(address)) {
            connectionRequest.setDenied(new InvalidCredentialsException());
        }
    }

    public void provideRules(IPAccessRulesEvent rulesEvent) {
        rulesEvent.setRules(getRules());
    }

    /**
     * Clear and refill happen in one locked block, so isAddressAllowed, which locks the same
     * monitor, never sees a half-replaced list. The update event and setHandled run after the lock
     * is released.
     */
    public void replaceRules(AccessRulesEvent accessRulesEvent) {
        IPAccessRule[] rule = accessRulesEvent.getRules();
        synchronized (this) {
            rules.clear();
            rules.addAll(Arrays.asList(rule));
        }
        IPAccessRulesUpdatedEvent updateEvent = new IPAccessRulesUpdatedEvent(context, getRules());
        updateEvent.fire();
        accessRulesEvent.setHandled();
    }

    /**
     * The rule is taken out and put back at index 0 because the first matching rule decides, so a
     * block placed in front overrides any allow rule after it. For example, rules [allow X] and an
     * event for Y give [deny Y, allow X]. If the address already has a deny rule, the method
     * returns early: no update event fires and setHandled is not called.
     */
    public void onSecurityEvent(IPAccessRuleEvent ruleEvent) {
        synchronized (this) {
            IPAccessRule rule = findRule(ruleEvent.getAddress());
            if (rule != null) {
                if (!rule.isAllowed()) {
                    return;
                }

                rules.remove(rule);
                rule.setAllowed(false);
                rule.setReason(ruleEvent.getReason());
            } else {
                rule = new IPAccessRule(ruleEvent.getAddress(), ruleEvent.getReason(), false);
            }

            rules.add(0, rule);
        }
        IPAccessRulesUpdatedEvent updateEvent = new IPAccessRulesUpdatedEvent(context, getRules());
        updateEvent.fire();
        ruleEvent.setHandled();
    }

    /**
     * Only a deny rule whose mask equals the text exactly is removed; an allow rule with that mask
     * stays. The update event fires even when nothing was removed.
     */
    public void removeBlockRule(TextEvent textEvent) {
        synchronized (this) {
            IPAccessRule rule = findRule(textEvent.getText());
            if (rule != null && !rule.isAllowed()) {
                rules.remove(rule);
            }
        }
        IPAccessRulesUpdatedEvent updateEvent = new IPAccessRulesUpdatedEvent(context, getRules());
        updateEvent.fire();
        textEvent.setHandled();
    }

    /**
     * Compares the raw string to each mask with equals, not with the pattern test matches() uses,
     * and returns the first equal rule. It must be called while holding the instance lock.
     */
    private IPAccessRule findRule(String address) {
        boolean flag = IPAccessRule.enabled;
        Iterator it = rules.iterator();
        do {
            if (!it.hasNext()) {
                break;
            }

            IPAccessRule rule = (IPAccessRule) it.next();
            if (rule.getAddressMask().equals(address)) {
                return rule;
            }
        } while (!flag);

        return null;
    }

    /**
     * Each event type is resolved once with Class.forName and cached in a static field, then this
     * handler is bound to it after the superclass bindings.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind((ruleClassF == null) ? (ruleClassF = internalOrExternalClassForName(s_Strings[5])) : ruleClassF, this);
        context.bind((ruleClassG == null) ? (ruleClassG = internalOrExternalClassForName(s_Strings[0])) : ruleClassG, this);
        context.bind((ruleClassH == null) ? (ruleClassH = internalOrExternalClassForName(s_Strings[2])) : ruleClassH, this);
        context.bind((ruleClassI == null) ? (ruleClassI = internalOrExternalClassForName(s_Strings[4])) : ruleClassI, this);
        context.bind((ruleClassJ == null) ? (ruleClassJ = internalOrExternalClassForName(s_Strings[1])) : ruleClassJ, this);
        context.bind((ruleClassK == null) ? (ruleClassK = internalOrExternalClassForName(s_Strings[3])) : ruleClassK, this);
    }

    /**
     * Unbinds the same six types that bindEvents bound, then lets the superclass unbind, which is
     * the reverse of the binding order.
     */
    protected synchronized void unbindEvents() {
        context.unbind((ruleClassF == null) ? (ruleClassF = internalOrExternalClassForName(s_Strings[5])) : ruleClassF, this);
        context.unbind((ruleClassG == null) ? (ruleClassG = internalOrExternalClassForName(s_Strings[0])) : ruleClassG, this);
        context.unbind((ruleClassH == null) ? (ruleClassH = internalOrExternalClassForName(s_Strings[2])) : ruleClassH, this);
        context.unbind((ruleClassI == null) ? (ruleClassI = internalOrExternalClassForName(s_Strings[4])) : ruleClassI, this);
        context.unbind((ruleClassJ == null) ? (ruleClassJ = internalOrExternalClassForName(s_Strings[1])) : ruleClassJ, this);
        context.unbind((ruleClassK == null) ? (ruleClassK = internalOrExternalClassForName(s_Strings[3])) : ruleClassK, this);
        super.unbindEvents();
    }

    // The first matching rule decides; an address matching no rule is denied
    private synchronized boolean isAddressAllowed(String address) {
        // Matching runs on the value InetTools.getIP derives from the address, whereas findRule
        // compares raw strings. For example, with [deny A, allow B], an address matched by both is
        // denied.
        boolean flag = IPAccessRule.enabled;
        String ip = InetTools.getIP(address);
        int i = 0;
        for (int j = rules.size(); i < j; i++) {
            IPAccessRule rule = (IPAccessRule) rules.get(i);
            if (rule.matches(ip)) {
                return rule.isAllowed();
            }
            // When IPAccessRule.enabled was set on entry, only the first rule is consulted.
            if(flag) {
                break;
            }
        }

        // No match, or an empty list, means the address is refused.
        return false;
    }

    /**
     * The list is ordered, and its order decides the result. All reads and writes go through the
     * instance lock.
     */
    private final List rules;

    static Class ruleClassF;
    static Class ruleClassG;
    static Class ruleClassH;
    static Class ruleClassI;
    static Class ruleClassJ;
    static Class ruleClassK;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError and keeps it as the
     * cause, so a missing event type fails binding with an error.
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
                /* 6 */ ""
        };
        // Each character is XORed with one of five keys, chosen by its position mod 5. A
        // one-character entry is first XORed with the key used for position 4. The results are
        // interned.
        for (int n = 0; n < strings.length; n++) {
            String string = strings[n];
            char[] c = string.toCharArray();
            if(c.length == 1) {
                c[0] = (char) (c[0] ^ 38);
            }
            int i = 0;
            int j;
            for (j = c.length; i < j; i++) {
                switch (i % 5) {
                    case 0:
                        c[i] = (char) (c[i] ^ 125);
                        break;
                    case 1:
                        c[i] = (char) (c[i] ^ 88);
                        break;
                    case 2:
                        c[i] = (char) (c[i] ^ 64);
                        break;
                    case 3:
                        c[i] = (char) (c[i] ^ 90);
                        break;
                    default:
                        c[i] = (char) (c[i] ^ 38);
                }
            }
            strings[n] = new String(c).intern();
        }
        s_Strings = strings;
    }
}
