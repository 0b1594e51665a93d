package com.elrorio.inet;

import java.io.OutputStream;

/**
 * Utility class for writing out byte arrays. A helper object
 * that essentially just fulfills the <code>Mac2</code> interface
 * by performing a basic write operation to a destination output stream.
 *
 * @see Mac2
 */
public final class ByteWriter implements Mac2 {

  public void writeBytes(byte a[], int b, int c, OutputStream out) {
    try {
      out.write(a, b, c);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
