package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetDBDriversMsg$Handler extends EventHandler {

    void handle(SetDBDriversMsg setDBDriversMsg);
}
