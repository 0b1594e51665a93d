package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * <p>A control object that is used to generate reports.</p>
 */
final class GenerateReportAction extends ContextAction {
	private static final String actionName = decode(prepareChars(""));
	private static final String actionDescription = decode(prepareChars(""));

    private final ReportTableModel listener;
    private final String serviceName;


    /**
     * @param context a context object (cannot be null)
     * @param serviceName name of the service whose activity to inspect (cannot be null)
     * @param listener an object that will be notified of the actions triggered
     */
    public GenerateReportAction(EventContext context, String serviceName, ReportTableModel listener) {
        super(context, actionName, actionDescription);

        Assert.notNull(listener);
        this.listener = listener;

        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }


    public void actionPerformed(ActionEvent e) {
        try {
            ReportGenerationTask task = new ReportGenerationTask(context, serviceName);
            Report[] reports = task.runAndWait().getReports();
            listener.setReports(reports);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }
	private static char[] prepareChars(String s){
		char[] raw = s.toCharArray();
		if (raw.length == 1){
			raw[0] ^= (char)112;
		}
		return raw;
	}
	private static String decode(char[] raws){
		for (int counter = 0, len = raws.length; counter < len; counter++){
			raws[counter] = (char)(raws[counter] ^ (char)switch((char)(counter % 5)){
				case 0 ->	(char)127;
				case 1 ->	(char)44;
				case 2 ->	(char)73;
				case 3 ->	(char)75;
				default ->	(char)112;
			});
		}
		return new String(raws).intern();
	}
}
