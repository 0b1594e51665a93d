/*
 * Event handler contract with one callback, which receives a PublicKeyEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NoticeHandler extends EventHandler {

    public void handleNotice(PublicKeyEvent evt);

}
