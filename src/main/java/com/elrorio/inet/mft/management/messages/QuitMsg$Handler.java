package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface QuitMsg$Handler extends EventHandler {

    void handle(QuitMsg quitMsg);
}
