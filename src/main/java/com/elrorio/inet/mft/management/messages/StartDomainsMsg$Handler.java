package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StartDomainsMsg$Handler extends EventHandler {

    void handle(StartDomainsMsg startDomainsMsg);
}
