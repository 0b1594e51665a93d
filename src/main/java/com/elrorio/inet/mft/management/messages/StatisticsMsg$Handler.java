package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StatisticsMsg$Handler extends EventHandler {

    void handle(StatisticsMsg statisticsMsg);
}
