/*
 * Base event with an EventObject source, an abstract onSorted(EventVisitor) hook and a global
 * static debugMode switch.
 */
package com.elrorio;

import java.util.EventObject;

public abstract class AbstractEvent extends EventObject
{
			protected AbstractEvent(Object source)
			{
				super(source);
			}

			public abstract void onSorted(EventVisitor e);

			public static boolean debugMode = false;
						
}
