package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {

    void onStatusEvent(AccountTemplatesEvent2 statusEvent);
}
