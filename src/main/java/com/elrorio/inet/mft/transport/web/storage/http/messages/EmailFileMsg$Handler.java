package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.util.event.EventHandler;

public interface EmailFileMsg$Handler extends EventHandler {
    void handle(EmailFileMsg msg);
}
