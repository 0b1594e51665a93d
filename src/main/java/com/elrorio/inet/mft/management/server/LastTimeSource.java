/*
 * Declares pushLastTime, the callback through which a handler receives an ElapsedTimeCalculator.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link ElapsedTimeCalculator}.
 */
public interface LastTimeSource extends EventHandler {

    void pushLastTime(ElapsedTimeCalculator calculator);
}
