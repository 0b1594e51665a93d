/*
 * KeyedCommand that adds a required key and an optional extra key to the username and password,
 * always passing PREFIX_BYTES to KeyedCommand. String arguments are encoded with strings[2] and
 * the text getters decode with the same argument; the part added to getParametersString names no
 * key value and appends strings[1] only when an extra key exists.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class KeyedRequest
  extends KeyedCommand {
  public static final String PREFIX = decodeString(toXorChars(""));
  public static final byte[] PREFIX_BYTES;
  private final byte[] key;
  private final byte[] extraKey;

  public KeyedRequest(Session con, byte[] username, byte[] password, byte[] key, byte[] extra) {
    super(con, username, password, PREFIX_BYTES);
    Assert.notNull(key);
    this.key = key;

    // Unlike key, extra may be null, which means no extra key; getExtraKeyText then also returns
    // null.
    extraKey = extra;
  }


  public KeyedRequest(Session con, String username, String password, String key, String extra) {
    this(con, StringTools.encode(username, strings[2]),

      StringTools.encode(password, strings[2]),

      StringTools.encode(key, strings[2]),

      extra != null ? StringTools.encode(extra, strings[2]) : null);
  }


  public byte[] getKey() {
    return key;
  }


  public String getKeyText() {
    return StringTools.decode(key, strings[2]);
  }


  public byte[] getExtraKey() {
    return extraKey;
  }


  public String getExtraKeyText() {
    return extraKey != null ? StringTools.decode(extraKey, strings[2]) : null;
  }


  public String getParametersString() {
    // The extra-key label is appended only when extraKey is non-null.
    return super.getParametersString() + strings[0] + (extraKey != null ? strings[1] : "");
  }

  private static char[] toXorChars(String s) {
    char[] ca = s.toCharArray();
    if (ca.length == 1)

      ca[0] ^= 20;
    return ca;
  }

  // Restores a string constant masked with a repeating XOR key.
  private static String decodeString(char ca[]) {
    // Key index is i % 5, giving 28, 91, 40, 112, 20.
    for (int i = 0, $length = ca.length; i < $length; i++) {
      char c = ca[i];
      int mask = 0;
      switch (i % 5) {
        case 0:

          mask = 28;
          break;

        case 1:

          mask = 91;
          break;

        case 2:

          mask = 40;
          break;

        case 3:

          mask = 112;
          break;

        default:

          mask = 20;
          break;
      }
      ca[i] = (char) (c ^ mask);
    }

    return new String(ca).intern();
  }

  private static final String[] strings;

  static {
    strings =
      new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
      };
    // Must follow the strings assignment, because static initializers run in text order and
    // encoding PREFIX needs strings[2], which is null until the array is set.
    PREFIX_BYTES = StringTools.encode(PREFIX, strings[2]);
  }
}
