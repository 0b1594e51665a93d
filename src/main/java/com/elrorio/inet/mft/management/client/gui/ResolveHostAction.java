/*
 * Resolves a host through ServiceStartTask5, using the stored host and the spinner's current
 * value, and writes the label of the task's result into the target panel. Any failure, including
 * an Error, is fired as an ErrorEvent rather than thrown out of the Swing action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ResolveHostAction extends ContextAction
{
   /**
    * Host and target must be non-null; the host is fixed for the life of the action, while the
    * spinner value is read each time the action runs.
    */
   public ResolveHostAction(EventContext pEventContext, String host, SpinnerPanel target)
   {
      super(pEventContext, name, description);
      Assert.notNull(host);
      this.host = host;
      Assert.notNull(target);
      this.target = target;
   }

   public void actionPerformed(ActionEvent actionEvent)
   {
      // The spinner value is read when the action runs, so every run uses whatever the user has
      // set at that moment.
      try
      {
         String hostName = new ServiceStartTask5(context, host, target.getSpinnerValue()).execute8()
               .getLabel();
         target.setText(hostName);
      }
      catch(Throwable e)
      {
         new ErrorEvent(context, e, true).fire();
      }
   }

   private final String host;
   
   private final SpinnerPanel target;

   private static final String name = decode
         (toChars
               (""));

   private static final String description = decode
         (toChars
               (""));

   // string constants are stored XOR-encoded
   private static char[] toChars(String pString)
   {
      char[] chars = pString.toCharArray();
      if(chars.length == 1)
         chars[0] ^= 0x47;
      return chars;
   }

   private static String decode(char[] pChars)
   {
      char[] chars = pChars;
      for(int i = 0, j = chars.length; i < j; i++)
         chars[i] ^= i % 5 == 3 ? 0x4f : i % 5 == 2 ? 0x27 : i % 5 == 1 ? 0x34 : i % 5 == 0 ? 0x0b : 0x47;
      return new String(chars).intern();
   }
}
