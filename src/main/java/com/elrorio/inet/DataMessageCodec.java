/*
 * Serializes RangeData packets under message type 91. The wire layout is four unsigned integers
 * (start, end, offset, length) followed by the raw data bytes. readPacket reads the four numbers
 * in the same order, then takes every byte the stream reports as available as the data. The data
 * therefore has no length field of its own, and the stream must hold exactly this one packet body.
 * The payload class is resolved by name on first use and cached in payloadClass.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataMessageCodec implements PacketSerializer {
   static Class payloadClass;
   private static final String payloadClassName = unmask(toChars(""));

   public int getMessageType() {
      return 91;
   }

   public Class[] getPayloadClasses() {
      return new Class[]{payloadClass == null ? (payloadClass = loadClass(payloadClassName)) : payloadClass};
   }

   public void writePacket(Message3 packet, OutputStream out) throws IOException {
      // Any Message3 that is not a RangeData makes this cast throw ClassCastException.
      RangeData data = (RangeData) packet;
      // This field order must match readPacket exactly: start, end, offset, length.
      UnsignedInt.writeUnsignedInt(data.getStart(), out);
      UnsignedInt.writeUnsignedInt(data.getEnd(), out);
      UnsignedInt.writeUnsignedInt(data.getOffset(), out);
      UnsignedInt.writeUnsignedInt(data.getLength(), out);
      // The bytes are written without a length prefix, so only the end of the packet marks where
      // they stop.
      out.write(data.getBytes());
   }

   public Message3 readPacket(Session session, InputStream in) throws IOException {
      long start = UnsignedInt.readUnsignedInt(in);
      long end = UnsignedInt.readUnsignedInt(in);
      long offset = UnsignedInt.readUnsignedInt(in);
      long length = UnsignedInt.readUnsignedInt(in);
      // The array is sized to whatever available() reports after the four numbers. If the stream
      // reports 0, the packet carries an empty array.
      byte[] bytes = new byte[in.available()];
      IOTools.read(bytes, in);
      return new RangeData(session, start, end, offset, length, bytes);
   }

   // Loads a class by name, reporting a missing class as NoClassDefFoundError.
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }

   /**
    * One-character literals get an extra XOR with 0x7d before unmask applies its positional key.
    */
   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x7d;
      }
      return chars;
   }

   // Reverses the XOR mask applied to the string constants.
   private static String unmask(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         // For example, index 4 uses key 125, and index 5 wraps back to key 90.
         switch (i % 5) {
            case 0:
               key = 90;
               break;
            case 1:
               key = 56;
               break;
            case 2:
               key = 40;
               break;
            case 3:
               key = 22;
               break;
            default:
               key = 125;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
