package com.elrorio;

import java.util.EventListener;

/**
 * Listener interface for client events.
 *
 */
public interface ClientEventListener extends EventListener {
   
    /**
     * @param event event
     */
    void onStatus(MessageEvent event);
   
    /**
     * @param event event
     */
    void onError(CopyStartedEvent event);
   
    /**
     * @param event event
     */
    void onProgress(MoveEvent event);
   
}// end ClientEventListener
