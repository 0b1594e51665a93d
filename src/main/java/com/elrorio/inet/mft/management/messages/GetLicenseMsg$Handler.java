package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetLicenseMsg$Handler extends EventHandler {

    void handle(GetLicenseMsg getLicenseMsg);
}
