/*
 * Answers property queries whose field type is a PathField, or a subclass of it, with a
 * PathPropertyPanel for that descriptor, and leaves every other query unanswered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PathField;

public class PathFieldListener extends EventBindingBase
{
   public PathFieldListener(EventContext eventContext)
   {
      super(eventContext);
   }

   public void handleEvent(PropertyQueryEvent propertyQueryEvent)
   {
      if(propertyQueryEvent.getDescriptor().getFieldType() instanceof PathField)
      {
         propertyQueryEvent.setResult(new PathPropertyPanel(context, propertyQueryEvent.getDescriptor()));
      }
   }
}
