package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetSecurityServiceConfigurationMsg$Handler extends EventHandler {

    void handle(SetSecurityServiceConfigurationMsg setSecurityServiceConfigurationMsg);
}
