/*
 * Callback interface that receives a BytesEvent through handleReply.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyEventHandler2 extends EventHandler
{
   public void handleReply(BytesEvent event);
}
