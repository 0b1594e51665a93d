package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface TestResourceMsg$Handler extends EventHandler {

    void handle(TestResourceMsg testResourceMsg);
}
