package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetFailoverServiceConfigurationMsg$Handler extends EventHandler {

    void handle(SetFailoverServiceConfigurationMsg setFailoverServiceConfigurationMsg);
}
