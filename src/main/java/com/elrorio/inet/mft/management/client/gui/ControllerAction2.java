/*
 * A Swing action whose label comes from a string resource. When fired, it takes the default
 * configuration from the given HttpConfigurationPanel and passes it back to that panel's
 * loadLanguages, using static accessors on the panel class for both steps.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ControllerAction2 extends AbstractAction {
  private final static String actionName = decodeStaticString(toEncodedChars(""));

  private final HttpConfigurationPanel controller;

  public ControllerAction2(EventContext context, HttpConfigurationPanel controller) {
    // The label is resolved once, at construction, from the event context's string resources.
    super(new StringResource(context, actionName).toString());
    Assert.notNull(controller);
    this.controller = controller;
  }

  public void actionPerformed(ActionEvent e) {
    // The default configuration is fetched again on every invocation rather than cached.
    HttpConfigurationPanel.loadLanguages(controller, HttpConfigurationPanel.getDefaultConfiguration(controller));
  }

  private static char[] toEncodedChars(String s) {
    char[] chars = s.toCharArray();
    // Only a single-character constant is XORed here before decoding.
    if (chars.length == 1) {
      chars[0] ^= 0x58;
    }
    return chars;
  }

  // Reverses the per-position XOR applied to the string constants.
  private static String decodeStaticString(char[] chars) {
    // Each position uses one of five keys chosen by its index mod 5, changing the array in place.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 126;
          break;
        case 1:
          key = 63;
          break;
        case 2:
          key = 40;
          break;
        case 3:
          key = 30;
          break;
        default:
          key = 88;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
