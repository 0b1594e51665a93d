package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetEmailServiceConfigurationMsg$Handler extends EventHandler {

    void handle(SetEmailServiceConfigurationMsg setEmailServiceConfigurationMsg);
}
