/*
 * Event handler that receives a ResultEvent through its onStatus callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusHandler extends EventHandler {

  void onStatus(ResultEvent event);
}
