/*
 * Names a codec, lists its message classes, and writes a Message3 to a stream or reads one back
 * from it.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec3 {
  String getName();

  Class[] getTypes();

  void writeMessage(Message3 message3, OutputStream outputStream) throws IOException;

  Message3 readMessage(Session session, long l, boolean b, InputStream inputStream) throws IOException;
}
