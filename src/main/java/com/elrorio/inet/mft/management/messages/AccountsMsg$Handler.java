package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface AccountsMsg$Handler extends EventHandler {

    void handle(AccountsMsg accountsMsg);
}
