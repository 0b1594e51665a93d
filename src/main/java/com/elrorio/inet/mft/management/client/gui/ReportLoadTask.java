package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.chart.ReportCallback;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.io.File;
import java.net.URL;

final class ReportLoadTask extends LongTask {
    private static final String titleKey;
    private final EventContext context;
    private final Report report;
    private File outputDir;
    private HelpPageDialog result;
    private File[] files;
    private static final String[] strings;

    public ReportLoadTask(EventContext context, Report report) {
        super((new StringResource(context, titleKey)).toString(), true);
        this.context = context;
        Assert.notNull(report);
        this.report = report;
    }

    public File getOutputDir() {
        return this.outputDir;
    }

    public HelpPageDialog getResult() {
        return this.result;
    }

    public File[] getFiles() {
        return this.files;
    }

    public ReportLoadTask await() throws Throwable {
        this.start();
        this.assertSuccess();
        return this;
    }

    protected void execute() throws Exception {
        ReportCallback callback = (new ReportCallback(this.context, this.report)).generate();
        this.outputDir = callback.getFile().getParentFile();
        this.files = callback.getFiles();
        URL url = callback.getFile().toURL();
        this.result = new HelpPageDialog(this.context, url);
    }

    protected void onDone() {
        super.onDone();
        if (this.error != null) {
            Notification notification = new Notification(this.context, strings[0], strings[1], Notification.ERROR);
            notification.show(this.error.toString());
        }

    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 119);
        }

        return chars;
    }

    // Decodes a string constant with a repeating five-character XOR mask
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            char mask;
            switch(i % 5) {
            case 0:
                mask = '[';
                break;
            case 1:
                mask = '\u000f';
                break;
            case 2:
                mask = 'w';
                break;
            case 3:
                mask = 'J';
                break;
            default:
                mask = 'w';
            }

            chars[i] = (char)(chars[i] ^ mask);
        }

        return (new String(chars)).intern();
    }

    static {
        String[] values = new String[2];
        titleKey = xorDecode(toXorChars(""));
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        strings = values;
    }
}
