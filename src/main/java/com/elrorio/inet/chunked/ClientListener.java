package com.elrorio.inet.chunked;

import java.util.EventListener;

/**
 * Receives the events of a request client: lines, transfer progress and
 * messages about a URL.
 */
public interface ClientListener extends EventListener {

    /**
     * Implementations must define all three callbacks; each event carries the URL it concerns.
     */
    public void onLine(LineEvent event);

    public void onProgress(ProgressEvent event);

    public void onMessage(MessageEvent event);
}
