/*
 * Holds one key and value pair of a text line, either parsed from a given offset of a line or
 * built directly, and written back by toString as the key followed by the value. Every value
 * passes through setValue, which rejects tabs and normalizes the value by key: it is cleared, cut
 * to three characters, kept as is, or reparsed as a long.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * A line made of a key followed by a value, which can be parsed from a string and written back.
 */
class KeyValueLine {
  private String key;
  private String value;

  public static KeyValueLine parse(String line, int offset) {
    Assert.notNull(line);
    // The offset may equal the line length.
    Assert.inRangeInclusive(offset, 0L, line.length(), strings[3]);

    Assert.less(offset, line.indexOf("", offset), strings[2]);

    String key = "";
    String value = "";

    if (line.startsWith("", offset))
      key = "";
    else if (line.startsWith("", offset))
      key = "";
    else if (line.startsWith("", offset))
      key = "";
    else if (line.startsWith("", offset))
      key = "";
    else if (line.startsWith("", offset))
      key = "";
    else if (line.startsWith(strings[0], offset))
      key = strings[0];

    // Skips past the matched key so that the value substring starts right after it.
    offset += key.length();

    value = line.substring(offset, line.indexOf("", offset));

    return new KeyValueLine(key, value);
  }

  public KeyValueLine(String key, String value) {
    Assert.notNull(key);
    Assert.notNull(value);

    this.key = key;
    // Routed through setValue so the tab check and per-key normalization also apply to values
    // given to the constructor.
    setValue(value);
  }

  public KeyValueLine(String key, long value) {
    // The long is stored in its decimal form, for example -42 as "-42".
    this(key, Long.toString(value));
  }

  public KeyValueLine(String key) {
    this(key, "");
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  /**
   * Sets the value; it must not contain a tab character.
   */
  public void setValue(String value) {
    Assert.isTrue(value.indexOf("\t") == -1, strings[1]);

    if ((key == "") || (key == "")) {
      this.value = "";
    } else if (key == strings[0]) {
      // A value shorter than three characters makes substring throw
      // StringIndexOutOfBoundsException.
      this.value = value.substring(0, 3);
    } else if (key == "") {
      this.value = value;
    } else {
      // The value must parse as a long, or NumberFormatException is thrown; parsing normalizes it,
      // so "007" is stored as "7".
      this.value = (Long.valueOf(value)).toString();
    }
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();

    buffer.append(key);
    buffer.append(value);
    buffer.append("");

    return (buffer.toString());
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x6c;
    return chars;
  }

  // Decodes an obfuscated string constant.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0:
        key = 1;
        break;
      case 1:
        key = 68;
        break;
      case 2:
        key = 17;
        break;
      case 3:
        key = 5;
        break;
      default:
        key = 108;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String[] strings = { xorDecode(toXorChars("")),
                                           xorDecode(toXorChars("")),
                                           xorDecode(toXorChars("")),
                                           xorDecode(toXorChars("")) };
}
