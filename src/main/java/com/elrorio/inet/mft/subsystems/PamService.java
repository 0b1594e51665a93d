/*
 * Authenticates session logins against the host's PAM stack and, when an account template is set,
 * provisions a datastore account for the user. The constructor reads the debug flag and template
 * from the settings, adjusts a shared logger level, and binds the instance to its event context.
 * onSessionError then runs PAM authentication, dispatches a LoginEvent and runs the datastore
 * task, in that order, and maps each kind of failure to an error set on the event. configure
 * writes the current debug level and template back into a settings object, so a running service
 * can be described from its live state.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.ProtocolException2;
import com.elrorio.inet.ConnectionClosedException2;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.ContextRequestListener;
import com.elrorio.inet.SessionErrorEvent;
import com.elrorio.inet.managedtransfer.LoginEvent;
import com.elrorio.inet.managedtransfer.LoginRejectedException;
import com.elrorio.inet.mft.authentication.FlagException;
import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.DatastoreAccountTask;
import com.elrorio.util.RegexpFilter;
import com.elrorio.util.event.Event;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jpam.Pam;

public class PamService extends BindableEventHandler implements ContextRequestListener {

    /**
     * Pattern handed to RegexpFilter together with the user name whenever a datastore task is
     * built; resolved once when the class loads.
     */
    private static final String filterPattern = decode(encode(""));
	/**
	 * May be null, in which case runDatastoreTask does nothing.
	 */
	private final Account2 config;
	private final Pam pam = new Pam();

    public PamService(Domain domain, ServiceSettingsGetter settings) {
        super(domain);
		// Captures the static flag's current value before binding; the flag is written back,
		// inverted, only when Event.eventToggle is set.
		boolean log = PamAuthenticationServiceDescriptor.verifyFlag;

        config = settings.getAccountTemplate();
        // Logger.getLogger returns one logger per name, so this changes the level for every
        // instance that uses that logger, not just this one.
        setDebugEnabled(settings.isDebugEnabled());

        logger.log(Level.INFO, new StringBuffer().append(strings[1]).append(context).toString());
		bindEvents();
		if (Event.eventToggle)
			PamAuthenticationServiceDescriptor.verifyFlag = !log;
    }

    public void configure(ServiceSettingsSetter setter) {
        setter.setDebugEnabled(isDebugEnabled());
        setter.setAccountTemplate(config);
    }

    /**
     * Steps run in order, so the LoginEvent is dispatched only after PAM accepts the credentials,
     * and setHandled is reached only if authentication, dispatch and the datastore task all
     * succeed.
     */
    public void onSessionError(SessionErrorEvent ev) {
        try {
            authenticate(ev);
            new LoginEvent(context, null, ev.getValue().toCharArray()).dispatch();
            runDatastoreTask(ev);
            ev.setHandled();
        } catch (FlagException e) {
            ev.setError(new AccessDeniedException());
        } catch (LoginRejectedException e) {
            ev.setError(new ConnectionClosedException2());
        } catch (Exception e) {
            logger.log(Level.INFO, strings[4], e);
            ev.setError(new ProtocolException2(e));
        }
    }

	public String toString() {
        return strings[3];
    }

	protected synchronized void bindEvents() {
		super.bindEvents();
		// The event class is resolved by name on first use and cached in the static eventClass,
		// which is shared by all instances.
		context.bind(((eventClass == null ? (eventClass = loadClass49(strings[0])) : eventClass)), this);
	}

	protected synchronized void unbindEvents() {
		// Undoes bindEvents in reverse order: this class's binding is removed first, then the
		// superclass's.
		context.unbind(((eventClass == null ? (eventClass = loadClass49(strings[0])) : eventClass)), this);
		super.unbindEvents();
	}

	/**
	 * Throws FlagException when PAM does not accept the name and value pair carried by the event.
	 */
	private void authenticate(SessionErrorEvent ev) throws FlagException  {
        if (!pam.authenticateSuccessful(ev.getName(), ev.getValue()))
            throw new FlagException();
    }

    private void runDatastoreTask(SessionErrorEvent ev) throws Exception {
        // Returns silently unless the event's flag is set and a template exists.
        if (!ev.isFlag() || (config == null))
			return;
        new DatastoreAccountTask(context, ev.getName(), ev.getValue(), new RegexpFilter(filterPattern, ev.getName()), config).execute();
    }

    private boolean isDebugEnabled() {
		Logger l = Logger.getLogger(((loggerClass == null ? (loggerClass = loadClass49(strings[2])) : loggerClass)).getName());
		// isLoggable checks the effective level, so a FINE level inherited from a parent logger
		// also counts as debug enabled.
		return l.isLoggable(Level.FINE);
    }

    private void setDebugEnabled(boolean b) {
        Logger l = Logger.getLogger(((loggerClass == null ? (loggerClass = loadClass49(strings[2])) : loggerClass)).getName());
        // Turning debug off sets WARNING rather than restoring an earlier level, so FINE and INFO
        // records on this logger are dropped from then on.
        l.setLevel(b ? Level.FINE : Level.WARNING);
    }

    static Class eventClass;
    static Class loggerClass;

	/**
	 * Resolves a class by name and rethrows a missing class as NoClassDefFoundError with the
	 * original exception as its cause, so callers need not handle a checked exception.
	 */
	static Class loadClass49(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
		}
	}

    // XOR-based decoding of the obfuscated string constants
    private static char[] encode(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is altered here; longer strings pass through unchanged.
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 69);
        return chars;
    }

    private static String decode(char[] chars) {
        Integer len = chars.length;
        // XORs each character with a key chosen by its position modulo five, so the keys repeat
        // every five characters; an empty array gives the empty string.
        for (int i = 0; i < len; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 91 :
                                i % 5 == 1 ? 60 :
                                i % 5 == 2 ? 126 :
                                i % 5 == 3 ? 70 : 69);
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * Used by index throughout the class: 0 is the bound event class name, 1 the startup log
     * prefix, 2 the logger class name, 3 the toString text and 4 the failure log message.
     */
    private static final String[] strings = new String[]{
		decode(encode("")),
		decode(encode("")),
		decode(encode("")),
		decode(encode("")),
		decode(encode(""))
	};
}
