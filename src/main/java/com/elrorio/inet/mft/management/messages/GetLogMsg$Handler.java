package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetLogMsg$Handler extends EventHandler {

    void handle(GetLogMsg getLogMsg);
}
