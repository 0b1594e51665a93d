/*
 * Carries a password for a session under a message id. Outgoing instances take their id from the
 * session's GetIdRequest. The constructor rejects a null password. The parameter text holds only
 * constants and the id, never the password, and accept is empty, so no handler is called for this
 * message.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class PasswordMsg extends ManagerMsg {
  private final String password;

  private static final String[] strings;
  static {
    strings = new String[] {
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
    };
  }

  public static PasswordMsg createOutgoing(Session session, String password)  {
    return new PasswordMsg(session, new GetIdRequest(session).fire().getId(), password);
  }

  public PasswordMsg(Session session, long id, String password) {
    super(session, id);
    // Checked after the super call, so a null password fails before the field is assigned.
    Assert.notNull(password);
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  public String getName() {
    return strings[2];
  }

  public String getParametersString() {
    return strings[1]+""+id+("")+strings[0];
  }

  protected void accept(EventHandler eventHandler)  {}

  private static char[] toMaskedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1e;
    }
    return chars;
  }

  // Restores an encoded string constant.
  private static String unmask(char[] chars) {
    // Character index modulo 5 selects one of five keys for the XOR, then the result is interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 120;
          break;
        case 1:
          key = 39;
          break;
        case 2:
          key = 28;
          break;
        case 3:
          key = 1;
          break;
        default:
          key = 30;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
