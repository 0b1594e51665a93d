package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DomainsMsg$Handler extends EventHandler {

    void handle(DomainsMsg domainsMsg);
}
