package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GroupsMsg$Handler extends EventHandler {

    void handle(GroupsMsg groupsMsg);
}
