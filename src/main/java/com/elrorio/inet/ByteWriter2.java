/*
 * Accumulates big-endian ints in an in-memory buffer through a DataOutputStream; takeBytes returns
 * everything written since the last call and empties the buffer for the next batch.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteWriter2 {

  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  private final DataOutput output = new DataOutputStream(buffer);

  public void writeInt(int value) throws IOException {
    output.writeInt(value);
  }

  public byte[] takeBytes() {
    byte[] bytes = buffer.toByteArray();
    buffer.reset();
    return bytes;
  }

}
