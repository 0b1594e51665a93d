/*
 * Computes one report as a background task. On start it clears progress, error and metrics.
 * execute asks the event context for a log reader covering the report's date range, feeds the
 * records the report accepts to its Metrics and takes progress from the reader. onDone closes the
 * reader, marks the task 100 percent complete and fires ReportCompletedEvent. onError keeps the
 * throwable for buildReport, which turns the current state into a Report copy for ReportService to
 * hand out.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.audit.logging.AuditLogException;
import com.elrorio.inet.mft.audit.logging.AuditLogReader;
import com.elrorio.inet.mft.audit.logging.DateRangeEvent;
import com.elrorio.inet.mft.audit.logging.EmptyLogReader;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReportTask extends AbstractTask {

	private static final int COMPLETE_PERCENT = 100;

	private final EventContext eventContext;

	private final Report report;

	/**
	 * Cloned from the report's Metrics in the constructor and updated in place while the task
	 * runs.
	 */
	private Metrics[] metrics;

	/**
	 * Starts at the report's stored completeness, so a finished report counts as complete without
	 * running.
	 */
	private int percent;

	/**
	 * Set by execute and closed by both cancel and onDone.
	 */
	private AuditLogReader reader;

	private Throwable error;

	private final Logger logger;

	private static final String[] strings;

	static {
		strings = new String[] {
			decodeString(unpackChars("")),
			decodeString(unpackChars(""))
		};
	}

	public ReportTask(EventContext eventContext, Report report) {

		super();
		Assert.notNull(eventContext);
		this.eventContext = eventContext;
		Assert.notNull(report);
		this.report = report;
		this.percent = this.report.getCompletenessPercents();
		this.metrics = copyMetrics(this.report.getMetricses());
		this.logger = Logger.getLogger(strings[1]);
	}

	public Report buildReport() {
		Report report = new Report(this.report);
		report.setCompletenessPercents(this.percent);
		if (error != null) {
			// Set only when a run failed; otherwise the copy keeps the source's error message.
			report.setErrorMessage(error.toString());
		}
		report.setMetricses(this.metrics);
		return report;
	}

	public String getName() {
		return this.report.getName();
	}

	public String getDescription() {
		return this.report.getDescription();
	}

	public Date getDate() {
		return this.report.getDate();
	}

	public Metrics[] getMetrics() {
		// Cloned again so callers cannot alter the running metrics.
		return copyMetrics(this.metrics);
	}

	public int getPercent() {
		return this.percent;
	}

	public boolean isComplete() {
		// Only exactly 100 counts as complete, and onDone is what sets it.
		return this.percent == COMPLETE_PERCENT;
	}

	public void cancel() {
		super.cancel();
		// Closing the reader releases its open log file while a run is in progress.
		closeReader();
	}

	protected void onStart() {
		this.percent = 0;
		this.error = null;
		resetMetrics();
	}

	protected void execute() throws Exception {

		int comp;
		TransferRecord transferRecord;

		comp = Report.copyCount;

		reader = openReader();
		// Loops until the task is canceled or the reader returns null at the end of the log.
		while (canceled.isFalse()) {
			try {
				transferRecord = reader.nextRecord();
				if (transferRecord != null) {
					if (report.accepts(transferRecord)) {
						updateMetrics(transferRecord);
						// Progress is refreshed only after an accepted record, so with no matching
						// records it stays at 0 until onDone sets 100.
						percent = reader.getProgressPercent();
					}
				}
				else {
					break;
				}
			}
			catch (AuditLogException e) {
				// unreadable record: go on with the next one
				if (comp != 0) {
					break;
				}
			}
		}
	}

	protected AuditLogReader openReader() {


		try {
			// Dispatches a DateRangeEvent and uses the reader that its handler returns.
			return new DateRangeEvent(eventContext, report.getStartDate(), report.getEndDate()).dispatch().getResult();
		}
		catch (HandleException e) {
			// When dispatching fails with HandleException, an empty reader lets the run finish
			// without records.
			return new EmptyLogReader();
		}
	}

	protected void onError(Throwable t) {
		error = t;
		logger.log(Level.WARNING, strings[0], t);
	}

	protected void onDone() {
		super.onDone();
		closeReader();
		// Set after the reader is closed, so a finished task reports 100 even when the last
		// accepted record left a lower figure.
		percent = COMPLETE_PERCENT;
		new ReportCompletedEvent(eventContext, report).fire();
	}

	private void closeReader() {
		if (reader != null) {
			reader.close();
		}
	}

	private void resetMetrics() {

		int comp;

		comp = Report.copyCount;

		for (int i = 0; i < metrics.length; i++) {
			metrics[i].reset();

			if (comp != 0) {
				break;
			}
		}
	}

	private void updateMetrics(TransferRecord transferRecord) {

		int comp;

		comp = Report.copyCount;

		for (int i = 0; i < metrics.length; i++) {
			metrics[i].update(report, transferRecord);

			if (comp != 0) {
				break;
			}
		}
	}

	private Metrics[] copyMetrics(Metrics[] metrics) {

		int comp;

		comp = Report.copyCount;

		Metrics[] copy = new Metrics[metrics.length];
		for (int i = 0; i < copy.length; i++) {
			// clone returns Object, hence the cast; the elements are cloned, not shared.
			copy[i] = (Metrics) metrics[i].clone();

			if (comp != 0) {
				break;
			}
		}
		return copy;
	}

	private static char[] unpackChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			// A single character gets an extra XOR with 64 before decodeString.
			cs[0] ^= 64;
		}
		return cs;
	}

	private static String decodeString(char[] cs) {
		for (int i = 0, length = cs.length; i < length; i++) {
			// XORs each character with a key chosen by its position modulo 5.
			cs[i] ^= (i % 5) == 0 ? 39 : (i % 5) == 1 ? 32 : (i % 5) == 2 ? 27 : (i % 5) == 3 ? 117 : 64;
		}
		return new String(cs).intern();
	}
}
