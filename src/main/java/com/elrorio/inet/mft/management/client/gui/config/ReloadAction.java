/*
 * Button action that restores a TaggedPropertiesPanel's profile list to the array the panel was
 * built with. It reads that array through profilesOf and passes it to setProfilesFor, which copies
 * and sorts it into a new combo model and refreshes the table. The button label is resolved
 * through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReloadAction extends AbstractAction {

  /**
   * Computed once at class load and used as the resource key for the label.
   */
  private static final String actionName = decodeString(decodeChars(""));
  private final TaggedPropertiesPanel panel;

  public ReloadAction(EventContext context, TaggedPropertiesPanel panel) {
    super((new StringResource(context, actionName)).toString());
    // The panel is asserted non-null after the label is set, because super must run first.
    Assert.notNull(panel);
    this.panel = panel;
  }

  /**
   * The combo model is replaced by one built from the original array, so entries added to the
   * combo since construction are dropped.
   */
  public void actionPerformed(ActionEvent e) {
    TaggedPropertiesPanel.setProfilesFor(this.panel, TaggedPropertiesPanel.profilesOf(this.panel));
  }

  /**
   * A one-character input has that character XORed with 121; any other length passes through
   * unchanged.
   */
  private static char[] decodeChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 121;
    }

    return chars;
  }

  // Decodes an obfuscated literal with a rotating five-value XOR key.
  private static String decodeString(char[] chars) {
    int length = chars.length;
    char[] buffer = chars;

    // Same in-place scheme with keys 74, 118, 99, 75 and 121 by position mod 5; for example index
    // 6 uses 118.
    for (int i = 0; (length = length) > i; i++) {
      char[] target = buffer;
      int index = i;
      char current = buffer[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 74;
          break;
        case 1:
          key = 118;
          break;
        case 2:
          key = 99;
          break;
        case 3:
          key = 75;
          break;
        default:
          key = 121;
      }

      target[index] = (char) (current ^ key);
    }

    return (new String(buffer)).intern();
  }
}
