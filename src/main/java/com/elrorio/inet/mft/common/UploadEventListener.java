/*
 * Callback ExternalFileUploadEvent.accept calls for each handler with the upload event.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link ExternalFileUploadEvent}s.
 */
public interface UploadEventListener extends EventHandler {

    void onUpload(ExternalFileUploadEvent event);
}
