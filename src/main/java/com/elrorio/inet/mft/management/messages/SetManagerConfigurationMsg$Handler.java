package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetManagerConfigurationMsg$Handler extends EventHandler {

    void handle(SetManagerConfigurationMsg setManagerConfigurationMsg);
}
