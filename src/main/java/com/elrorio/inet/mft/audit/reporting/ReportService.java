/*
 * Keeps one ReportTask per report name for a domain and runs the incomplete ones on a
 * multi-threaded executor. The constructor takes the initial reports from a ReportHolder and binds
 * its event handlers. It then turns those reports into tasks through handleAddReport and drops the
 * array. Store, delete and catalog commands add, cancel or list tasks. A catalog answer is a
 * snapshot built from the tasks, plus any initial reports not yet converted. A
 * DomainDestroyedEvent for its own domain cancels running tasks. The handler methods synchronize
 * on the service, so the task map is changed only under that lock.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class ReportService extends BindableEventHandler implements DomainHandler, ReportStoreHandler,
    ReportDeleteHandler, ReportCatalogHandler {

    /**
     * Initial reports from the holder; set to null once loadInitialReports has turned them into
     * tasks.
     */
    private Report[] reports;

    private final TaskExecutor taskExecutor;

    /**
     * Maps report name to ReportTask, so names are unique here, matching Report.equals.
     */
    private final Map tasks;

    /**
     * Event classes are resolved by name on first use and cached in static fields. bindEvents and
     * unbindEvents resolve the same names, so they bind and unbind the same classes.
     */
    static Class firstEventClass;

    static Class secondEventClass;
    static Class thirdEventClass;
    static Class enclosedEventClass;

    private static final String[] strings;

    static {
        strings = new String[]{
            decodeString(unpackChars("")),
            decodeString(unpackChars("")),
            decodeString(unpackChars("")),
            decodeString(unpackChars("")),
            decodeString(unpackChars("")),
            decodeString(unpackChars(""))
        };
    }

    public ReportService(Domain domain, ReportHolder reportHolder) {

        super(domain);
        int packageComplaint = Report.copyCount;
        this.taskExecutor = new MultiThreadedExecutor(true);
        this.tasks = new HashMap();
        // A null array from the holder fails the assert below.
        reports = reportHolder.getReports();
        Assert.notNull(reports);
        logger.log(Level.INFO,
            new StringBuffer().append(strings[0]).append(context).toString());
        // Binding happens before the initial reports are loaded, so an event arriving in between
        // still sees them through snapshotReports.
        bindEvents();
        loadInitialReports();
        if (packageComplaint != 0) {
            Event.flag = !Event.flag;
        }
    }

    public void fillReports(ReportSource reportSource) {
        reportSource.setReports(snapshotReports());
    }

    public synchronized void handle(DomainDestroyedEvent domainDestroyedEvent) {

        int comp;

        comp = Report.copyCount;

        // Destroy events for other domains are ignored.
        if (context != domainDestroyedEvent.getDomain()) {
            return;
        }
        for (Iterator i = tasks.values().iterator(); i.hasNext(); ) {
            ((ReportTask) i.next()).cancel();

            if (comp != 0) {
                break;
            }
        }
    }

    public synchronized void handleAddReport(ReportStoreCommand cmd) {

        Report report;
        ReportTask task;
        report = cmd.getReport();
        // A second add for a name already present is ignored, and the command stays unhandled.
        if (tasks.containsKey(report.getName())) {
            return;
        }
        task = new ReportTask(context, report);
        tasks.put(report.getName(), task);
        // A report stored as already 100 percent complete gets a task that only serves its saved
        // results; it is not run again.
        if (!task.isComplete()) {
            taskExecutor.addTask(task);
        }
        cmd.setHandled();
    }

    public synchronized void handleRemoveReport(ReportDeleteCommand cmd) {

        ReportTask task;
        task = (ReportTask) tasks.remove(cmd.getName());
        // Removing an unknown name is still marked handled.
        if (task != null) {
            task.cancel();
        }
        cmd.setHandled();
    }

    public synchronized void handleReportsQuery(ReportCatalog query) {
        query.setReports(snapshotReports());
    }

    public String toString() {
        return strings[1];
    }

    protected synchronized void bindEvents() {
        super.bindEvents();

        // strings[4], [2] and [3] are bound on this context, and strings[5] on the enclosed
        // context when there is one.
        context.bind(firstEventClass == null ? (firstEventClass = loadClass(strings[4])) : firstEventClass,
            this);
        context.bind(secondEventClass == null ? (secondEventClass = loadClass(strings[2])) : secondEventClass,
            this);
        context.bind(thirdEventClass == null ? (thirdEventClass = loadClass(strings[3])) : thirdEventClass,
            this);
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.bind(enclosedEventClass == null ? (enclosedEventClass = loadClass(strings[5])) : enclosedEventClass,
                this);
        }
    }

    protected synchronized void unbindEvents() {

        this.context.unbind(firstEventClass == null ? (firstEventClass = loadClass(strings[4])) : firstEventClass,
            this);
        this.context.unbind(secondEventClass == null ? (secondEventClass = loadClass(strings[2])) : secondEventClass,
            this);
        this.context.unbind(thirdEventClass == null ? (thirdEventClass = loadClass(strings[3])) : thirdEventClass,
            this);
        EventContext enclosedContext = this.context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(enclosedEventClass == null ? (enclosedEventClass = loadClass(strings[5])) : enclosedEventClass,
                this);
        }
        // Base-class bindings are released last, mirroring bindEvents, which binds them first.
        super.unbindEvents();
    }

    private synchronized void loadInitialReports() {

        int comp;

        comp = Report.copyCount;

        if (reports == null) {
            return;
        }
        for (int i = 0, n = reports.length; i < n; i++) {
            handleAddReport(new ReportStoreCommand(context, reports[i]));

            if (comp != 0) {
                break;
            }
        }
        // From here on snapshotReports reads only the tasks.
        reports = null;
    }

    private synchronized Report[] snapshotReports() {

        int comp;
        Collection reportTasks;
        List snapshot;

        comp = Report.copyCount;

        reportTasks = tasks.values();
        snapshot = new ArrayList();
        for (Iterator i = reportTasks.iterator(); i.hasNext(); ) {
            ReportTask reportTask = (ReportTask) i.next();
            // buildReport gives a copy carrying the task's current progress, metrics and error.
            snapshot.add(reportTask.buildReport());

            if (comp != 0) {
                break;
            }
        }

        // Initial reports that have not been turned into tasks yet
        if (reports != null) {
            snapshot.addAll(Arrays.asList(reports));
        }
        return (Report[]) snapshot.toArray(new Report[snapshot.size()]);
    }

    static Class loadClass(String name) {
        try {
            // Class.forName also initializes the class it loads.
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            // A missing class becomes NoClassDefFoundError with the original exception as its
            // cause; other failures pass through unchanged via rethrow.
            throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(ex));
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static char[] unpackChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // A single character gets an extra XOR with 71 before decodeString.
            cs[0] ^= 71;
        }
        return cs;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, length = cs.length; i < length; i++) {
            // XORs each character with a key chosen by its position modulo 5.
            cs[i] ^= (i % 5) == 0 ? 7 : (i % 5) == 1 ? 119 : (i % 5) == 2 ? 76 : (i % 5) == 3 ? 49 : 71;
        }
        return new String(cs).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
