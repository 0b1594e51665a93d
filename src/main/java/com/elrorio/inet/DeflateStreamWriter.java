package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses outgoing data.
 */

class DeflateStreamWriter implements Mac2 {

  //attributes

  private final ZStream2 deflater = new ZStream2();
  private byte[] buf;

  //constructors

  /**
   * Creates a writer with the given initial output buffer size.
   */

  public DeflateStreamWriter(int bufferSize) {

    //initialize the deflater
    this.deflater.inflateInit();

    //set up write buffer
    buf = new byte[bufferSize];

  }

  //methods

  /**
   * {@inheritDoc}
   */

  public void write(byte[] data, int off, int len, OutputStream out) throws IOException {

    //grow output buffer if necessary
    ensureCapacity(len);

    //do compression
    deflater.nextIn = data;
    deflater.nextInIndex = off;
    deflater.availIn    = len;
    deflater.nextOut = this.buf;
    deflater.nextOutIndex = 0;
    deflater.availOut = this.buf.length;
    int retCode = deflater.inflate(1);
    if (retCode != 0) {
      throw new IOException(errorPrefix + retCode);
    }

    //write the compressed bytes
    int count = this.buf.length - deflater.availOut;
    out.write(this.buf, 0, count);
  }

  public void writeBytes(byte[] data, int offset, int length, OutputStream out) {
    try {
      write(data, offset, length, out);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Grows the output buffer to twice the input length if it is smaller.
   */

  private void ensureCapacity(int len) {
    if (buf.length < len * 2) buf = new byte[len * 2];
  }

  private static final String errorPrefix =
    unmask(mask(""));

  // decoding of the string constants
  private static char[] mask(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x5a;
    }
    return cs;
  }

  private static String unmask(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 95;
          break;
        case 2:
          key = 11;
          break;
        case 3:
          key = 125;
          break;
        default:
          key = 90;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

}
