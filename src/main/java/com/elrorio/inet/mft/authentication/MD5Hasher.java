/*
 * Hashes a value by encoding it to bytes with ENCODING through StringTools.encode, digesting those
 * bytes with Sha1Digest2, and rendering the digest as lowercase hexadecimal text. Any failure,
 * checked or not, is rethrown wrapped in a RuntimeException, so callers never handle checked
 * exceptions from createHash.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.Sha1Digest2;
import com.elrorio.util.StringTools;

public class MD5Hasher implements Hasher {

    private static final String ENCODING = unscramble(scrambleChars(""));

    public MD5Hasher() {
    }

    public String createHash(String salt, String value) {
        try {
            byte[] data = StringTools.encode(value, ENCODING);
            Sha1Digest2 sd = new Sha1Digest2();
            byte[] digest = sd.digest(data);
            return formatData(digest);
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }
    }

    private String formatData(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buffer.length; i++) {
            // Bytes from 0 to 15 would print as a single hex digit, so a leading zero keeps two
            // characters per byte: 0x0A becomes "0a".
            if (0 <= buffer[i] && buffer[i] < 0x10) {
                sb.append('0');
            }
            // Masking with 0xFF turns a negative byte into its unsigned value, so -1 prints as
            // "ff" instead of a sign-extended int.
            sb.append(Integer.toHexString(0xFF & buffer[i]));
        }
        return sb.toString().toLowerCase();
    }
      private static char[] scrambleChars(String s) {
          char[] chars = s.toCharArray();
          // A one-character input is XORed with a constant; other lengths are unchanged.
          if (chars.length==1) chars[0]^=87;
          return chars;
      }
      // decodes a string constant scrambled with a repeating XOR key
      private static String unscramble(char[] chars) {
          int from=0;
          int length=chars.length;
          for (char ci, cj; from<length; from++) {
              ci=chars[from];
              // Each character's key comes from its index modulo 5, repeating every five
              // characters.
              switch (from%5) {
                 case 0:
                     cj=13; break;
                 case 1:
                     cj=87; break;
                 case 2:
                     cj=112; break;
                 case 3:
                     cj=81; break;
                 default:
                     cj=87;
              }
              chars[from]=(char)(ci^cj);
          }
          return new String(chars).intern();
      }
}
