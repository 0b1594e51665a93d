package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.io.File;

/**
 * Asks for a report to be written as an HTML file with its chart images.
 */
public class ReportCallback extends Event {

    private final Report report;
    private File file;
    private File[] files;
    private Exception error;

    public ReportCallback(EventContext context, Report report) {
        super(context);
        Assert.notNull(report);
        this.report = report;
    }

    public Report getReport() {
        return report;
    }

    /**
     * The report was written: the HTML file and the images it shows.
     */
    public void complete(File file, File[] files) {
        Assert.notNull(file);
        Assert.notNull(files);
        this.file = file;
        this.files = files;
        setHandled();
    }

    /**
     * A failure also marks the event handled, so generate does not report it as unanswered.
     */
    public void fail(Exception error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public File getFile() {
        return file;
    }

    public File[] getFiles() {
        return files;
    }

    /**
     * Has the report written; fails with the writer's error.
     */
    public ReportCallback generate() throws Exception {
        // The error is checked before assertHandled, so the writer's own exception is what reaches
        // the caller.
        iterateHandlers();
        if (error != null) {
            throw error;
        }
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ReportWriter) handler).writeReport(this);
    }
}
