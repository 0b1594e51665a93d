/*
 * Callback contract for handlers that receive UpperNameEvent instances through onFileEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferHandler extends EventHandler {

    public void onFileEvent(UpperNameEvent event);

}
