/*
 * Reads the email service configuration and its accompanying properties from the management
 * server. execute opens a session, registers both message assemblers, sends the request and waits
 * for an EmailServiceConfigurationMsg, then copies its configuration and properties into fields
 * read through the two getters.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.EmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetEmailServiceConfigurationMsg;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

public final class GetEmailServiceConfigurationTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new GetEmailServiceConfigurationMsg.Assembler(),
        new EmailServiceConfigurationMsg.Assembler()};

    private EmailServiceConfiguration configuration;
    private Properties properties;

    public GetEmailServiceConfigurationTask(EventContext context) {
        super(context);
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    protected void execute() throws Exception {
        // Only configuration is cleared here; properties keeps its earlier value until a reply
        // arrives, so after a failed run getProperties still returns the previous run's
        // properties.
        configuration = null;

        Session session = openConnection();
        registerAssemblers(session, assemblers);

        EmailServiceConfigurationMsg response = (EmailServiceConfigurationMsg) sendAndAwait(
            GetEmailServiceConfigurationMsg.createOutgoing(session),
            EmailServiceConfigurationMsg.class);

        configuration = response.getConfiguration();
        properties = response.getProperties();
    }
}
