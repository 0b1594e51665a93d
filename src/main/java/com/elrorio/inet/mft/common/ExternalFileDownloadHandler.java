/*
 * Callback that ExternalFileDownloadEvent.accept calls, passing the download event.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of {@link ExternalFileDownloadEvent}s.
 */
public interface ExternalFileDownloadHandler extends EventHandler {

    void onExternalFileDownload(ExternalFileDownloadEvent event);
}
