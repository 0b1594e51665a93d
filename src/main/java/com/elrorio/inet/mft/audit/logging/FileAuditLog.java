/*
 * Writes transfer records to a rotating series of text files and serves tail and date-range reads
 * of them. The formatter and rotation strategy come from the settings; the constructor opens the
 * strategy's current file in append mode, writing a header only into an empty file, then binds to
 * event classes on the domain context and, when one exists, its enclosed context. writeEntry, the
 * TextEvent handler and rotate share currentFile and outputStream under the instance lock, and
 * rotation is checked after each write and before each tail read. A DomainDestroyedEvent for this
 * domain triggers destroy.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainHandler;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public final class FileAuditLog extends AbstractAuditLogger implements DomainHandler,
                                                                       LogEventListener,
                                                                       PurgeEventListener {

    private final AuditLog formatter;
    private final LogFileStrategy rotationPolicy;
    private File currentFile;
    private OutputStream outputStream;

    public FileAuditLog(Domain domain, AuditLogSink settings) throws IOException {
        super(domain, settings.isVerbose());
        this.formatter = settings.getListener();
        Assert.notNull(formatter);
        this.rotationPolicy = settings.createStrategy();
        Assert.notNull(rotationPolicy);
        this.currentFile = rotationPolicy.newLogFile();
        // The parent directory has to exist before openStream creates the file.
        ensureDirectory();
        openStream();
        logger.log(Level.INFO, MESSAGES[7] + context);
        bindEvents();
    }

    public String getDirectory() {
        return currentFile.getParentFile().getAbsolutePath();
    }

    public void exportTo(LogFileSettings configuration) {
        configuration.setListener(formatter);
        configuration.applyStrategy(rotationPolicy);
    }

    public void handle(DomainDestroyedEvent event) {
        // Events for other domains are ignored; the domain is compared by identity.
        if (context == event.getDomain()) {
            destroy();
        }
    }

    public synchronized void onEvent(TextEvent event) {
        try {
            // Checked before reading so the tail comes from the file the strategy considers
            // current.
            if (rotationPolicy.shouldRotate(currentFile)) {
                rotate();
            }
            // Reads up to event.getLimit() records from the end of the file, split on
            // AuditLog.RECORD_DELIMITER, and decodes the bytes with the charset named by
            // MESSAGES[5].
            event.setText(new String(FileTools.getTail(currentFile.getAbsolutePath(), event.getLimit(), AuditLog.RECORD_DELIMITER), MESSAGES[5]));
        } catch (Exception e) {
            logger.log(Level.WARNING, MESSAGES[6] + currentFile.getAbsolutePath(), e);
        }
    }

    public synchronized void onEvent(DateRangeEvent event) {
        // Selects the files whose time span overlaps the range and hands them to a
        // FileSeriesReader, which reads them with its own RecordFormatter.
        File files[] = listLogFiles(event.getStart(), event.getEnd());
        event.setResult(new FileSeriesReader(new RecordFormatter(), files));
    }

    public void destroy() {
        // Base-class teardown runs first, then the stream is closed.
        super.destroy();
        IOTools.close(outputStream);
    }

    public String toString() {
        return MESSAGES[3] + currentFile.getParent() + MESSAGES[4];
    }

    protected synchronized void bindEvents() {
        // The first two event classes bind on the domain context and the third only on the
        // enclosed context, and only when one exists; unbindEvents follows the same split.
        super.bindEvents();
        context.bind(firstEventClass == null ? (firstEventClass = loadClass(MESSAGES[0])) : firstEventClass, this);
        context.bind(secondEventClass == null ? (secondEventClass = loadClass(MESSAGES[2])) : secondEventClass, this);
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.bind(thirdEventClass == null ? (thirdEventClass = loadClass(MESSAGES[1])) : thirdEventClass, this);
        }
    }

    protected synchronized void unbindEvents() {
        context.unbind(firstEventClass == null ? (firstEventClass = loadClass(MESSAGES[0])) : firstEventClass, this);
        context.unbind(secondEventClass == null ? (secondEventClass = loadClass(MESSAGES[2])) : secondEventClass, this);
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(thirdEventClass == null ? (thirdEventClass = loadClass(MESSAGES[1])) : thirdEventClass, this);
        }
        super.unbindEvents();
    }

    protected synchronized void writeEntry(TransferRecord record) {
        try {
            // The stream is flushed after every record so the file holds it before LogUpdatedEvent
            // fires; rotation is checked only after the write, so the record that makes
            // shouldRotate true stays in the old file.
            formatter.writeRecord(record, outputStream);
            outputStream.flush();
            new LogUpdatedEvent(context, record).fire();

            if (rotationPolicy.shouldRotate(currentFile)) {
                rotate();
            }
        } catch (IOException e) {
            // On a write failure the stream is closed and the error logged; currentFile is kept
            // and no exception reaches the caller.
            IOTools.close(outputStream);
            logger.log(Level.WARNING, MESSAGES[8] + currentFile.getAbsolutePath(), e);
        }
    }

    private void ensureDirectory() {
        File directory = currentFile.getParentFile();
        if (!directory.exists()) {
            Assert.isTrue(directory.mkdirs(), new StringBuffer().append(MESSAGES[9]).append(directory.getAbsolutePath()).toString());
        }
    }

    private void openStream() throws IOException {
        // Append mode keeps existing records; a header is written only when the file has length 0,
        // that is when it is new or empty.
        outputStream = new BufferedOutputStream(new FileOutputStream(currentFile, true));
        if (currentFile.length() == 0) {
            formatter.writeHeader(outputStream);
            outputStream.flush();
        }
    }

    private synchronized void rotate() throws IOException {
        // Steps run in order: close the old stream, ask the strategy for the next file, move any
        // file already at that path aside, then open the new stream and announce the change.
        IOTools.close(outputStream);

        String oldPath = currentFile.getAbsolutePath();
        currentFile = rotationPolicy.newLogFile();
        if (currentFile.exists()) {
            // A temp file is created in the same directory and deleted at once only to reserve a
            // unique name for the rename; if the rename fails the existing file is deleted
            // instead, so that openStream can start an empty file and write its header.
            File temp = File.createTempFile("", currentFile.getName(), currentFile.getParentFile());
            temp.delete();
            if (!currentFile.renameTo(temp)) {
                currentFile.delete();
            }
        }

        openStream();
        // Listeners receive both paths, the retired file first.
        new LogRotatedEvent(context, oldPath, currentFile.getAbsolutePath()).fire();
    }

    private File[] listLogFiles(Date from, Date to) {
        // Files whose LogFileInfo cannot be built are skipped silently. The two filters then keep
        // the files overlapping [from, to]: with from 10:00 and to 12:00, a file spanning 09:00 to
        // 09:30 fails endsAtOrAfter and is dropped, while one spanning 11:00 to 13:00 passes both.
        String[] names = currentFile.getParentFile().list(new LogFileFilter(null));
        List list = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            try {
                list.add(new LogFileInfo(new File(currentFile.getParent(), names[i]), formatter));
            } catch (Throwable e) {
            }
        }
        list = filterBefore(from, list);
        list = filterAfter(to, list);
        return toFileArray(list);
    }

    private List filterAfter(Date to, List list) {
        // A null end date means no upper bound, so the list is returned unchanged; otherwise a new
        // list is built in the same order.
        if (to == null) {
            return list;
        }

        List result = new ArrayList();
        for (int i = 0, size = list.size(); i < size; i++) {
            LogFileInfo info = (LogFileInfo) list.get(i);
            if (info.startsAtOrBefore(to)) {
                result.add(info);
            }
        }
        return result;
    }

    private List filterBefore(Date from, List list) {
        // A null start date means no lower bound, so every file passes.
        if (from == null) {
            return list;
        }

        List result = new ArrayList();
        for (int i = 0, size = list.size(); i < size; i++) {
            LogFileInfo info = (LogFileInfo) list.get(i);
            if (info.endsAtOrAfter(from)) {
                result.add(info);
            }
        }
        return result;
    }

    private File[] toFileArray(List list) {
        // Keeps the list order, which comes from File.list and is not sorted here.
        File[] result = new File[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((LogFileInfo)list.get(i)).getFile();
        }
        return result;
    }

    private static final String[] MESSAGES = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    };

    // Event classes bound to the contexts, loaded lazily by name
    static Class firstEventClass;

    static Class secondEventClass;

    static Class thirdEventClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
