package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteMonitorMsg$Handler extends EventHandler {

    void handle(DeleteMonitorMsg deleteMonitorMsg);
}
