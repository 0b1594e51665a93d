package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StartDomainMsg$Handler extends EventHandler {

    void handle(StartDomainMsg startDomainMsg);
}
