package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetStatisticsMsg$Handler extends EventHandler {

    void handle(GetStatisticsMsg getStatisticsMsg);
}
