/*
 * Event handler contract with one callback that takes a ResultEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler2 extends EventHandler {

    public void handle18(ResultEvent result);
}
