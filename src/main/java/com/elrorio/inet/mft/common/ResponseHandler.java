/*
 * Single callback, fillPgpKeys, receiving the ResponseEvent it answers.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link ResponseEvent}s.
 */
public interface ResponseHandler extends EventHandler {

    void fillPgpKeys(ResponseEvent event);
}
