package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetDBDriversMsg$Handler extends EventHandler {

    void handle(GetDBDriversMsg getDBDriversMsg);
}
