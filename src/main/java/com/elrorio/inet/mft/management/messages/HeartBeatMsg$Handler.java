package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface HeartBeatMsg$Handler extends EventHandler {

    void handle(HeartBeatMsg heartBeatMsg);
}
