package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An event listener that is invoked when a command is bound.
 */
public interface BindingListener extends EventHandler
{
   /**
    * Invoked when a command is bound.
    */	
   void onBinding(KeyCommand command);
}
