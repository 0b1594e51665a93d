package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Adds to the statistics asked for by a {@link StatisticsEvent}.
 */
public interface StatisticsHandler extends EventHandler {

    /**
     * Adds this handler's figures to the event's statistics.
     */
    void reportQuota(StatisticsEvent event);
}
