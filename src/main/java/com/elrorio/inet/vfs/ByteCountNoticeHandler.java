/*
 * Callback interface whose handle method receives a ByteCountNotice.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface ByteCountNoticeHandler extends EventHandler {

    void handle(ByteCountNotice notice);

}
