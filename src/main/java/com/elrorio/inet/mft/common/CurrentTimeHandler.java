package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told of the {@link CurrentTimeEvent} heartbeat of a domain.
 */
public interface CurrentTimeHandler extends EventHandler {

    /**
     * Runs the handler's timed work at each once-a-minute heartbeat.
     */
    void onCurrentTime(CurrentTimeEvent event);
}
