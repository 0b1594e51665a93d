/*
 * Wraps a GetGroupsTask in the TaskBase runner with a title from the string resources, so callers
 * can run the group fetch and read the result in one chain. execute7 starts the task, throws if it
 * did not succeed, and returns itself so getGroups can follow.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetGroupsTask;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class GroupLoadTask extends TaskBase {
  private final static String title = xorToString(xorChars(""));

  public GroupLoadTask(EventContext eventContext, String eventName) {
    super(eventContext, new StringResource(eventContext, title).toString(), new GetGroupsTask(eventContext, eventName));
  }

  public Group[] getGroups() {
    // The cast holds because the constructor always passes a GetGroupsTask to the base class.
    return ((GetGroupsTask)task).getGroups();
  }

  public GroupLoadTask execute7() throws Throwable {
    // start runs first and assertSuccess then throws on failure, so getGroups is meant to be
    // called after this returns.
    start();
    assertSuccess();
    return this;
  }

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x18;
    }
    return chars;
  }

  // Reverses the per-position XOR applied to the string constants.
  private static String xorToString(char[] chars) {
    // Keys cycle every five characters by index mod 5.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 54;
          break;
        case 1:
          key = 41;
          break;
        case 2:
          key = 69;
          break;
        case 3:
          key = 66;
          break;
        default:
          key = 24;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
