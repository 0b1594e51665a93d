/*
 * A management task that sends a ManagerConfiguration to the server. It uses one
 * SetManagerConfigurationMsg over a session opened when the task runs, after the matching
 * assembler is registered.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetManagerConfigurationRequest extends ManagerTask {
    /**
     * Created once per class and shared by every instance. It is registered on each session that
     * execute opens.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new SetManagerConfigurationMsg.Assembler() };

    private final ManagerConfiguration configuration;

    public SetManagerConfigurationRequest(EventContext context, ManagerConfiguration configuration) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetManagerConfigurationMsg.createOutgoing(session, configuration));
    }
}
