/*
 * Carries a message id and a raw byte payload for a session. The payload can be read as bytes or
 * as text decoded with the same charset name that encodes it. When dispatched, the message is
 * handed to a CommandListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class ByteDataEvent2 extends Message2 {


    private final byte[] data;

 /**
  * Built once at class load. Index 3 is the charset name for both encoding and decoding, so text
  * round-trips only while both use it; indexes 1 and 0 frame the id in the parameters string.
  */
 private final static String[] strings = new String[] {
  xorDecode(toXorChars("")),
  xorDecode(toXorChars("")),
  xorDecode(toXorChars("")),
  xorDecode(toXorChars(""))
 };

    public ByteDataEvent2(Session session, long id,
            byte[] data) {
        super(session, id);
        Assert.notNull(data);

        this.data = data;
    }

    /**
     * The id comes from nextId(session), so a text-built message needs no id from the caller.
     */
    public ByteDataEvent2(Session session, String text) {
        this(session, nextId(session), StringTools.encode(text, strings[3]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[3]);
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[1]).append(id).append(
            strings[0]
        ).append(getText()).toString();
    }

    protected void accept(EventHandler handler) {
        ((CommandListener)handler).onCommand(this);
    }

 /**
  * A one-char input gets an extra XOR with '/' before xorDecode runs; longer input passes through
  * unchanged.
  */
 private static char[] toXorChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= '/';
  }
  return chars; }

 /**
  * Each char is XORed with a key picked by its index modulo 5, so index 7 gives 7 % 5 = 2 and key
  * 42.
  */
 private static String xorDecode(char[] chars) {
  for (int i = 0, len = chars.length; i < len; i++) {
   chars[i] = (char) (chars[i] ^ switch (i % 5) {
    case 0 -> 27;
    case 1 -> 36;
    case 2 -> 42;
    case 3 -> 126;
    default -> 47;
   });
  }
  return new String(chars).intern(); }
}
