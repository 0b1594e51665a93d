/*
 * Extends the byte-payload event with a digest and shows the digest as hex after a separator in
 * the parameters string. When dispatched it reaches a ChannelDataListener's onData, where
 * SequenceRequestHandler sends a status command if the flag is set.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HexDigestEvent
        extends AbstractBytesEvent {

    private final byte[] digest;

 private final static String separator = 
  decodeString(prepareChars(""));

    public HexDigestEvent(Session session, byte data[], boolean flag, byte[] digest) {
        super(session, data, flag);
        Assert.notNull(digest);

        this.digest = digest;
    }

    public byte[] getDigest() {
        return digest;
    }

    public String getParametersString() {
        StringBuffer b = new StringBuffer();

        b.append(super.getParametersString());
        b.append(separator);
        // Only as many digest bytes as limitLength(digest.length) allows are formatted. getDigest
        // still returns the whole stored array.
        b.append(new HexFormat().format(digest, 0, limitLength(digest.length)));

        return b.toString();
    }

    protected void accept(EventHandler handler) {
        ((ChannelDataListener)handler).onData(this);
    }

 private static char[] prepareChars(String s) {
  char[] chars = s.toCharArray();
  if (chars.length == 1) {
   chars[0] ^= 'm';
  }
  return chars; }

 private static String decodeString(char[] chars) {
  for (int i = 0, len = chars.length; i < len; i++) {
   chars[i] = (char) (chars[i] ^ switch (i % 5) {
    case 0 -> 82;
    case 1 -> 53;
    case 2 -> 18;
    case 3 -> 11;
    default -> 109;
   });
  }
  return new String(chars).intern(); }
}
