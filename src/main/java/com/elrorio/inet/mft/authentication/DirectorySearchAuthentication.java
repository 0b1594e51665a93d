/*
 * Checks a login by connecting to a directory with one fixed service account and searching the
 * whole subtree under a configured base for an entry that matches a filter. That filter is built
 * from the event's name and value. The connection environment and search controls are built once
 * in the constructor and shared by every event. The filter is rebuilt per event, with both inputs
 * escaped and the value optionally hashed. onSessionError runs searchUser, then a LoginEvent, then
 * an optional datastore account, then setHandled; any exception becomes an error set on the event.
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

import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

/**
 * Authenticates a user against a directory service that allows the use of the
 * JNDI SEARCH API.
 *
 */
public class DirectorySearchAuthentication extends BindableEventHandler implements ContextRequestListener {

    private static final String securityProtocolKey;
    private static final String securityProtocol;
    private static final String securityCredentialsKey;
    private static final int scopeSubtree = SearchControls.SUBTREE_SCOPE;
    private static final String contextFactory;
    private static final String authMethod;
    private static final String providerUrlFormat;
    private static final String usernamePlaceholder;
    private static final String passwordPlaceholder;
    private final String host;
    private final int port;
    private final boolean useSsl;
    /**
     * Service account used for every connection, independent of the user logging in.
     */
    private final String bindUser;
    private final String bindPassword;
    private final String searchBase;
    private final String searchFilter;
    /**
     * Shared by every InitialDirContext this handler creates, so it must stay unchanged after
     * construction.
     */
    private final Hashtable environment;
    private final SearchControls searchControls;
    private final com.elrorio.inet.mft.common.Account2 dataStore;
    /**
     * Optional; when null, the value goes into the filter unhashed.
     */
    private final Hasher hasher;
    static Class boundEventClass;
    private static final String[] strings;

    public DirectorySearchAuthentication(Domain domain, LdapConnectionSettings config) {
        super(domain);
        int flag = FlagException.flag;

        host = config.getHost();
        Assert.isValidString(host);
        port = config.getPort();
        // Only ports 1 through 65535 pass.
        Assert.inRangeExclusive(port, 0L, 65536L, strings[0]);
        useSsl = config.getUseSsl();
        bindUser = config.getUserDN();
        Assert.isValidString(bindUser);
        // The bind password and search base only need to be non-null, so empty strings are
        // accepted, unlike the host, bind DN and filter.
        bindPassword = config.getPassword();
        Assert.notNull(bindPassword);
        searchBase = config.getBaseDN();
        Assert.notNull(searchBase);
        searchFilter = config.getFilter();
        Assert.isValidString(searchFilter);

        // Must follow the field assignments above, since buildEnvironment reads host, port, useSsl
        // and the bind credentials.
        environment = buildEnvironment();

        searchControls = new SearchControls();
        searchControls.setSearchScope(scopeSubtree);

        dataStore = config.getAccountTemplate();
        hasher = config.getHasher();

        logger.log(Level.INFO, strings[1] + context);
        // Registration comes last so no event sees a partly built handler.
        bindEvents();
        if (flag != 0) {
            Event.flag = !Event.flag;
        }
    }

	/**
	 * Writes every configured field back, including the bind password and the hasher.
	 */
	public void writeTo(LdapAuthenticationSettings out) {
        out.setHost(host);
        out.setPort(port);
        out.setUseSsl(useSsl);
        out.setUserDN(bindUser);
        out.setPassword(bindPassword);
        out.setBaseDN(searchBase);
        out.setFilter(searchFilter);
        out.setAccountTemplate(dataStore);
        out.setHasher(hasher);
    }

    @Override
	public void onSessionError(SessionErrorEvent f) {
        // Later steps run only if searchUser returns; setHandled is reached only after all three
        // succeed.
        try {
            searchUser(f);
            new LoginEvent(context, null, f.getValue().toCharArray()).dispatch();
            applyToDataStore(f);
            f.setHandled();
        } catch (FlagException ex) {
            f.setError(new AccessDeniedException());
        } catch (com.elrorio.inet.managedtransfer.ConnectionFailure ex) {
            f.setError(new ConnectionClosedException2());
        } catch (Exception ex) {
            // This branch also catches a NamingException from searchUser, so a directory error is
            // reported as a protocol error, not as access denied.
            logger.log(Level.INFO, strings[4], ex);
            f.setError(new ProtocolException2(ex));
        }
    }

    @Override
	public String toString() {
        return strings[3];
    }

    @Override
	protected synchronized void bindEvents() {
        super.bindEvents();
        // The static cache is shared by all instances; Class.forName returns the same Class each
        // time, so a repeated lookup only redoes work.
        context.bind(boundEventClass == null ? (boundEventClass = class$(strings[2])) : boundEventClass, this);
    }

    @Override
	protected synchronized void unbindEvents() {
        context.unbind(boundEventClass == null ? (boundEventClass = class$(strings[2])) : boundEventClass, this);
        super.unbindEvents();
    }

    /**
     * The login passes when at least one entry matches; only the first result is consumed and any
     * further matches are ignored. Errors while connecting or searching propagate unchanged,
     * unlike the bind-based class, which turns them into FlagException.
     */
    private void searchUser(SessionErrorEvent f) throws Exception {
        DirContext ctx = null;
        NamingEnumeration results = null;
        try {
            ctx = new InitialDirContext(environment);
            String filter = buildSearchFilter(f);
            results = ctx.search(searchBase, filter, searchControls);
            if (!results.hasMore()) {
                throw new FlagException();
            }
            results.next();
        } finally {
            // Results are closed before the context they came from; both calls also run when an
            // earlier step left the variable null.
            LdapEscape.closeQuietly(results);
            LdapEscape.closeQuietly(ctx);
        }
    }

    private Hashtable buildEnvironment() {
        Hashtable env = new Hashtable();
        env.put(strings[10], contextFactory);
        // The port goes in as a string so MessageFormat cannot add locale grouping, as in "8,080".
        env.put(strings[6], new MessageFormat(providerUrlFormat)
                .format(new Object[] {host, Integer.toString(port)}));
        env.put(strings[5], authMethod);
        env.put(strings[7], bindUser);
        env.put(strings[8], bindPassword);
        // With useSsl, two more entries are added, keyed by securityProtocolKey and strings[9].
        if (useSsl) {
            env.put(securityProtocolKey, securityProtocol);
            env.put(strings[9], securityCredentialsKey);
        }
        return env;
    }

    private String buildSearchFilter(SessionErrorEvent f) {
        // Both inputs are escaped for filter syntax. With a hasher, the hash is computed from the
        // escaped name and escaped value, so a value containing * or ( is hashed in its escaped
        // form.
        String escapedName = LdapEscape.escapeFilter(f.getName());
        String escapedPassword = LdapEscape.escapeFilter(f.getValue());
        if (hasher != null) {
            escapedPassword = hasher.createHash(escapedName, escapedPassword);
        }
        // The name is substituted before the value, and quoteReplacement keeps $ and \ in both
        // literal.
        return searchFilter
            .replaceAll(usernamePlaceholder, Matcher.quoteReplacement(escapedName))
            .replaceAll(passwordPlaceholder, Matcher.quoteReplacement(escapedPassword));
    }

    private void applyToDataStore(SessionErrorEvent f) throws HandleException {
        // Proceeds only when the event's flag is set and an account template is configured.
        if (!f.isFlag() || dataStore == null) {
            return;
        }
        new DatastoreAccountTask(context, f.getName(), f.getValue(), new RegexpFilter(usernamePlaceholder, f.getName()), dataStore)
            .execute();
    }

	/**
	 * The unchecked cast throws any Throwable without declaring it; the return type only lets
	 * callers write throw rethrow(...).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T)throwable;
	}

    /**
     * A missing class becomes a NoClassDefFoundError that keeps the ClassNotFoundException as its
     * cause.
     */
    static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classNotFoundException) {
			throw rethrow(new NoClassDefFoundError().initCause(classNotFoundException));
		}
	}

	/**
	 * Only a one-character input is altered here; longer inputs pass through unchanged.
	 */
	private static char[] toCharArray2(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 76;
		return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
		// The array is changed in place, and the interned result lets equal constants share one
		// String.
		char key;
		int length = chars.length;
		for (int index = 0; length > index; index++) {
			char current = chars[index];
			switch (index % 5) {
			case 0:
				key = 116;
				break;

			case 1:
				key = 6;
				break;

			case 2:
				key = 40;
				break;

			case 3:
				key = 123;
				break;

			default:
				key = 76;
				break;
			}
			chars[index] = (char) (current ^ key);
		}

		return new String(chars).intern();
    }
	
	static {
		// All constants are assigned before any instance is built; use sites read the table by
		// index, so their order matters.
		String values[] = new String[11];
		securityProtocolKey = decodeString(toCharArray2(""));
		securityProtocol = decodeString(toCharArray2(""));
		securityCredentialsKey = decodeString(toCharArray2(""));
		passwordPlaceholder = decodeString(toCharArray2(""));
		authMethod = decodeString(toCharArray2(""));
		contextFactory = decodeString(toCharArray2(""));
		providerUrlFormat = decodeString(toCharArray2(""));
		usernamePlaceholder = decodeString(toCharArray2(""));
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
