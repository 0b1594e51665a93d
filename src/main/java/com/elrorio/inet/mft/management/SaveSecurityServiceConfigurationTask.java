/*
 * A management task that sends a SecurityServiceConfiguration to the server. When run, it opens a
 * session, registers the matching assembler on it, and sends a single
 * SetSecurityServiceConfigurationMsg.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SaveSecurityServiceConfigurationTask extends ManagerTask {
    /**
     * Created once when the class loads and shared by all instances of the task. Each run of
     * execute registers this same instance on its newly opened session.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new SetSecurityServiceConfigurationMsg.Assembler() };

    private final SecurityServiceConfiguration configuration;

    public SaveSecurityServiceConfigurationTask(EventContext context, SecurityServiceConfiguration configuration) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetSecurityServiceConfigurationMsg.createOutgoing(session, configuration));
    }
}
