package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface EmailFileGenerateMsg$Handler extends EventHandler {
    void handle(EmailFileGenerateMsg msg);
}
