/*
 * Runs a StopDomainsCommand as a TaskBase, labelled by a StringResource resolved through the
 * context. runAndCheck starts the task and then asserts success, so a failure reaches the caller
 * as a thrown Throwable.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StopDomainsCommand;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ProcessingTask extends TaskBase
{
  private static final String message = decode(toChars(""));
  
  public ProcessingTask(EventContext context)
  {
    // Only the context is needed; it both resolves the label and builds the command.
    super(context, new StringResource(context, message).toString(), new StopDomainsCommand(context));
  }
  
  public void runAndCheck() throws Throwable
  {
    // start has to come first; assertSuccess checks the result of that run.
    start();
    assertSuccess();
  }
  
  /**
   * XORs the character only when the input has exactly one character.
   */
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x65;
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
        key = 53;
        break;
      case 1:
        key = 13;
        break;
      case 2:
        key = 94;
        break;
      case 3:
        key = 68;
        break;
      default:
        key = 101;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
