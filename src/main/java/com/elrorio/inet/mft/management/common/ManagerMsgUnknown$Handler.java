package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

public interface ManagerMsgUnknown$Handler extends EventHandler {

    void handle(ManagerMsgUnknown managerMsgUnknown);
}
