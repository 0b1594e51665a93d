/*
 * Base for settings panels that appear as named tree items. Each instance keeps a non-null name
 * and an id obtained once, at construction, by firing a GetIdRequest through the event context.
 * The id is kept for the whole life of the item.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

public abstract class NamedTreeItem
   extends AbstractSettingsPanel
   implements Identifiable, PopupMenuOwner, TreeItem, Destroyable
{
   protected final String name;
   protected final String itemId;

   protected NamedTreeItem( EventContext context, String name )
   {
      super( context );
      Assert.notNull( name );
      this.name = name;
      // Fires one request per instance, so every item created gets its own id from the context.
      itemId = new GetIdRequest( this.context ).fire().getId().toString();
   }

   public String getName()
   {
      return name;
   }

   public String getId()
   {
      return itemId;
   }

   /**
    * Does nothing here, so subclasses that hold resources must override it.
    */
   public void destroy()
   {
   }

   public static boolean debugEnabled;
}
