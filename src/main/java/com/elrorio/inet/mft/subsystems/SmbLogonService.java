/*
 * Authenticates session logins by opening an SMB session with a fixed host and, when configured,
 * provisions a datastore account afterwards. Each login runs in order: a LoginEvent is dispatched
 * with the password, the SMB logon is attempted, and, if the event's flag is set and an account
 * template exists, a datastore task runs; only then is the event marked handled. connect probes
 * the host with an empty logon and treats an authentication refusal as success. The host and the
 * stored username are checked at construction and never change.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.ProtocolException2;
import com.elrorio.inet.ConnectionClosedException2;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.ContextRequestListener;
import com.elrorio.inet.SessionErrorEvent;
import com.elrorio.inet.managedtransfer.Connectable;
import com.elrorio.inet.managedtransfer.EventCounter;
import com.elrorio.inet.managedtransfer.LoginEvent;
import com.elrorio.inet.managedtransfer.LoginRejectedException;
import com.elrorio.inet.managedtransfer.TransferException;
import com.elrorio.inet.mft.authentication.FlagException;
import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.datastore.DatastoreAccountTask;
import com.elrorio.util.Assert;
import com.elrorio.util.RegexpFilter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbSession;

public class SmbLogonService extends BindableEventHandler implements Connectable, ContextRequestListener {

    /**
     * Pattern given to RegexpFilter with the login name when a datastore task is built.
     */
    private static final String filterPattern = decode(encode(""));

	private final String host;
	private final String username;
	/**
	 * May be null; then no datastore task runs.
	 */
	private final Account2 config;

    public SmbLogonService(EventContext context, String host, String username, Account2 config) {
        super(context);
        // Host and username are checked with Assert.isValidString before they are stored; config
        // is not checked and may be null.
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidString(username);
        this.username = username;
		this.config = config;
		bindEvents();
    }

    /**
     * An SmbAuthException, mapped to FlagException by logon, is ignored, so a refused empty login
     * still counts as a successful connect; any other failure, such as an unresolvable host,
     * becomes TransferException.
     */
    public void connect() throws TransferException {
        try {
            logon("", "");
        } catch (FlagException e) {
            // ignore
        } catch (Exception e) {
            throw new TransferException(e);
        }
    }

    /**
     * This class keeps no connection state, so there is nothing to release.
     */
    public void disconnect() {
    }

    public void onSessionError(SessionErrorEvent ev) {
        String username = ev.getName();
        String password = ev.getValue();
        try {
            // The LoginEvent is dispatched before the SMB host is contacted, so listeners see the
            // attempt even when the logon then fails.
            loadClass(password);
            logon(username, password);
            if (ev.isFlag())
                runDatastoreTask(username, password);
            ev.setHandled();
        } catch (LoginRejectedException e) {
            ev.setError(new ConnectionClosedException2());
        } catch (FlagException e) {
            ev.setError(new AccessDeniedException());
        } catch (Exception e) {
            ev.setError(new ProtocolException2(e));
        }
    }

    public String getHost() {
        return host;
    }

	public String getUsername() {
    	return username;
	}

	public Account2 getConfig() {
		return config;
	}

	public String toString() {
        // Joins the labels with host, username and config, putting an apostrophe after host and
        // after username; StringBuffer renders a null config as "null".
        return new StringBuffer()
			.append(strings[3]).append(host).append('\'')
			.append(strings[1]).append(username).append('\'')
			.append(strings[2]).append(config)
			.append("").toString();
    }

	protected synchronized void bindEvents() {
		super.bindEvents();
		context.bind(((cachedClass == null ? (cachedClass = loadClass48(strings[0])) : cachedClass)), this);
	}

	protected synchronized void unbindEvents() {
		context.unbind(((cachedClass == null ? (cachedClass = loadClass48(strings[0])) : cachedClass)), this);
		super.unbindEvents();
	}

	private void loadClass(String password) throws EventCounter {
		// Dispatches a LoginEvent that carries the password as a char array; any failure from
		// dispatch propagates to onSessionError.
		new LoginEvent(context, null, password.toCharArray()).dispatch();
	}

	private void logon(String username, String password) throws Exception {
		try {
			// In jcifs the first argument of NtlmPasswordAuthentication is the domain, so the
			// stored username field is sent as the domain and the login name as the user. The host
			// name is resolved again on every call.
			SmbSession.logon(UniAddress.getByName(host), new NtlmPasswordAuthentication(this.username, username, password));
		} catch (SmbAuthException ex) {
            // Only authentication refusals map to FlagException; lookup failures and other SMB
            // errors propagate unchanged.
            throw new FlagException();
		}
	}

	private void runDatastoreTask(String username, String password) throws HandleException {
		if (!hasConfig())
			return;
		// The filter combines the class pattern with the login name, and the task gets the
		// credentials and the account template.
		new DatastoreAccountTask(context, username, password, new RegexpFilter(filterPattern, username), config).execute();
	}

    private boolean hasConfig() {
		return (config != null);
    }

    static Class cachedClass;

	/**
	 * Turns a missing class into NoClassDefFoundError with the original exception as its cause.
	 */
	static Class loadClass48(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
		}
	}

    // XOR-based decoding of the obfuscated string constants
    private static char[] encode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 108);
        return chars;
    }

    private static String decode(char[] chars) {
        Integer len = chars.length;
        // Each character is XORed with one of five keys picked by its index modulo five; the
        // result is interned.
        for (int i = 0; i < len; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 78 :
                                i % 5 == 1 ? 94 :
                                i % 5 == 2 ? 97 :
                                i % 5 == 3 ? 2 : 108);
        return new String(chars).intern();
    }

    /**
     * Index 0 is the bound event class name; indexes 1 to 3 are the labels used by toString.
     */
    private static final String[] strings = new String[]{
		decode(encode("")),
		decode(encode("")),
		decode(encode("")),
		decode(encode("")),
    };
}
