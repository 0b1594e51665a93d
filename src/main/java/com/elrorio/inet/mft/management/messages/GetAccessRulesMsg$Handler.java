package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetAccessRulesMsg$Handler extends EventHandler {

    void handle(GetAccessRulesMsg getAccessRulesMsg);
}
