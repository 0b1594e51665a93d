/*
 * Single callback through which listeners receive FileEvent3 notifications.
 */
package com.elrorio;

import java.util.EventListener;

public interface MessageListener extends EventListener
{
		public void onEvent(FileEvent3 FileEvent) ;
}
