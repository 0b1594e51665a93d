/*
 * Asks the management server for the directory monitors tied to one name and keeps the answer.
 * execute opens a session, registers the message assemblers, sends the request and waits for a
 * DirectoryMonitorsMsg; getMonitors reads the stored result afterwards.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetDirectoryMonitorsTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new GetDirectoryMonitorsMsg.Assembler(),
        new DirectoryMonitorsMsg.Assembler() };

    private final String name;
    private DirectoryMonitor[] monitors;

    public GetDirectoryMonitorsTask(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public DirectoryMonitor[] getMonitors() {
        return monitors;
    }

    @Override
    protected void execute() throws Exception {
        // Cleared first so that if any later step throws, getMonitors returns null instead of a
        // previous run's monitors.
        monitors = null;

        Session session = openConnection();
        registerAssemblers(session, assemblers);

        // The class argument names the expected reply type, which is the type the result is cast
        // to.
        DirectoryMonitorsMsg response = (DirectoryMonitorsMsg) sendAndAwait(
            GetDirectoryMonitorsMsg.createOutgoing(session, name),
            DirectoryMonitorsMsg.class);

        monitors = response.getMonitors();
    }
}
