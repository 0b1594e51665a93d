/*
 * A management task that opens a session and sends one SetDBDriversMsg carrying the drivers array.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetHostsRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new SetDBDriversMsg.Assembler() };

    private final String[] drivers;

    public SetHostsRequest(EventContext context, String[] drivers) {
        super(context);
        Assert.notNull(drivers);
        // Only the array reference is stored. Edits the caller makes before execute runs reach
        // createOutgoing.
        this.drivers = drivers;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetDBDriversMsg.createOutgoing(session, drivers));
    }
}
