package com.elrorio.util.gui.windows;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

class InputDialog$CancelAction extends AbstractAction {
   private final InputDialog dialog;
   private static final String[] strings = {
         decodeString(toCharArrayXor("")),
         decodeString(toCharArrayXor("")),
         decodeString(toCharArrayXor(""))
   };

   InputDialog$CancelAction(InputDialog dialog, String cancelText, char cancelMnemonic) {
      super();
      this.dialog = dialog;
      this.initLabels(cancelText, cancelMnemonic);
      this.initKeyStroke();
   }

   public void actionPerformed(ActionEvent e) {
      InputDialog._access$500(this.dialog);
   }

   private void initLabels(String cancelText, char cancelMnemonic) {
      this.putValue(strings[1], cancelText);
      this.putValue(strings[2], new Integer(cancelMnemonic));
   }

   private void initKeyStroke() {
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      InputDialog._access$400(this.dialog).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, strings[0]);
      InputDialog._access$400(this.dialog).getActionMap().put(strings[0], this);
   }

   private static char[] toCharArrayXor(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 'D';
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0?82:(i % 5 == 1?23:(i % 5 == 2?120:(i % 5 == 3?119:68)))));
      }

      return (new String(chars)).intern();
   }
}
