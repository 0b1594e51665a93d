/*
 * Message that holds raw bytes but can also be built from text and read back as text. StringTools
 * converts in both directions using the character set named by labels[0]. getParametersString
 * decodes the bytes again on every call and appends them after the id. Dispatch goes to
 * TextHandler.handleText.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class TextCommand extends Message3 {
  private final byte[] data;

  public TextCommand(final Session connection, final byte[] data) {
    super(connection);
    Assert.notNull(data);
    // The array is stored without copying, so changes the caller makes later are visible through
    // getData and getText.
    this.data = data;
  }

  /**
   * Encodes with the same label that getText uses to decode, so the text round-trips whenever that
   * encoding can represent it.
   */
  public TextCommand(final Session connection, final String text) {
    this(connection, StringTools.encode(text, labels[0]));
  }

  public byte[] getData() {
    return data;
  }

  /**
   * Decodes the bytes on every call; nothing is cached.
   */
  public String getText() {
    return StringTools.decode(data, labels[0]);
  }

  public String getName() {
    return labels[3];
  }

  public String getParametersString() {
    final StringBuffer buffer = new StringBuffer();
    buffer.append(labels[2]);
    buffer.append(id);
    buffer.append(labels[1]);
    buffer.append(getText());
    return buffer.toString();
  }

  /**
   * The handler is cast, so it must implement TextHandler or a ClassCastException follows.
   */
  protected void accept(final EventHandler handler) {
    ((TextHandler) handler).handleText(this);
  }

  /**
   * Roles of the labels: 0 is the character set name, 2 and 1 frame the id, and 3 is the message
   * name.
   */
  private static final String[] labels = {decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(
      toXorChars("")), decodeChars(toXorChars(""))};

  private static char[] toXorChars(final String string) {
    final char[] value = string.toCharArray();
    if (value.length == 1) {
      // Only a one-character string has its character XORed with 0x10.
      value[0] ^= 0x10;
    }
    return value;
  }

  private static String decodeChars(final char[] value) {
    for (int i = 0, length = value.length; i < length; i++) {
      int key;

      // The key repeats every five positions, so index 7 uses 102, the same key as index 2.
      switch (i % 5) {
        case 0:
          key = 37;
          break;

        case 1:
          key = 98;
          break;

        case 2:
          key = 102;
          break;

        case 3:
          key = 49;
          break;

        default:
          key = 16;
          break;
      }

      value[i] ^= key;
    }
    return new String(value).intern();
  }

    static Class cachedClass;

    /**
     * Turns a ClassNotFoundException into the cause of an unchecked NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
