/*
 * Four threads each get their own report writer from newWriter. Each calls createUniqueFileName
 * 20,000 times on one shared TopUsers metrics object and adds every name to a synchronized set.
 * Any exception is kept and asserted absent afterwards, and the set must reach the full count, so
 * no name repeats within a writer or across writers.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;

public class AbstractReportWriterTest {

    /**
     * The table and chart-data hooks return null and the chart format labels itself ".png". The
     * test calls only createUniqueFileName on this writer.
     */
    private static AbstractReportWriter newWriter() {
        ChartFormat chart = new ChartFormat() {
            public String getLabel() {
                return ".png";
            }

            public String renderHtml(ChartData chartData, File file) {
                return "";
            }
        };
        return new AbstractReportWriter(new HtmlTable(), chart) {
            protected ChartSpec createTable(Metrics metrics) {
                return null;
            }

            protected ChartData createChartData(Metrics metrics) {
                return null;
            }

            public Class getMetricsClass() {
                return TopUsers.class;
            }
        };
    }

    @Test
    public void writersOnSeparateThreadsGetDistinctFileNames() throws Exception {
        // All four threads add to this one set. An unsynchronized HashSet could lose entries under
        // concurrent adds and shrink the count with no duplicate name.
        final Set names = Collections.synchronizedSet(new HashSet());
        final Throwable[] failure = new Throwable[1];
        final Metrics metrics = new TopUsers();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            final AbstractReportWriter writer = newWriter();
            threads[t] = new Thread() {
                public void run() {
                    try {
                        for (int i = 0; i < 20000; i++) {
                            names.add(writer.createUniqueFileName(metrics));
                        }
                    } catch (Throwable e) {
                        // Only the last failure written is kept, but any one makes the assertNull
                        // fail. The later join makes the write visible to the test thread.
                        failure[0] = e;
                    }
                }
            };
        }
        for (int t = 0; t < threads.length; t++) {
            threads[t].start();
        }
        for (int t = 0; t < threads.length; t++) {
            threads[t].join();
        }
        assertNull(failure[0]);
        // 4 threads times 20,000 calls gives 80,000. Any repeated name merges into one set entry
        // and leaves the size short.
        assertEquals(threads.length * 20000, names.size());
    }
}
