/*
 * Stores transfer records in a database and answers log queries from it, as one of the audit
 * loggers built on AbstractAuditLogger. The constructor builds a pooled DataSource from the
 * settings, starts the task executor and binds this object to three event classes on the domain
 * context. writeEntry hands each record to that executor as a LogUpdateTask, so inserts are
 * carried out by the task and not inline. Query events borrow a pooled connection through
 * getConnection, and destroy stops the executor before the base-class teardown.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DatabaseAuditLog extends AbstractAuditLogger implements LogEventListener,
                                                                    PurgeEventListener,
                                                                    ExportEventListener {

    /**
     * Shared by every instance; onEvent(TextEvent) uses it to turn fetched rows into text lines.
     */
    private static final AuditLog FORMATTER = new RecordFormatter();

    private final PooledDataSourceFactory dataSourceFactory;
    private final DataSource dataSource;
    private final AuditLogTable queries;
    private final TaskExecutor taskExecutor;

    public DatabaseAuditLog(Domain domain, LogSettingsView settings) throws Exception {
        super(domain, settings.isEnabled());
        // configure writes the factory's URI, user name and password back into these same three
        // settings slots, so the constructor and configure form a round trip.
        this.dataSourceFactory = new PooledDataSourceFactory(settings.getName(),
                                                            settings.getPath(),
                                                            settings.getPattern());
        this.dataSource = dataSourceFactory.create();
        this.queries = new AuditLogTable();
        this.taskExecutor = settings.getTaskExecutor();
        // Started before events are bound, so a record that arrives right after binding already
        // has a running executor to be queued on.
        taskExecutor.start();
        logger.log(Level.INFO, MESSAGES[1] + context);
        bindEvents();
    }

    /**
     * Copies the live configuration out to a settings object, the inverse of what the constructor
     * reads.
     */
    public void configure(LogSettings settings) {
        settings.setName(dataSourceFactory.getUri());
        settings.setPath(dataSourceFactory.getUsername());
        settings.setPattern(dataSourceFactory.getPassword());
        settings.setEnabled(logCommands);
        settings.setTaskExecutor(taskExecutor);
    }

    public void onEvent(TextEvent event) {
        Connection con = null;
        try {
            con = getConnection();
            // Fetches at most event.getLimit() records; each formatted line is inserted at
            // position 0, which reverses the fetched order, so rows A, B, C produce text reading
            // C, B, A.
            TransferRecord[] records =
                    new LogQuery(queries)
                            .setMaxRows(event.getLimit())
                            .fetchRecords(con)
                            .getRecords();
            StringBuffer buffer = new StringBuffer();
            for (TransferRecord record : records) {
                buffer.insert(0, FORMATTER.formatRecord(record));
            }
            event.setText(buffer.toString());
        } catch (Throwable e) {
            logger.log(Level.WARNING, MESSAGES[0], e);
        } finally {
            DBTools.close(con);
        }
    }

    /**
     * The connection is handed to the DateRangeLogQuery result and is not closed here, unlike in
     * the other handlers.
     */
    public void onEvent(DateRangeEvent event) {
        try {
            event.setResult(new DateRangeLogQuery(queries, event.getStart(), event.getEnd(), getConnection()));
        } catch (Throwable e) {
            logger.log(Level.WARNING, MESSAGES[2], e);
        }
    }

    /**
     * Works as a connectivity probe: if a one-row fetch succeeds the event is marked handled,
     * otherwise the throwable is attached to the event.
     */
    public void onEvent(ErrorEvent2 event) {
        Connection con = null;
        try {
            con = getConnection();
            new LogQuery(queries).setMaxRows(1).fetchRecords(con);
            event.setHandled();
        } catch (Throwable e) {
            event.setError(e);
        } finally {
            DBTools.close(con);
        }
    }

    /**
     * Stops the executor before the base-class teardown runs.
     */
    public void destroy() {
        taskExecutor.stop();
        super.destroy();
    }

    public String toString() {
        return MESSAGES[6];
    }

    /**
     * Each event class is loaded by name on first use and cached in a static field, so all
     * instances share one Class object; unbindEvents uses the same classes and unbinds its own
     * three before calling the base class, the reverse of this order.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(firstEventClass == null ? (firstEventClass = loadClass(MESSAGES[4])) : firstEventClass, this);
        context.bind(secondEventClass == null ? (secondEventClass = loadClass(MESSAGES[3])) : secondEventClass, this);
        context.bind(thirdEventClass == null ? (thirdEventClass = loadClass(MESSAGES[5])) : thirdEventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(firstEventClass == null ? (firstEventClass = loadClass(MESSAGES[4])) : firstEventClass, this);
        context.unbind(secondEventClass == null ? (secondEventClass = loadClass(MESSAGES[3])) : secondEventClass, this);
        context.unbind(thirdEventClass == null ? (thirdEventClass = loadClass(MESSAGES[5])) : thirdEventClass, this);
        super.unbindEvents();
    }

    /**
     * Only queues a LogUpdateTask for the record; the database write itself is done by that task
     * on the executor.
     */
    protected void writeEntry(TransferRecord record) {
        taskExecutor.addTask(new LogUpdateTask(this, record));
    }

    /**
     * Locking on the data source lets only one thread ask the pool for a connection at a time; the
     * returned connection is used outside the lock.
     */
    private Connection getConnection() throws SQLException {
        synchronized (dataSource) {
            return dataSource.getConnection();
        }
    }

    private static final String[] MESSAGES = {
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    public static int loopGuard;

    // Event classes bound to the context, loaded lazily by name
    static Class firstEventClass;

    static Class secondEventClass;

    static Class thirdEventClass;

    /**
     * Turns a missing class into a NoClassDefFoundError carrying the original exception as its
     * cause, so callers need not handle the checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Accessors used by the helper classes of this package
    static Connection connectionOf(DatabaseAuditLog auditLog) throws SQLException {
        // Goes through getConnection, so package helpers get connections under the same lock as
        // the query handlers.
        return auditLog.getConnection();
    }

    static AuditLogTable queriesOf(DatabaseAuditLog auditLog) {
        return auditLog.queries;
    }

    static EventContext eventContextOf(DatabaseAuditLog auditLog) {
        return auditLog.context;
    }

    static Logger loggerOf(DatabaseAuditLog auditLog) {
        return auditLog.logger;
    }

    static EventContext contextOf(DatabaseAuditLog auditLog) {
        return auditLog.context;
    }
}
