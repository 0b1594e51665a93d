/*
 * Turns an input byte array into a BufferAccess and reports a block size.
 */
package com.elrorio.inet;

public interface Transformer {

  int blockSize();

  BufferAccess transform(byte[] input);

}
