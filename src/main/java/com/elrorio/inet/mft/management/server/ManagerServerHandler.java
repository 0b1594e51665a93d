/*
 * Serves manager-protocol requests that list, store and delete the accounts and groups of a named
 * domain, and that kick a logged-in user. The constructor binds this handler to three event
 * classes on the event context. Each session event then binds it on that session for seven message
 * classes and registers the message assemblers, so later messages on the session reach the
 * matching handle overload. Every message handler resolves the domain through getService, fires
 * datastore events, answers on the message's connection with ok, data or an error, and marks the
 * message handled in a finally block. A synchronized map of per-domain session trackers is filled
 * on binding requests and cleared on domain destruction, and the kick path uses it to log a user
 * out.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainHandler;
import com.elrorio.inet.mft.datastore.AccountCountEvent;
import com.elrorio.inet.mft.datastore.AccountStore;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.DeleteAccountEvent;
import com.elrorio.inet.mft.datastore.DeleteGroupEvent;
import com.elrorio.inet.mft.datastore.GroupStore;
import com.elrorio.inet.mft.datastore.StoreAccountEvent;
import com.elrorio.inet.mft.datastore.StoreGroupEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ManagerServerHandler extends AbstractManagerHandler implements ConnectionRequestHandler2,
        DomainHandler, CommandEventHandler2, GetAccountsMsg.Handler, StoreAccountMsg.Handler, DeleteAccountMsg.Handler,
        GetGroupsMsg.Handler, StoreGroupMsg.Handler, DeleteGroupMsg.Handler, KickUserMsg.Handler {

    /**
     * Registered on every session in handle(SourceEvent), so each session can assemble the nine
     * request and reply message types handled here.
     */
    protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
            new GetAccountsMsg.Assembler(), new AccountsMsg.Assembler(),
            new StoreAccountMsg.Assembler(), new DeleteAccountMsg.Assembler(),
            new GetGroupsMsg.Assembler(), new GroupsMsg.Assembler(),
            new StoreGroupMsg.Assembler(), new DeleteGroupMsg.Assembler(),
            new KickUserMsg.Assembler()
    };

    /**
     * Maps a domain name to its UserSessionTracker; put and remove run inside synchronized
     * methods, and the map itself is synchronized as well.
     */
    private final Map domainSessions = Collections.synchronizedMap(new HashMap());

    /**
     * Cached Class objects, each filled lazily on first use through loadClass with a name from the
     * string table and reused afterwards.
     */
    static Class loginEventClass;
    static Class sessionEventClass;
    static Class accountEventClass;
    static Class getAccountsHandlerClass;
    static Class storeAccountHandlerClass;
    static Class deleteAccountHandlerClass;
    static Class getGroupsHandlerClass;
    static Class storeGroupHandlerClass;
    static Class deleteGroupHandlerClass;
    static Class kickUserHandlerClass;
    static Class userLoginEventClass;
    static Class userLogoutEventClass;
    static Class kickUserHandlerClassExtra;
    static Class kickUserHandlerClassAlt;
    /**
     * Built once at class initialisation by passing each literal through toXorChars and then
     * xorDecode; the entries are used by index as log texts, error codes and descriptions, and
     * class names, so the order of the entries must stay fixed.
     */
    private static final String[] encryptedStrings = {

            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),

            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };


	public ManagerServerHandler(EventContext eventContext) {
        super(eventContext);

        // Logs string-table entry 2 at INFO level.
        logger.log(Level.INFO, encryptedStrings[2]);

        // Binds this handler to the classes named by entries 1, 3 and 4; a class that cannot be
        // found makes the constructor throw NoClassDefFoundError.
        this.eventContext.bind(
                loginEventClass == null ? (loginEventClass = loadClass(encryptedStrings[1])) : loginEventClass,
                this);
        this.eventContext.bind(
                sessionEventClass == null ? (sessionEventClass = loadClass(encryptedStrings[3])) : sessionEventClass,
                this);
        this.eventContext.bind(
                accountEventClass == null ? (accountEventClass = loadClass(encryptedStrings[4])) : accountEventClass,
                this);
    }

    /**
     * Creates a fresh tracker for the domain; a second binding request for the same name replaces
     * the earlier tracker in the map.
     */
    public synchronized void handle(BindingRequest bindingRequest) {
        Domain domain = bindingRequest.getDomain();
        domainSessions.put(domain.getName(), new UserSessionTracker(domain));
    }

    /**
     * Drops the tracker for the destroyed domain; a name with no entry leaves the map unchanged.
     */
    public synchronized void handle(DomainDestroyedEvent domainDestroyedEvent) {
        domainSessions.remove(domainDestroyedEvent.getDomain().getName());
    }

    public void handle(SourceEvent sourceEvent) {
        // The shared counter is read before the bindings and written back as that value plus one,
        // so a read of 4 stores 5; nothing is written while Event.countEvents is off.
        int count = ServerFlags.count;
        Session session = sourceEvent.getSource();
        // These seven bindings route the session's request messages (classes from entries 14, 12,
        // 13, 8, 11, 10 and 9) to the handle overloads below.
        session.bind(getAccountsHandlerClass == null ? (getAccountsHandlerClass = loadClass(encryptedStrings[14])) : getAccountsHandlerClass, this);
        session.bind(storeAccountHandlerClass == null ? (storeAccountHandlerClass = loadClass(encryptedStrings[12])) : storeAccountHandlerClass, this);
        session.bind(deleteAccountHandlerClass == null ? (deleteAccountHandlerClass = loadClass(encryptedStrings[13])) : deleteAccountHandlerClass, this);
        session.bind(getGroupsHandlerClass == null ? (getGroupsHandlerClass = loadClass(encryptedStrings[8])) : getGroupsHandlerClass, this);
        session.bind(storeGroupHandlerClass == null ? (storeGroupHandlerClass = loadClass(encryptedStrings[11])) : storeGroupHandlerClass, this);
        session.bind(deleteGroupHandlerClass == null ? (deleteGroupHandlerClass = loadClass(encryptedStrings[10])) : deleteGroupHandlerClass, this);
        session.bind(kickUserHandlerClass == null ? (kickUserHandlerClass = loadClass(encryptedStrings[9])) : kickUserHandlerClass, this);
        registerAssemblers(session, assemblers);
        // bump the shared counter only while counting is switched on
        if (Event.countEvents) {
            count++;
            ServerFlags.count = count;
        }
    }

    /**
     * Reads every account with AccountStore and the quota map with AccountQueryEvent, then replies
     * with an AccountsMsg carrying the request id so the client can match reply to request. An
     * unknown domain gets an empty error; a HandleException is logged at WARNING and answered with
     * code entry 17.
     */
    public synchronized void handle(GetAccountsMsg getAccountsMsg) {
        try {
            Domain domain = getService(getAccountsMsg.getDomainName());
            AccountStore store = new AccountStore(domain);
            Account accounts[] = store.execute().getAccounts();
            Map groups = new AccountQueryEvent(eventContext, domain).execute().getQuotas();
            new AccountsMsg(getAccountsMsg.getConnection(), getAccountsMsg.getId(), accounts, groups).send();
        }
        catch (DomainNotFoundException e) {
            sendEmptyError(getAccountsMsg.getConnection(), getAccountsMsg.getId());
        }
        catch (HandleException e) {
            logger.log(Level.WARNING, encryptedStrings[18], e);
            sendError(getAccountsMsg.getConnection(), getAccountsMsg.getId(), encryptedStrings[17], "");
        }
        finally {
            // Runs on success and on every caught failure, so the message is marked handled in
            // each case.
            getAccountsMsg.setHandled();
        }
    }

    /**
     * Stores a new or changed account. Only when no account with the same login exists yet is the
     * current account count passed to a ConnectionPermissionRequest, whose check can refuse the
     * store; updates to existing logins skip that check.
     */
    public synchronized void handle(StoreAccountMsg storeAccountMsg) {
        try {
            Domain domain = getService(storeAccountMsg.getDomainName());
            Account account = storeAccountMsg.getAccount();

            AccountLookupEvent retrieve = new AccountLookupEvent(domain, account.getLogin());
            if (retrieve.execute().getAccount() == null) {
                int count = new AccountCountEvent(domain).fire().getCount();
                ConnectionPermissionRequest connectionRequest = new ConnectionPermissionRequest(eventContext, count);
                connectionRequest.check();
            }

            StoreAccountEvent store = new StoreAccountEvent(domain, account);
            store.fire();
            sendOk(storeAccountMsg.getConnection(), storeAccountMsg.getId());
        }
        catch (DomainNotFoundException e) {
            sendEmptyError(storeAccountMsg.getConnection(), storeAccountMsg.getId());
        }
        catch (PermissionException e) {
            // On a refused permission the reply description is built from the current license type
            // followed by entry 7, sent with code entry 5.
            License license = new LicenseApplier(eventContext).execute().getLicense();
            String description = new StringBuffer().append("")
                    .append(license.getType()).append("").append(encryptedStrings[7]).toString();
            sendError(storeAccountMsg.getConnection(), storeAccountMsg.getId(), encryptedStrings[5], description);
        }
        catch (HandleException e) {
            // Other datastore failures are answered with code entry 6 and are not logged.
            sendError(storeAccountMsg.getConnection(), storeAccountMsg.getId(), encryptedStrings[6], "");
        }
        finally {
            storeAccountMsg.setHandled();
        }
    }

    /**
     * Deletes the account by name; a datastore failure is answered with code entry 0.
     */
    public synchronized void handle(DeleteAccountMsg deleteAccountMsg) {
        try {
            Domain domain = getService(deleteAccountMsg.getDomainName());
            DeleteAccountEvent store = new DeleteAccountEvent(domain,
                    deleteAccountMsg.getAccountName());
            store.fire();
            sendOk(deleteAccountMsg.getConnection(), deleteAccountMsg.getId());
        }
        catch (DomainNotFoundException e) {
            sendEmptyError(deleteAccountMsg.getConnection(), deleteAccountMsg.getId());
        }
        catch (HandleException e) {
            sendError(deleteAccountMsg.getConnection(), deleteAccountMsg.getId(), encryptedStrings[0], "");
        }
        finally {
            deleteAccountMsg.setHandled();
        }
    }

    /**
     * Reads all groups of the domain and replies with a GroupsMsg; a datastore failure is answered
     * with code entry 16.
     */
    public synchronized void handle(GetGroupsMsg getGroupsMsg) {
        try {
            Domain domain = getService(getGroupsMsg.getDomainName());
            GroupStore store = new GroupStore(domain);
            Group[] groups = store.execute().getGroups();
            new GroupsMsg(getGroupsMsg.getConnection(), getGroupsMsg.getId(), groups).send();
        }
        catch (DomainNotFoundException e) {
            sendEmptyError(getGroupsMsg.getConnection(), getGroupsMsg.getId());
        }
        catch (HandleException e) {
            sendError(getGroupsMsg.getConnection(), getGroupsMsg.getId(), encryptedStrings[16], "");
        }
        finally {
            getGroupsMsg.setHandled();
        }
    }

    /**
     * Stores the group without the permission check used for new accounts; a failure is answered
     * with code entry 15.
     */
    public synchronized void handle(StoreGroupMsg storeGroupMsg) {
        try {
            Domain domain = getService(storeGroupMsg.getDomainName());
            StoreGroupEvent store = new StoreGroupEvent(domain, storeGroupMsg.getGroup());
            store.fire();
            sendOk(storeGroupMsg.getConnection(), storeGroupMsg.getId());
        }
        catch (DomainNotFoundException e) {
            sendEmptyError(storeGroupMsg.getConnection(), storeGroupMsg.getId());
        }
        catch (HandleException e) {
            sendError(storeGroupMsg.getConnection(), storeGroupMsg.getId(), encryptedStrings[15], "");
        }
        finally {
            storeGroupMsg.setHandled();
        }
    }

    /**
     * Deletes the group by name; a failure is answered with code entry 20.
     */
    public synchronized void handle(DeleteGroupMsg deleteGroupMsg) {
        try {
            Domain domain = getService(deleteGroupMsg.getDomainName());
            DeleteGroupEvent store = new DeleteGroupEvent(domain, deleteGroupMsg.getGroupName());
            store.fire();
            sendOk(deleteGroupMsg.getConnection(), deleteGroupMsg.getId());
        }
        catch (DomainNotFoundException e) {
            sendEmptyError(deleteGroupMsg.getConnection(), deleteGroupMsg.getId());
        }
        catch (HandleException e) {
            sendError(deleteGroupMsg.getConnection(), deleteGroupMsg.getId(), encryptedStrings[20], "");
        }
        finally {
            deleteGroupMsg.setHandled();
        }
    }

    /**
     * Stores the account as disabled before the tracker logs the login out, and re-enables and
     * stores it again only when getDisableAccount is false. Any Throwable, runtime errors
     * included, is answered with code entry 19; a failure after the first store leaves the account
     * stored as disabled.
     */
    public synchronized void handle(KickUserMsg kickUserMsg) {
        String domainName = kickUserMsg.getDomainName();
        try {
            Domain service = this.getService(domainName);
            AccountLookupEvent retrieve = new AccountLookupEvent(service,kickUserMsg.getAccountName());
            Account account = retrieve.execute().getAccount();
            account.setEnabled(false);
            StoreAccountEvent store = new StoreAccountEvent(service, account);
            store.fire();
            ((UserSessionTracker)domainSessions.get(domainName)).logoutUser(account.getLogin());
            if (!kickUserMsg.getDisableAccount()) {
                account.setEnabled(true);
                store = new StoreAccountEvent(service, account);
                store.fire();
            }
            sendOk(kickUserMsg.getConnection(), kickUserMsg.getId());
        } 
        catch (DomainNotFoundException e) {
            sendEmptyError(kickUserMsg.getConnection(), kickUserMsg.getId());
        }
        catch (Throwable e) {
            sendError(kickUserMsg.getConnection(), kickUserMsg.getId(), encryptedStrings[19], "");
        }
        finally {
            kickUserMsg.setHandled();
        }
    }

    /**
     * Returns the characters of s, and gives a one-character input an extra XOR with 17 before
     * xorDecode applies its own key.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 17);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 (127, 49, 86, 47, 17); index 7
     * gives 7 % 5 = 2, so key 86. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 127 :
                    i % 5 == 1 ? 49 :
                            i % 5 == 2 ? 86 :
                                    i % 5 == 3 ? 47 :
                                            17;
        }
        return new String(chars).intern();
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as
     * cause, which lets callers use this inside field-caching ternaries without a try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
