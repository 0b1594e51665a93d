package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteDomainMsg$Handler extends EventHandler {

    void handle(DeleteDomainMsg deleteDomainMsg);
}
