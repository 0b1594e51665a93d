package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

public interface GetIdRequest$Handler extends EventHandler {

    void handle(GetIdRequest getIdRequest);
}
