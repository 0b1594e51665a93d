/*
 * Handlers answer by calling setValue; a null value leaves the request unanswered.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link PropertyRequest}s.
 */
public interface PropertyRequestListener extends EventHandler {

    void propertyRequested(PropertyRequest event);
}
