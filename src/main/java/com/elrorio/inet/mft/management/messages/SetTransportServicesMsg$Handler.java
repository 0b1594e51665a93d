package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetTransportServicesMsg$Handler extends EventHandler {

    void handle(SetTransportServicesMsg setTransportServicesMsg);
}
