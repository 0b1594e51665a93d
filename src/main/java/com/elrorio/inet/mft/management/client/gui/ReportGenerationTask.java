/*
 * Wraps a reports query for one domain in a background TaskBase whose title comes from a string
 * resource, and exposes the reports that query produced. Callers use runAndWait, which starts the
 * task and asserts success before returning, and then read getReports.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.ReportsQuery;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ReportGenerationTask extends TaskBase {

    private static final String title = xorToString(xorChars(""));

    public ReportGenerationTask(EventContext context, String domain) {
        super(context, new StringResource(context, title).toString(), new ReportsQuery(context, domain));
    }

    public Report[] getReports() {
        // Casts the inherited task back to the ReportsQuery passed by the only constructor, so the
        // cast always succeeds.
        return ((ReportsQuery) task).getReports();
    }

    /**
     * Returns this so the call can be chained with getReports in one expression.
     */
    public ReportGenerationTask runAndWait() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    private static char[] xorChars(String key) {
        char[] k = key.toCharArray();
        if (k.length == 1) {
            k[0] ^= 'H';
        }
        return k;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (index 6 uses the index-1 key)
     * and interns the result.
     */
    private static String xorToString(char[] a) {
        for (int i = 0, len = a.length; i < len; i++) {
            final char payload = a[i];
            final char hash;
            switch (i % 5) {
                case 0:
                    hash = '9';
                    break;
                case 1:
                    hash = 'R';
                    break;
                case 2:
                    hash = '\u001f';
                    break;
                case 3:
                    hash = '[';
                    break;

                default:
                    hash = 'H';
            }
            a[i] = (char) (payload ^ hash);
        }
        return new String(a).intern();
    }


}
