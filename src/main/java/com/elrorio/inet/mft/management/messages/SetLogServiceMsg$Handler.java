package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetLogServiceMsg$Handler extends EventHandler {

    void handle(SetLogServiceMsg setLogServiceMsg);
}
