package com.elrorio.util.gui.windows;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

class InputDialog$OkAction extends AbstractAction {
   private final InputDialog dialog;
   private static final String[] strings = {
         decodeString(toCharArrayXor("")),
         decodeString(toCharArrayXor("")),
         decodeString(toCharArrayXor(""))
   };

   InputDialog$OkAction(InputDialog dialog, String okText, char okMnemonic) {
      super();
      this.dialog = dialog;
      this.initLabels(okText, okMnemonic);
      this.initKeyStroke();
   }

   public void actionPerformed(ActionEvent e) {
      InputDialog._access$300(this.dialog);
   }

   private void initLabels(String okText, char okMnemonic) {
      this.putValue(strings[0], okText);
      this.putValue(strings[1], new Integer(okMnemonic));
   }

   private void initKeyStroke() {
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      InputDialog._access$400(this.dialog).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, strings[2]);
      InputDialog._access$400(this.dialog).getActionMap().put(strings[2], this);
   }

   private static char[] toCharArrayXor(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 28;
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0?103:(i % 5 == 1?9:(i % 5 == 2?50:(i % 5 == 3?116:28)))));
      }

      return (new String(chars)).intern();
   }
}
