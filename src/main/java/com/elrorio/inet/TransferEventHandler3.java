package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler3 extends EventHandler {

    void handle(NameCommand command);

}
