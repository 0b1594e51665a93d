package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.event.EventHandler;

public interface LostPasswordRequest$Handler extends EventHandler {
    void handle(LostPasswordRequest request);
}
