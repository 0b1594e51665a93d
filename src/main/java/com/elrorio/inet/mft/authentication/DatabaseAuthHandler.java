package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.ConnectionClosedException2;
import com.elrorio.inet.ContextRequestListener;
import com.elrorio.inet.ProtocolException2;
import com.elrorio.inet.SessionErrorEvent;
import com.elrorio.inet.managedtransfer.ConnectionFailure;
import com.elrorio.inet.managedtransfer.LoginEvent;
import com.elrorio.inet.mft.common.Account2;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.DatastoreAccountTask;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.RegexpFilter;

import java.util.logging.Level;

/**
 * Authenticates against a database using the specified JDBC URL.
 */
public class DatabaseAuthHandler extends BindableEventHandler
    implements ContextRequestListener
{
    private final String jdbcUrl;
    private final Account2 sink;
    static Class eventClass;

    /**
     * Constructs an instance of this class using the specified configuration.
     *
     * @param context  creating Domain context
     * @param settings authentication handler settings
     */
    public DatabaseAuthHandler(Domain context, UrlAuthenticationSource settings)
    {
        super(context);
        jdbcUrl = settings.getUrl();
        Assert.isValidString(jdbcUrl);
        sink    = settings.getAccountTemplate();
        logger.log(Level.INFO, strings[0] + this.context);
        bindEvents();
    }

    //----- Configuration ---------------------------------------------

    public void configure(AccountTemplateSource config)
    {
        config.setUrl(jdbcUrl);
        config.setAccountTemplate(sink);
    }

    //----- ContextRequestListener interface --------------------------

    /**
     * Performs the authentication by opening a database connection
     * with the login's credentials.
     *
     * @param event session error event
     */
    public void onSessionError(SessionErrorEvent event)
    {
        try {

            // Authenticate
            testConnection(event);

            // Build and dispatch the login event
            new LoginEvent(context, null, event.getValue().toCharArray()).dispatch();

            // Apply the filter
            applyFilter(event);

            // Mark the event as having been handled
            event.setHandled();

        } catch (FlagException ex) {
            event.setError(new AccessDeniedException());
        } catch (ConnectionFailure ex) {
            event.setError(new ConnectionClosedException2());
        } catch (Exception e) {
            logger.log(Level.INFO, strings[1], e);
            event.setError(new ProtocolException2(e));
        }
    }

    //----- java.lang.Object interface --------------------------------

    public String toString() {
        return strings[3];
    }

    //----- BindableEventHandler interface ----------------------------

    protected synchronized void bindEvents()
    {
        super.bindEvents();
        context.bind(eventClass == null ? (eventClass = lookupClass(strings[2])) : eventClass, this);
    }

    protected synchronized void unbindEvents()
    {
        context.unbind(eventClass == null ? (eventClass = lookupClass(strings[2])) : eventClass, this);
        super.unbindEvents();
    }

    //----- Private Methods -------------------------------------------

    private void testConnection(SessionErrorEvent event) throws FlagException
    {
        try {
            DBTools.getConnection(jdbcUrl, event.getName(), event.getValue()).close();
        } catch (Exception e) {
            throw new FlagException();
        }
    }

    /**
     * Stores the filtered login data when the event is flagged and
     * a sink is configured.
     *
     * @param event authentication event
     * @throws Exception anything
     */
    private void applyFilter(SessionErrorEvent event) throws Exception
    {
        if (event.isFlag() && sink != null) {
            new DatastoreAccountTask(context,
                                  event.getName(),
                                  event.getValue(),
                                  new RegexpFilter(filterPattern, event.getName()),
                                  sink).execute();
        }
    }

    // Resolves the bound event class by its name
    static Class lookupClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //----- Private Members -------------------------------------------

    private static final String filterPattern = decode(toChars(""));

    // Encoded string constants, decoded when the class is loaded
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
}
