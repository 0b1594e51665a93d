/*
 * Declares writing byte arrays and reading or moving a current position.
 */
package com.elrorio.inet;

public interface BufferAccess {

  void writeBytes(byte buffer[], int i, int j);

  void writeBytesAt(byte buffer[], int i);

  int getPosition();

  void setPosition(int i);
}
