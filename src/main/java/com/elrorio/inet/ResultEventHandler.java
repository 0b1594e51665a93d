/*
 * Callback contract for handlers that receive a StatusMessage through onResult.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler extends EventHandler {
    void onResult(StatusMessage statusMessage);
}
