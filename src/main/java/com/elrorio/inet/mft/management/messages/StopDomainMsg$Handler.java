package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StopDomainMsg$Handler extends EventHandler {

    void handle(StopDomainMsg stopDomainMsg);
}
