package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteReportMsg$Handler extends EventHandler {

    void handle(DeleteReportMsg deleteReportMsg);
}
