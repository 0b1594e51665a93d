/*
 * Runs a StoreResourceTask for a resource id and owner descriptor as a TaskBase, under a title
 * text looked up from the titleKey resource. startChecked starts it and then calls assertSuccess,
 * so failures reach the caller as a thrown Throwable instead of being left in the task's state.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreResourceTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceTask extends TaskBase
{
   public ResourceTask(EventContext pEventContext, String pResourceId, ResourceDescriptor pOwner)
   {
      super(pEventContext, new StringResource(pEventContext, titleKey).toString(), new StoreResourceTask(
            pEventContext, pResourceId, pOwner));
   }

   /**
    * Start must come before assertSuccess, because success can only be checked after the task has
    * run.
    */
   public void startChecked() throws Throwable
   {
      super.start();
      assertSuccess();
   }

   private static final String titleKey = decode
      (toChars(""));

   // string constants are stored XOR-encoded
   private static char[] toChars(String pString)
   {
      char[] chars = pString.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 0x1b;
      return chars;
   }

   private static String decode(char[] pChars)
   {
      char[] chars = pChars;
      for(int i = 0, j = chars.length; i < j; i++)
         chars[i] ^= i % 5 == 3 ? 0x1e : i % 5 == 2 ? 0x77 : i % 5 == 1 ? 0x74 : i % 5 == 0 ? 0x14 : 0x1b;
      return new String(chars).intern();
   }
}
