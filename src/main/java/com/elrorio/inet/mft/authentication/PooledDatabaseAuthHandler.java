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
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.HandleException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.sql.DataSource;

public class PooledDatabaseAuthHandler extends BindableEventHandler
    implements ContextRequestListener
{
    private static final String usernameColumn = decode(toChars(""));
    private static final String passwordColumn = decode(toChars(""));


    private final PooledDataSourceFactory dataSourceFactory;
    private final DataSource dataSource;
    private final String sqlQuery;
    private final Account2 sink;

    private final Hasher hasher;
    private final String hashMode2;
    static Class eventClass;

    /**
     * Constructs an instance of this class using the specified configuration.
     *
     * @param context  creating Domain context
     * @param settings authentication handler settings
     */
    public PooledDatabaseAuthHandler(Domain context, DbAuthenticationConfig settings)
        throws Exception
    {
        super(context);
        dataSourceFactory = new PooledDataSourceFactory(
            settings.getUrl(), settings.getUsername(), settings.getPassword());
        dataSource = dataSourceFactory.create();
        sqlQuery = settings.getSql();
        Assert.isValidString(sqlQuery);
        sink    = settings.getAccountTemplate();
        hasher = settings.getHasher();
        hashMode2 = settings.getStatementType();
        logger.log(Level.INFO, strings[3] + this.context);
        bindEvents();
    }

    //----- Configuration ---------------------------------------------

    public void exportConfig(DbAuthenticationConfig2 config)
    {
        config.setUrl(dataSourceFactory.getUri());
        config.setUsername(dataSourceFactory.getUsername());
        config.setPassword(dataSourceFactory.getPassword());
        config.setSql(sqlQuery);
        config.setAccountTemplate(sink);
        config.setHasher(hasher);
        config.setStatementType(hashMode2);
    }

    //----- ContextRequestListener interface --------------------------

    /**
     * Performs the authentication by running the configured query
     * with the login's credentials.
     *
     * @param event session error event
     */
    public void onSessionError(SessionErrorEvent event)
    {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs  = null;

        try {

            // Get a connection and build the query
            conn = dataSource.getConnection();
            ps = buildStatement(event, conn);

            // Execute the query
            rs = ps.executeQuery();
            if (!rs.next()) {
               throw new FlagException();
            }

            // Build and dispatch the login event
            new LoginEvent(context, null, event.getValue().toCharArray()).dispatch();

            // Apply the filter
            applyFilter(event, rs);

            // Mark the event as having been handled
            event.setHandled();

        } catch (FlagException ex) {
            event.setError(new AccessDeniedException());
        } catch (ConnectionFailure ex) {
            event.setError(new ConnectionClosedException2());
        } catch (Exception e) {
            logger.log(Level.INFO, strings[0], e);
            event.setError(new ProtocolException2(e));
        }finally{
           DBTools.close(rs, ps, conn);
        }
    }

    //----- java.lang.Object interface --------------------------------

    public String toString() {
        return strings[1];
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

    /**
     * Builds the prepared statement for the user provided query
     *
     * @param event authentication event
     * @param conn database connection
     * @return built statement to execute
     * @throws SQLException if anything
     */
    private PreparedStatement buildStatement(SessionErrorEvent event, Connection conn) throws SQLException {

        String name = event.getName();
        String value = event.getValue();

        if(hasher != null){
            value = hasher.createHash(name, value);
        }

        NamedStatementBuilder builder = new NamedStatementBuilder();
        builder.register(new StringParameter(usernameColumn, name));
        builder.register(new StringParameter(passwordColumn, value));

        return hashMode.equals(hashMode2) ?
                        builder.prepareCall(sqlQuery, conn) :
                        builder.prepareStatement(sqlQuery, conn);
    }

    /**
     * Stores the filtered result data when the event is flagged and
     * a sink is configured.
     *
     * @param event authentication event
     * @param rs result set to apply filter against
     * @throws com.elrorio.util.event.HandleException
     *          anything
     */
    private void applyFilter(SessionErrorEvent event, ResultSet rs) throws HandleException
    {
        if (event.isFlag() && sink != null) {
            // Wrap the result set with the login's filter
            ResultSetStringFilter rsFilter = new ResultSetStringFilter(rs, new RegexpFilter(filterPattern, event.getName()));

            // Update the environment with the results of the filter
            new DatastoreAccountTask(context,
                event.getName(),
                event.getValue(),
                rsFilter,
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
                    key = 17;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 60;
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
    public static final String hashMode = decode(toChars(""));

    public static final String defaultQuery = decode(toChars(""));

    // Encoded string constants, decoded when the class is loaded
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
}
