/*
 * Reads one line of input as a password while a MaskingThread runs, stopping the masking once the
 * line ends. Each byte read becomes one char, and the working buffer is overwritten with spaces
 * before returning.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public class PasswordField {

  public static final char[] getPassword(InputStream in, String mask) throws IOException {
    MaskingThread et = new MaskingThread(mask);
    Thread mt = new Thread(et);
    mt.start();

    char[] lineBuffer;
    char[] buf;
    buf = lineBuffer = new char[128];
    int room = buf.length; int offset = 0; int c;
    loop:
    while (true) {
      switch (c = in.read()) {
        case -1:
        case '\n':
          break loop;

        case '\r':
          // A lone carriage return pushes the next byte back and falls into default, so the
          // carriage return is kept as a character.
          int c2 = in.read();
          if ((c2 != '\n') && (c2 != -1)) {
            if (!(in instanceof PushbackInputStream)) {
              in = new PushbackInputStream(in);
            }
            ((PushbackInputStream)in).unread(c2);
          } else {
            break loop;
          }
        default:
          // Grows on the 129th char: the new buffer holds 256, room becomes 256-128-1=127, and the
          // old buffer is blanked.
          if (--room < 0) {
            buf = new char[offset + 128];
            room = buf.length - offset - 1;
            System.arraycopy(lineBuffer, 0, buf, 0, offset);
            Arrays.fill(lineBuffer, ' ');
            lineBuffer = buf;
          }
          buf[offset++] = (char)c;
          break;
      }
    }
    et.stopMasking();

    // An empty line or immediate end of stream yields null, not an empty array.
    if (offset == 0) {
      return null;
    }
    char[] ret = new char[offset];
    System.arraycopy(buf, 0, ret, 0, offset);
    Arrays.fill(buf, ' ');
    return ret;
  }
}
