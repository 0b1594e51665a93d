/*
 * Checks a login by opening a directory context with a distinguished name built from the event's
 * name, and with the event's value as the credential. The result is reported back on the same
 * SessionErrorEvent. The constructor validates the configuration, fixes the provider URL once and
 * registers the handler last through bindEvents. For each event, onSessionError runs
 * verifyConnection, which builds a fresh environment through buildEnvironment and buildUserDn. It
 * then dispatches a LoginEvent, optionally creates a datastore account and marks the event
 * handled; any exception becomes an error set on the event instead.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.ConnectionClosedException2;
import com.elrorio.inet.ContextRequestListener;
import com.elrorio.inet.ProtocolException2;
import com.elrorio.inet.SessionErrorEvent;
import com.elrorio.inet.managedtransfer.LoginEvent;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.DatastoreAccountTask;
import com.elrorio.util.Assert;
import com.elrorio.util.RegexpFilter;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.HandleException;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.regex.Matcher;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Authenticates a user against a directory service that allows the use of
 * the JNDI BIND API.
 *
 */
public class DirectoryBindAuthentication extends BindableEventHandler implements ContextRequestListener {

    private static final String contextFactory;
    private static final String authMethod;
    private static final String securityProtocolKey;
    private static final String securityProtocol;
    private static final String securityCredentialsKey;
    private static final String providerUrlFormat;
    private static final String usernamePlaceholder;
    private final String host;
    private final int port;
    private final boolean useSsl;
    private final String userDnPattern;
    private final String providerUrl;
    /**
     * Optional account template; when null, applyToDataStore does nothing.
     */
    private final com.elrorio.inet.mft.common.Account2 dataStore;
    /**
     * Read from isEmptyPasswordAllowed; when false, an event with an empty value is refused before
     * any connection is made.
     */
    private final boolean allowEmptyUser;
    /**
     * Cache for the event class resolved by name; it is static, so all instances share it.
     */
    static Class boundEventClass;
    private static final String[] strings;

    public DirectoryBindAuthentication(Domain domain, AuthenticationServiceConfig config) {
        super(domain);
        int flag = FlagException.flag;
        host = config.getHost();
        Assert.isValidString(host);
        port = config.getPort();
        // With bounds 0 and 65536 excluded, only ports 1 through 65535 pass.
        Assert.inRangeExclusive(port, 0L, 65536L, strings[1]);
        useSsl = config.isUseSsl();
        userDnPattern = config.getUserDNPattern();
        Assert.isValidString(userDnPattern);

        // The port is turned into a string first because MessageFormat would format an Integer
        // with locale grouping, turning 8080 into "8,080" in the URL; {0} is the host and {1} the
        // port.
        providerUrl = new MessageFormat(providerUrlFormat)
                .format(new Object[] {host, Integer.toString(port)});

        dataStore = config.getAccountTemplate();
        allowEmptyUser = config.isEmptyPasswordAllowed();

        logger.log(Level.INFO, strings[2] + context);
        // Registration comes last so no event reaches the handler before every field is set.
        bindEvents();
        if (Event.flag) {
            flag++;
            FlagException.flag = flag;
        }
    }

	/**
	 * Copies the configured values onto the holder; allowEmptyUser and the derived providerUrl are
	 * not written.
	 */
	public void writeTo(AccountTemplateHolder holder) {
        holder.setHost(host);
        holder.setPort(port);
        holder.setUseSsl(useSsl);
        holder.setUserDNPattern(userDnPattern);
        holder.setAccountTemplate(dataStore);
    }

    @Override
	public void onSessionError(SessionErrorEvent f) {
        // The LoginEvent and the datastore step run only after verifyConnection returns, so a
        // refused login dispatches nothing; setHandled is reached only when all three steps
        // succeed.
        try {
            verifyConnection(f);
            new LoginEvent(context, null, f.getValue().toCharArray()).dispatch();
            applyToDataStore(f);
            f.setHandled();
        } catch (FlagException ex) {
            f.setError(new AccessDeniedException());
        } catch (com.elrorio.inet.managedtransfer.ConnectionFailure ex) {
            f.setError(new ConnectionClosedException2());
        } catch (Exception ex) {
            logger.log(Level.INFO, strings[3], ex);
            f.setError(new ProtocolException2(ex));
        }
    }

    @Override
	public String toString() {
        return strings[4];
    }

    @Override
	protected synchronized void bindEvents() {
        super.bindEvents();
        // Class.forName returns the same Class on every call, so two instances racing to fill the
        // shared cache only repeat the lookup.
        context.bind(boundEventClass == null ? (boundEventClass = class$(strings[0])) : boundEventClass, this);
    }

    @Override
	protected synchronized void unbindEvents() {
        // Removes this handler's own registration before the superclass's, the reverse of
        // bindEvents.
        context.unbind(boundEventClass == null ? (boundEventClass = class$(strings[0])) : boundEventClass, this);
        super.unbindEvents();
    }

    private void verifyConnection(SessionErrorEvent f) throws FlagException {
        if (!allowEmptyUser && f.getValue().length() == 0) {
            throw new FlagException();
        }
        DirContext ctx = null;
        try {
            Hashtable env = buildEnvironment(f);
            // The provider receives the built DN and the value when the context is created;
            // list("") then issues a request on the new context, so a failure surfaces inside this
            // try.
            ctx = new InitialDirContext(env);
            ctx.list("");
        } catch (NameNotFoundException ex) {
            // once the context was opened, a missing name still counts as a successful bind
            if (ctx == null) {
                throw new FlagException();
            }
        } catch (Exception ex) {
            // Every other failure, including one from the context constructor, counts as a refused
            // login rather than a protocol error.
            throw new FlagException();
        } finally {
            // Runs on every path; ctx is still null here when the context constructor threw.
            LdapEscape.closeQuietly(ctx);
        }
    }

    private Hashtable buildEnvironment(SessionErrorEvent f) {
        // A new table is built for each attempt because the DN (strings[8]) and the value
        // (strings[5]) differ per event, while the factory, URL and method entries stay fixed.
        Hashtable env = new Hashtable();
        env.put(strings[10], contextFactory);
        env.put(strings[7], providerUrl);
        env.put(strings[6], authMethod);
        env.put(strings[8], buildUserDn(f));
        env.put(strings[5], f.getValue());
        if (useSsl) {
            env.put(securityProtocolKey, securityProtocol);
            env.put(strings[9], securityCredentialsKey);
        }
        return env;
    }

    private String buildUserDn(SessionErrorEvent f) {
        // The name is escaped for DN syntax, and quoteReplacement keeps $ and \ literal; a name
        // such as a$b would otherwise be read as a group reference and make replaceAll throw.
        // Every match of usernamePlaceholder in the pattern is replaced.
        String escapedName = LdapEscape.escapeDN(f.getName());
        return userDnPattern.replaceAll(usernamePlaceholder, Matcher.quoteReplacement(escapedName));
    }

    private void applyToDataStore(SessionErrorEvent f) throws HandleException {
        // Proceeds only when the event's flag is set and an account template is configured;
        // otherwise the login succeeds without touching the datastore.
        if (!f.isFlag() || dataStore == null) {
            return;
        }
        // The RegexpFilter maps usernamePlaceholder to the login name, so the template refers to
        // the user with the same placeholder as userDnPattern.
        new DatastoreAccountTask(context, f.getName(), f.getValue(), new RegexpFilter(usernamePlaceholder, f.getName()), dataStore)
            .execute();
    }

	/**
	 * The unchecked cast lets a checked Throwable escape without a throws clause; the
	 * RuntimeException return type only lets callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T)throwable;
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps it as the cause.
     */
    static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classNotFoundException) {
			throw rethrow(new NoClassDefFoundError().initCause(classNotFoundException));
		}
	}

	/**
	 * Only a one-character input is changed here; longer inputs reach decodeString untouched.
	 */
	private static char[] toCharArray2(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 39;
		return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
		// The array is overwritten in place, and the result is interned so equal constants share
		// one String.
		char key;
		int length = chars.length;
		for (int index = 0; length > index; index++) {
			char current = chars[index];
			switch (index % 5) {
			case 0:
				key = 37;
				break;

			case 1:
				key = 123;
				break;

			case 2:
				key = 112;
				break;

			case 3:
				key = 87;
				break;

			default:
				key = 39;
				break;
			}
			chars[index] = (char) (current ^ key);
		}

		return new String(chars).intern();
    }
	
	static {
		// Every constant is set before any instance exists; callers read the table by index, so
		// reordering these entries changes what each call site receives.
		String values[] = new String[11];
		authMethod = decodeString(toCharArray2(""));
		providerUrlFormat = decodeString(toCharArray2(""));
		securityProtocol = decodeString(toCharArray2(""));
		securityProtocolKey = decodeString(toCharArray2(""));
		usernamePlaceholder = decodeString(toCharArray2(""));
		securityCredentialsKey = decodeString(toCharArray2(""));
		contextFactory = decodeString(toCharArray2(""));
		values[0] = decodeString(toCharArray2(""));
		values[1] = decodeString(toCharArray2(""));
		values[2] = decodeString(toCharArray2(""));
		values[3] = decodeString(toCharArray2(""));
		values[4] = decodeString(toCharArray2(""));
		values[5] = decodeString(toCharArray2(""));
		values[6] = decodeString(toCharArray2(""));
		values[7] = decodeString(toCharArray2(""));
		values[8] = decodeString(toCharArray2(""));
		values[9] = decodeString(toCharArray2(""));
		values[10] = decodeString(toCharArray2(""));
		strings = values;
	}
}
