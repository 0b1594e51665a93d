/*
 * Serializes and deserializes password manager messages for type code 2. store writes the password
 * of a PasswordMsg to the stream as an encoded string, and restore reads it back into a new
 * PasswordMsg bound to the given session and message id. Both directions pass the same
 * string-table entry to ByteBlock, so the written and read forms stay matched. The message class
 * is loaded by name on first request and then cached in a static field.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PasswordMsgAssembler
  implements ManagerMsgAssembler {

  @Override
  public int getMessageType() {
    return 2;
  }

  static Class messageClass;

  @Override
  public Class getMessageClass() {
    return 
    messageClass != null ? messageClass :
    (messageClass = loadClass(
      encodedStrings[0]));
  }

  @Override
  public void store(
    ManagerMsg managerMsg,
    OutputStream outputStream
  ) throws IOException {
    // The cast throws ClassCastException if handed any ManagerMsg other than a PasswordMsg.
    ByteBlock.writeEncodedString(
      ((PasswordMsg) managerMsg).getPassword(),
      encodedStrings[1],
      outputStream
    );
  }

  @Override
  public ManagerMsg restore(
    Session session,
    long messageId,
    InputStream inputStream
  ) throws IOException {
    // The second table entry must be the one store uses, or the bytes read would not match the
    // bytes written.
    return new PasswordMsg(
      session,
      messageId,
      ByteBlock.readEncodedString(inputStream, encodedStrings[1])
    );
  }

  private static final String [] encodedStrings = {
    decodeString(toCharBuffer("")),
    decodeString(toCharBuffer(""))
  };

  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      // Rethrows as an Error with the original exception attached as cause, so getMessageClass
      // needs no checked-exception clause.
      throw (NoClassDefFoundError)
        new NoClassDefFoundError().initCause(e);
    }
  }

  private static char [] toCharBuffer(String s) {
      char [] chars = s.toCharArray();
      if (chars.length == 1) {
          chars[0] ^= 0xe;
      }
      return chars;
  }
  
  // Reverses the XOR masking of the string table with a repeating five-value key.
  private static String decodeString(char [] array) {
      for (int i = 0, l = array.length; i < l; i++) {
          array[i] ^= ((char) ((i % 5) == 0 ? 92 : ((i % 5) == 1 ? 95 : ((i % 5) == 2 ? 69 : ((i % 5) == 3 ? 45 : 14)))));
      }
      return new String(array).intern();
  }
  
}
