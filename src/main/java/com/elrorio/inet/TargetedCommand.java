/*
 * Message that carries a sequence number, passed to Message2, and a non-null FileAttributes
 * target. It dispatches itself to ResultEventHandler3.onResult. getParametersString joins labels 2
 * and 1 with the id and the target's string form.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TargetedCommand extends Message2 {
  private final FileAttributes target;

  public TargetedCommand(final Session connection, final long sequence,
      final FileAttributes target) {
    super(connection, sequence);
    Assert.notNull(target);
    // Stored by reference; the constructor only checks that the target is not null.
    this.target = target;
  }

  public FileAttributes getTarget() {
    return target;
  }

  public String getName() {
    return labels[0];
  }

  public String getParametersString() {
    final StringBuffer buffer = new StringBuffer();
    buffer.append(labels[2]);
    buffer.append(id);
    buffer.append(labels[1]);
    // StringBuffer.append(Object) calls the target's toString to produce this text.
    buffer.append(target);
    buffer.append("");
    return buffer.toString();
  }

  /**
   * The handler is cast, so it must implement ResultEventHandler3 or a ClassCastException follows.
   */
  protected void accept(final EventHandler eventHandler) {
    ((ResultEventHandler3) eventHandler).onResult(this);
  }

  /**
   * Index 0 is the message name; indexes 1 and 2 frame the id and the target.
   */
  private static final String[] labels = {decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(
      toXorChars(""))};

  /**
   * Only a one-character string has its character XORed with 0x6b.
   */
  private static char[] toXorChars(final String string) {
    final char[] value = string.toCharArray();
    if (value.length == 1) {
      value[0] ^= 0x6b;
    }
    return value;
  }

  private static String decodeChars(final char[] value) {
    for (int i = 0, length = value.length; i < length; i++) {
      int key;

      // The key repeats every five positions, so index 6 uses 66, the same key as index 1.
      switch (i % 5) {
        case 0:
          key = 26;
          break;

        case 1:
          key = 66;
          break;

        case 2:
          key = 55;
          break;

        case 3:
          key = 6;
          break;

        default:
          key = 107;
          break;
      }

      value[i] ^= key;
    }
    return new String(value).intern();
  }
}
