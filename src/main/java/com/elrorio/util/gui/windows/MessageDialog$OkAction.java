package com.elrorio.util.gui.windows;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

class MessageDialog$OkAction extends AbstractAction {
   private final MessageDialog dialog;
   private static final String[] strings = {
         decodeString(toCharArrayXor("")),
         decodeString(toCharArrayXor("")),
         decodeString(toCharArrayXor(""))
   };

   MessageDialog$OkAction(MessageDialog dialog, String okText, char okMnemonic) {
      super();
      this.dialog = dialog;
      this.initLabels(okText, okMnemonic);
      this.initKeyStroke();
   }

   public void actionPerformed(ActionEvent e) {
      this.dialog.setVisible(false);
      this.dialog.dispose();
   }

   private void initLabels(String okText, char okMnemonic) {
      this.putValue(strings[2], okText);
      this.putValue(strings[1], new Integer(okMnemonic));
   }

   private void initKeyStroke() {
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      MessageDialog._access$100(this.dialog).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, strings[0]);
      MessageDialog._access$100(this.dialog).getActionMap().put(strings[0], this);
   }

   private static char[] toCharArrayXor(String s) {
      char[] chars = s.toCharArray();
      if(chars.length == 1) {
         chars[0] ^= 45;
      }

      return chars;
   }

   private static String decodeString(char[] chars) {
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0?77:(i % 5 == 1?114:(i % 5 == 2?18:(i % 5 == 3?22:45)))));
      }

      return (new String(chars)).intern();
   }
}
