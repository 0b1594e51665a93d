/*
 * Codec for one named command that has no parameters and is reported as unlisted. writeCommand
 * asserts that the command's class equals getCommandClass and writes only the name token.
 * readCommand reads one token and builds a CommandEvent3 when it matches the name, ignoring case.
 * The command class is loaded lazily into CommandEvent3's static cache. The labels are decoded
 * once, when the class loads, by a five-position repeating XOR.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PlainFormat implements Codec2 {
  public String getCommandName() {
    return labels[2];
  }

  public Class getCommandClass() {
    // Loads the class on the first call and keeps it in CommandEvent3.eventClass for later calls.
    return CommandEvent3.eventClass == null ? (CommandEvent3.eventClass = CommandEvent3.loadClass(labels[4])) : CommandEvent3.eventClass;
  }

  public String getDescription() {
    return labels[3];
  }

  public boolean isListed() {
    // Returns false, so this codec reports itself as not listed.
    return false;
  }

  public void writeCommand(final Command command, final OutputStream outputStream) throws IOException {
    // The classes are compared for equality, so an instance of a subclass fails the assertion.
    Assert.areEqual(command.getClass(), getCommandClass(), labels[1]);
    MessageIO.writeToken(getCommandName(), labels[0], false, false, outputStream);
  }

  public Command readCommand(final Session context, final InputStream inputStream) throws IOException {
    final String tag = MessageIO.readToken(inputStream, false, labels[0]);
    // A token that does not match returns null instead of throwing. Case is ignored when
    // comparing.
    if (!tag.equalsIgnoreCase(getCommandName())) {
      return null;
    }
    return new CommandEvent3(context);
  }

  /**
   * Roles of the labels: 0 is the token argument for MessageIO, 1 the assertion message, 2 the
   * command name, 3 the description, and 4 the class name.
   */
  private static final String[] labels = {decodeChars(toXorChars("")), decodeChars(toXorChars("")), decodeChars(
      toXorChars("")), decodeChars(toXorChars("")), decodeChars(
      toXorChars(""))};


  private static char[] toXorChars(final String string) {
    final char[] value = string.toCharArray();
    // Only a one-character string has its character XORed with 0x1D.
    if (value.length == 1) {
      value[0] ^= 0x1D;
    }
    return value;
  }

  private static String decodeChars(final char[] value) {
    for (int i = 0, length = value.length; i < length; i++) {
      // The key cycles every five characters, so index 8 takes the index-3 key, 0x67.
      final int k = i % 5;
      int l;

      switch (k) {
        case 0:
          l = 0x49;
          break;

        case 1:
          l = 0x66;
          break;

        case 2:
          l = 0x2f;
          break;

        case 3:
          l = 0x67;
          break;

        default:
          l = 0x1d;
          break;
      }

      value[i] ^= l;
    }
    return new String(value).intern();
  }

}
