/*
 * Contract for filling a destination byte array from a stream or from another array.
 */
package com.elrorio;

import java.io.IOException;
import java.io.InputStream;

public interface BufferFiller {

  public void fillFrom(InputStream src, byte[] dst) throws IOException;

  public void copyFrom(byte[] src, byte[] dst) throws IOException;
}
