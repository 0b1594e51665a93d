package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetEmailServiceConfigurationMsg$Handler extends EventHandler {

    void handle(GetEmailServiceConfigurationMsg getEmailServiceConfigurationMsg);
}
