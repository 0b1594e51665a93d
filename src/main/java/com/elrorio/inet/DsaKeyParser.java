/*
 * Rebuilds a DSA key pair from an EncryptedContainer for the KeyPairLoader base class. The salt
 * holds the public part: a label that must match headerTag ignoring case, then p, q, g and y. The
 * payload holds the same label and four big integers, of which only the fourth, x, is kept. The
 * private spec reuses p, q and g from the public spec, so the public part must be parsed first, as
 * createReader does. Both specs are handed to a KeyPairBuilder named by algorithmName, which
 * getFormat also returns.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public final class DsaKeyParser extends KeyPairLoader {
   private static final String algorithmName;
   private static final String headerTag;
   /**
    * Message used by the label assertion in both parsers.
    */
   private static final String strings = unmask(toChars(""));

   static {
      // Both names go through the same toChars and unmask path as strings.
      headerTag = unmask(toChars(""));
      algorithmName = unmask(toChars(""));
   }

   protected String getFormat() {
      return algorithmName;
   }

   protected KeyPairBuilder createReader(EncryptedContainer input) throws IOException {
      // The public part is parsed first because its p, q and g feed the private spec.
      DSAPublicKeySpec publicKeySpec = this.parseEnvelope(input.getSalt());
      DSAPrivateKeySpec privateKeySpec = this.parsePrivateKey(input.getPayload(), publicKeySpec);
      return new KeyPairBuilder(algorithmName, publicKeySpec, privateKeySpec);
   }

   private DSAPublicKeySpec parseEnvelope(byte[] envelope) throws IOException {
      DataReader2 reader = new DataReader2(new ByteArrayInputStream(envelope));
      String label = reader.readString();
      // A label mismatch fails here, before any number is read.
      Assert.isTrue(headerTag.equalsIgnoreCase(label), strings);
      BigInteger p = reader.readBigInteger();
      BigInteger q = reader.readBigInteger();
      BigInteger g = reader.readBigInteger();
      BigInteger y = reader.readBigInteger();
      // The read order is p, q, g, y, but DSAPublicKeySpec takes y first, then p, q, g.
      return new DSAPublicKeySpec(y, p, q, g);
   }

   private DSAPrivateKeySpec parsePrivateKey(byte[] input, DSAPublicKeySpec keySpecification) throws IOException {
      DataReader2 reader = new DataReader2(new ByteArrayInputStream(input));
      String label = reader.readString();
      Assert.isTrue(headerTag.equalsIgnoreCase(label), strings);
      // These three values are read only to move the reader forward to x. They are not compared
      // with the public spec.
      reader.readBigInteger();
      reader.readBigInteger();
      reader.readBigInteger();
      BigInteger x = reader.readBigInteger();
      // The argument order is x, p, q, g. Domain parameters come from the public spec, not from
      // the payload.
      return new DSAPrivateKeySpec(x, keySpecification.getP(), keySpecification.getQ(), keySpecification.getG());
   }

   /**
    * One-character literals get an extra XOR with 0x22 before unmask runs.
    */
   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x22;
      }
      return chars;
   }

   // Reverses the XOR mask applied to the string constants.
   private static String unmask(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 12;
               break;
            case 1:
               key = 54;
               break;
            case 2:
               key = 41;
               break;
            case 3:
               key = 102;
               break;
            default:
               key = 34;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
