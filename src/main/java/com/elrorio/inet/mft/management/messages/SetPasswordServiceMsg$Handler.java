package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetPasswordServiceMsg$Handler extends EventHandler {

    void handle(SetPasswordServiceMsg setPasswordServiceMsg);
}
