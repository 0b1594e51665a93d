/*
 * Parses a record made of a 32-bit sequence number, a string and ConfigFlags, in that order. The
 * sequence is set after construction because the constructor takes only the name and the flags.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;
import java.io.InputStream;

public class NamedRecord extends PathAttrsMessage
{
  public static Packet readFrom(InputStream in) throws IOException {
    long sequence = UnsignedInt.readUnsignedInt(in);
    Packet packet = new NamedRecord(ByteBlock.readString(in), (ConfigFlags) ConfigFlags.readFrom2(in));
    packet.setSequence(sequence);
    return packet;
  }

  public NamedRecord(String n, ConfigFlags c) {
    super(n, c);
  }
}
