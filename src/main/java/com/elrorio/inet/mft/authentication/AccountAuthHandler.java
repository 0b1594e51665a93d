/*
 * Authenticates a login against a stored account. A session error event supplies a name and
 * password; the account is looked up by that name, and a LoginEvent is dispatched if the account
 * accepts the password. Login failures are set on the event as session exceptions. The constructor
 * binds the handler to its context for the event class named by strings[0], and unbindEvents
 * removes that same binding.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.ConnectionClosedException2;
import com.elrorio.inet.ContextRequestListener;
import com.elrorio.inet.SessionErrorEvent;
import com.elrorio.inet.SessionLimitException;
import com.elrorio.inet.managedtransfer.AccessFailure;
import com.elrorio.inet.managedtransfer.ConnectionFailure;
import com.elrorio.inet.managedtransfer.LoginEvent;
import com.elrorio.inet.managedtransfer.SessionLimitFailure;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.vfs.Account;

/**
 * Authenticates a login against the stored account of the same name.
 */
public class AccountAuthHandler extends BindableEventHandler
    implements ContextRequestListener
{
    /**
     * Cached event class, shared by all instances and filled the first time bindEvents or
     * unbindEvents resolves it.
     */
    static Class eventClass;

    // Encoded string constants, decoded when the class is loaded
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    public AccountAuthHandler(Domain context)
    {
        super(context);
        // Binding in the constructor means the handler receives events as soon as it is built.
        bindEvents();
    }

    //----- ContextRequestListener interface --------------------------

    public void onSessionError(SessionErrorEvent event)
    {
        // A null account means no stored account has this name.
        AccountLookupEvent accountLookup = new AccountLookupEvent(context, event.getName());
        accountLookup.execute();
        Account account = accountLookup.getAccount();
        char[] password = event.getValue().toCharArray();

        // An unknown name and a wrong password give the same AccessDeniedException, so the caller
        // cannot tell them apart.
        if (account == null || !account.accepts(password)) {

            event.setError(new AccessDeniedException());

        } else {

            try {
                // setHandled runs only if dispatch returns normally. Each of the three failures
                // sets its matching error, and any other exception leaves this method.
                new LoginEvent(context, account, password).dispatch();
                event.setHandled();
            } catch (ConnectionFailure e) {
                event.setError(new ConnectionClosedException2());
            } catch (SessionLimitFailure e) {
                event.setError(new SessionLimitException());
            } catch (AccessFailure e) {
                event.setError(new AccessDeniedException());
            }
        }
    }

    //----- java.lang.Object ------------------------------------------

    public String toString() {
        return strings[1];
    }

    //----- BindableEventHandler interface ----------------------------

    protected synchronized void bindEvents()
    {
        super.bindEvents();
        // Resolves the class on first use and stores it for later calls.
        context.bind(eventClass == null ? (eventClass = lookupClass(strings[0])) : eventClass, this);
    }

    protected synchronized void unbindEvents()
    {
        // Removes this handler's binding before the superclass unbinds, the reverse of the order
        // in bindEvents.
        context.unbind(eventClass == null ? (eventClass = lookupClass(strings[0])) : eventClass, this);
        super.unbindEvents();
    }

    //----- Private Methods -------------------------------------------

    // Resolves the bound event class by its name
    static Class lookupClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an Error that keeps its cause, so bind and unbind
            // need not declare it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only single-character input is XORed with 0x57 here, before decode applies its own
            // keys.
            chars[0] ^= 0x57;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions; for example, index 7 gives 7 % 5 = 2, which
            // selects key 93.
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the shared canonical String instance.
        return new String(chars).intern();
    }
}
