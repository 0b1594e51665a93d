/*
 * Gives a context action that, when triggered, only calls reset on the TreePanel it was built
 * with. Its label and tooltip are resource keys decoded once, when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class DelegatingAction extends ContextAction {

  private static final String actionLabel = decode(prepareChars(""));
  private static final String actionTooltip = decode(prepareChars(""));
  private TreePanel target;

  public DelegatingAction(EventContext context, TreePanel target) {
    super(context, actionLabel, actionTooltip);
    // The target is checked before it is stored, so actionPerformed can call it without a null
    // check.
    Assert.notNull(target);
    this.target = target;
  }

  public void actionPerformed(ActionEvent event) {
    target.reset();
  }

  private static char[] prepareChars(String s) {
    char[] arr = s.toCharArray();
    // Only a one-character input gets this extra XOR before decode's keyed pass. Longer strings
    // pass through unchanged.
    if (arr.length == 1) {
      arr[0] = (char)(arr[0] ^ 99);
    }
    return arr;
  }

  // XOR-decodes an obfuscated resource key with a repeating five-character key
  private static String decode(char[] arr) {
    int len, i;
    // buf is the caller's array, so decoding overwrites it in place. prepareChars hands in a fresh
    // array from toCharArray.
    char[] buf = arr;
    for (i = 0, len = buf.length; i < len; i++) {
      buf[i] = (char)(buf[i] ^ (char)("=qh`c".charAt(i % 5)));
    }
    return new String(buf).intern();
  }
}
