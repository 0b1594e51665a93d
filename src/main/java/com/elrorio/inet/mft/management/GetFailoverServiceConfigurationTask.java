/*
 * Retrieves the failover service configuration from the management server. execute opens a
 * session, registers the request and reply assemblers, sends the request and waits for a
 * FailoverServiceConfigurationMsg, whose configuration getConfiguration then returns.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.FailoverServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetFailoverServiceConfigurationMsg;
import com.elrorio.util.event.EventContext;

public final class GetFailoverServiceConfigurationTask extends ManagerTask {
    /**
     * Both the request and the reply assembler are registered, one for each message type this task
     * exchanges; the array is static and shared by every instance.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new GetFailoverServiceConfigurationMsg.Assembler(),
        new FailoverServiceConfigurationMsg.Assembler() };

    private FailoverServiceConfiguration configuration;

    public GetFailoverServiceConfigurationTask(EventContext context) {
        super(context);
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        configuration = null;

        Session session = openConnection();
        registerAssemblers(session, assemblers);

        FailoverServiceConfigurationMsg response = (FailoverServiceConfigurationMsg) sendAndAwait(
            GetFailoverServiceConfigurationMsg.createOutgoing(session),
            FailoverServiceConfigurationMsg.class);

        configuration = response.getConfiguration();
    }
}
