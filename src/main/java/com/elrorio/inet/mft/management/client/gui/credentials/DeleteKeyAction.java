/*
 * Deletes the key ring behind the panel selected in a KeyRingPanel, once the user confirms.
 * actionPerformed reads the selection, gets its name through keyIdOf and asks through a
 * Confirmation dialog. Only after a yes does it pass that same panel to removeKeyRing. The
 * action's label texts and the dialog texts come from the static strings table, which prepareChars
 * and decode build when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.credentials;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class DeleteKeyAction extends ContextAction {
    
    /**
     * Gives the selection and removes the ring; never null, because the constructor asserts it.
     */
    private final KeyRingPanel view;

    /**
     * Entries 2 and 3 go to the superclass constructor, and entries 0 and 1 to the Confirmation
     * built in confirm.
     */
    private static final String[] strings = {decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};

   public DeleteKeyAction(EventContext context, KeyRingPanel view) {
      super(context, strings[2], strings[3]);
      Assert.notNull(view);
      this.view = view;
   }
   
   public void actionPerformed(ActionEvent actionEvent) {
      JPanel selected = view.getSelectedPanel();
      String key = keyIdOf(selected);
      // A null name means no key item is selected, so the action ends without asking and without
      // removing anything.
      if (key != null) {
         if (confirm(key)) {
            view.removeKeyRing(selected);
         }
      }
   }
   
   /**
    * Gives the name of a PublicKeyItem or SecretKeyItem and null for any other panel, including a
    * null selection, since instanceof is false for null.
    */
   private String keyIdOf(JPanel panel) {
      if (panel instanceof PublicKeyItem) {
         return ((PublicKeyItem) panel).getName();
      }
      else if (panel instanceof SecretKeyItem) {
         return ((SecretKeyItem) panel).getName();
      }
      return null;
   }
   
   private boolean confirm(String key) {
      return new Confirmation(context, strings[1], strings[0]).show(key);
   }
   /**
    * Flips a one-character input with a fixed XOR mask before decode applies its cycling key;
    * empty or longer inputs come back unchanged.
    */
   private static char[] prepareChars(String code)
   {
     char[] data = code.toCharArray();
     if (data.length == 1) {
       data[0] = (char)(data[0] ^ 0x54);
     }
     return data;
   }
   
   // XORs every character with a key that cycles over five values
   private static String decode(char[] data)
   {
     // The key depends only on the position modulo 5, so index 7 uses 7 % 5 = 2 and key 120.
     // Interning makes equal results share one instance.
     for (int i = 0; i < data.length; i++)
     {
       int key;
       switch (i % 5) {
         case 0:
           key = 64;
           break;
         case 1:
           key = 31;
           break;
         case 2:
           key = 120;
           break;
         case 3:
           key = 62;
           break;
         default:
           key = 84;
           break;
       }
       data[i] = (char)(data[i] ^ key);
     } 
     return new String(data).intern();
   }
}
