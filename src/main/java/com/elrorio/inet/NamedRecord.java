package com.elrorio.inet;

import com.elrorio.inet.message.Packet;

import java.io.IOException;
import java.io.InputStream;

public class NamedRecord extends PathAttrsMessage
{
  public static Packet readFrom(InputStream in) throws IOException {
    long sequence = UnsignedInt.readUnsignedInt(in);
    Packet s = new NamedRecord(ByteBlock.readString(in), (ConfigFlags) ConfigFlags.readFrom2(in));
    s.setSequence(sequence);
    return s;
  }

  public NamedRecord(String n, ConfigFlags c) {
    super(n, c);
  }
}
