package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetDomainParametersMsg$Handler extends EventHandler {

    void handle(SetDomainParametersMsg setDomainParametersMsg);
}
