/*
 * Wraps an AccountOperation for one login on a target in a TaskBase, labelled by a StringResource
 * resolved through the context. runAndCheck starts the task and then asserts success, so a failed
 * operation reaches the caller as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccountOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class AccountCreationTask extends TaskBase
{
  private static final String message = decode(toChars(""));
  
  public AccountCreationTask(EventContext context, String target, String login, boolean enabled)
  {
    // The label is resolved to a plain string before the superclass constructor runs; the target,
    // login and flag go unchanged into the operation.
    super(context, new StringResource(context, message).toString(), new AccountOperation(context, target, login, enabled));
  }
  
  public void runAndCheck()
    throws Throwable
  {
    // start has to come first; assertSuccess checks the outcome of the run it begins.
    start();
    assertSuccess();
  }
  
  /**
   * Only a single-character input is XORed here; other lengths are returned as they are.
   */
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1a;
    }
    return chars;
  }
  
  // Decodes an obfuscated string constant
  private static String decode(char[] chars)
  {
    // XORs each character with one of five keys chosen by index modulo 5 and interns the result.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 93;
        break;
      case 1:
        key = 120;
        break;
      case 2:
        key = 46;
        break;
      case 3:
        key = 108;
        break;
      default:
        key = 26;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
