/*
 * A management task that sends a FailoverServiceConfiguration to the server. When run, it opens a
 * session, registers the matching assembler on it, and sends a single
 * SetFailoverServiceConfigurationMsg.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetFailoverServiceConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SaveFailoverServiceConfigurationTask extends ManagerTask {
    /**
     * Static, so this one assembler instance is created once for the class and shared by every
     * task instance. It is registered again on each session that execute opens.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new SetFailoverServiceConfigurationMsg.Assembler() };

    private final FailoverServiceConfiguration configuration;

    public SaveFailoverServiceConfigurationTask(EventContext context, FailoverServiceConfiguration configuration) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetFailoverServiceConfigurationMsg.createOutgoing(session, configuration));
    }
}
