/*
 * Keeps a trigger editor's allow-error check box in step with its event-class combo box. On any
 * item change, the check box is enabled only when the selected event class differs from one class
 * resolved by name. Its selection is cleared whenever it becomes disabled. That class is cached in
 * a static field of TriggerEditorPanel, shared with the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EnableCheckBoxListener
  implements ItemListener
{
  private final TriggerEditorPanel owner;
  private static final String itemClassName = decode(toChars(""));
  
  private EnableCheckBoxListener(TriggerEditorPanel owner)
  {
    this.owner = owner;
  }
  
  /**
   * The tag argument is ignored; this just delegates to the private constructor.
   */
  EnableCheckBoxListener(TriggerEditorPanel owner, Object tag)
  {
    this(owner);
  }
  
  public void itemStateChanged(ItemEvent e) {
    // stateChange is true when the combo box's selection is not the cached class. A null selected
    // item would throw NullPointerException here.
    boolean stateChange = !TriggerEditorPanel.getEventClassComboBox(owner).getSelectedItem().equals(TriggerEditorPanel.itemClass == null ? (TriggerEditorPanel.itemClass = TriggerEditorPanel.classForName(itemClassName)) : TriggerEditorPanel.itemClass);
    
    TriggerEditorPanel.getAllowErrorCheckBox(owner).setEnabled(stateChange);
    
    boolean allowErrorSelected = TriggerEditorPanel.getAllowErrorCheckBox(owner).isSelected();
    // Example: selected and still enabled stays selected; once disabled it becomes unselected, and
    // enabling it again does not restore the tick.
    TriggerEditorPanel.getAllowErrorCheckBox(owner).setSelected((allowErrorSelected) && (stateChange));
  }
  
  /**
   * XORs the character only when the input has exactly one character.
   */
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2b;
    }
    return chars;
  }
  
  // Decodes an obfuscated string constant
  private static String decode(char[] chars)
  {
    // XORs each character with one of five keys chosen by index modulo 5, then interns the string.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 2;
        break;
      case 1:
        key = 121;
        break;
      case 2:
        key = 45;
        break;
      case 3:
        key = 4;
        break;
      default:
        key = 43;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
