/*
 * Sends one report under a given name to the management server. execute opens a session, registers
 * the outgoing assembler and calls sendMessage, which succeeds or throws according to checkReply.
 * Neither constructor argument may be null.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * The report's name and content go to the server together in a single message.
 */
public final class StoreReportTask extends ManagerTask {
	private static final ManagerMsgAssembler assemblers[] = {
		new StoreReportMsg.Assembler(),
	};

	private final String reportName;
	private final Report report;

	public StoreReportTask(EventContext context, String reportName, Report report) {
		super(context);
		Assert.notNull(reportName);
		this.reportName = reportName;
		Assert.notNull(report);
		this.report = report;
	}

	protected void execute() throws Exception {
		Session session = openConnection();
		registerAssemblers(session, assemblers);
		sendMessage(StoreReportMsg.createOutgoing(session, reportName, report));
	}
}
