package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorsMsg$Handler extends EventHandler {

    void handle(DirectoryMonitorsMsg directoryMonitorsMsg);
}
