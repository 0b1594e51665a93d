package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetDomainsMsg$Handler extends EventHandler {

    void handle(GetDomainsMsg getDomainsMsg);
}
