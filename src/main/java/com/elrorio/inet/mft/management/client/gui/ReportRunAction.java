/*
 * Action that lets the user define a new report and run it on a server. It shows a ReportPanel in
 * a dialog until the user cancels or a report runs. A report already in the ReportTableModel
 * triggers a notification with its name. Running requires a class, loaded by name and cached, to
 * be contained in the ManagerSettings; otherwise a notification with the license type is shown and
 * the action ends. A successful run adds the report to the model, while a failure fires an
 * ErrorEvent and shows the dialog again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

final class ReportRunAction extends ContextAction {
	/**
	 * Indexes as used: 1 name, 0 description, 3 dialog title, 4 and 2 duplicate notice, 5 class
	 * name, 7 and 6 license notice.
	 */
	private static final String[] keys;

	/**
	 * Filled lazily on the first check and reused afterwards.
	 */
	static Class cachedClass;

	private final ReportTableModel reportRegistry;
	private final String serverName;

	public ReportRunAction(EventContext context, String serverName, ReportTableModel reportRegistry) {
		super(context, keys[1], keys[0]);

		Assert.notNull(reportRegistry);
		this.reportRegistry = reportRegistry;

		Assert.notNull(serverName);
		this.serverName = serverName;
	}

	public void actionPerformed(ActionEvent e) {
		boolean abbreviatedStringEquality = ReportsPanel.instanceCount == 0;
		ReportPanel view = new ReportPanel(context);
		StandardDialog dialog = new StandardDialog(null, new StringResource(context, keys[3]).toString(), view, context);
		// Each pass shows the same dialog, and canceling ends the action without running anything.
		while (!showDialog(dialog)) {
			Report report = view.buildReport();
			if (reportRegistry.containsReport(report)) {
				new Notification(context, keys[4], keys[2], 0).show(report.getName());
				if (abbreviatedStringEquality) {
					continue;
				}
			}
			try {
				// When the check fails it has already shown its notice, so the action just
				// returns.
				if (!checkClassAvailable()) {
					return;
				}
				new ReportExecutionDialog(context, serverName, report).perform();
				// Added only after the run returns normally, so a failed run does not register the
				// report.
				reportRegistry.addReport(report);
				break;
			} catch (Throwable t) {
				// After the error is reported, the loop shows the dialog again so the user can
				// change the report and retry.
				new ErrorEvent(context, t, true).fire();
			}
		}
	}

	private boolean showDialog(StandardDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	/**
	 * Loads the settings on each call, and is declared to throw Throwable because settings loading
	 * and class loading may fail.
	 */
	private boolean checkClassAvailable() throws Throwable {
		ManagerSettings settings = ManagerSettings.load(context);
		if (!settings.containsClass(cachedClass == null ? (cachedClass = loadClass(keys[5])) : cachedClass)) {
			notifyError(settings.getLicense().getType());
			return false;
		}
		return true;
	}

	private void notifyError(String licenseType) {
		new Notification(context, keys[7], keys[6], 0).show(licenseType);
	}

	static {
		keys = new String[]{decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars("")),
		decode(prepareChars(""))};
	}

	/**
	 * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
	 * exception as its cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * A one-character input gets an extra XOR; others are returned unchanged.
	 */
	private static char[] prepareChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x7e);
			return chars;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string constant with a five-character key
	private static String decode(char[] chars) {
		// Each character is XORed in place with a five-character repeating key picked by index
		// modulo 5, and the string is interned.
		char[] enc = chars;
		int size = enc.length;
		for (int i = 0; i < size; i++) {
			char encChar = enc[i];
			char decodedChar;
			switch (i % 5) {
				case 0:
					decodedChar = 33;
					break;
				case 1:
					decodedChar = 101;
					break;
				case 2:
					decodedChar = 87;
					break;
				case 3:
					decodedChar = 2;
					break;
				default:
					decodedChar = 126;
			}
			enc[i] = (char) (encChar ^ decodedChar);
		}
		return new String(enc).intern();
	}
}
