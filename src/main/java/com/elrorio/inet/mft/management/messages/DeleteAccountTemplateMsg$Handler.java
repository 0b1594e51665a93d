package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteAccountTemplateMsg$Handler extends EventHandler {

    void handle(DeleteAccountTemplateMsg deleteAccountTemplateMsg);
}
