/*
 * Creates javax.crypto Mac instances for a configured algorithm name and key length. When the name
 * equals builtInAlgorithm, it returns a MacImpl directly, with no JCA lookup and no key. For any
 * other name, it looks the Mac up through the provider name the registry supplies, or through the
 * default providers if that name is null, then initializes it with the given key. Any exception
 * from lookup or initialization is rethrown as WrappedIOException.
 */
package com.elrorio.inet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacProvider {
   /**
    * Public and mutable. createMac reads it on every call, so a change applies to the next Mac
    * created.
    */
   public String algorithm;
   /**
    * createMac never reads this field; the key array's own length is what reaches SecretKeySpec.
    */
   public int keyLength;
   private final AlgorithmRegistry registry;
   private static final String builtInAlgorithm = unmask(toChars(""));

   public MacProvider(AlgorithmRegistry registry, String algorithm, int keyLength) {
      this.registry = registry;
      this.algorithm = algorithm;
      this.keyLength = keyLength;
   }

   public Mac createMac(byte[] key) throws WrappedIOException {
      if (algorithm.equals(builtInAlgorithm)) {
         // The key argument plays no part on this path.
         return new MacImpl();
      }
      try {
         // If nameOf returns null, the single-argument getInstance searches the installed
         // providers in order.
         Mac mac = AlgorithmRegistry.nameOf(registry) != null
               ? Mac.getInstance(algorithm, AlgorithmRegistry.nameOf(registry))
               : Mac.getInstance(algorithm);
         initMac(mac, key);
         return mac;
      } catch (Exception e) {
         // Catching Exception wraps NoSuchAlgorithmException, NoSuchProviderException and
         // InvalidKeyException alike. It also wraps the IllegalArgumentException that
         // SecretKeySpec throws for a null or empty key.
         throw new WrappedIOException(e);
      }
   }

   private void initMac(Mac mac, byte[] key) throws Exception {
      // The key spec is labelled with the Mac's own algorithm name.
      mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
   }

   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x3e;
      }
      return chars;
   }

   // Reverses the XOR mask applied to the string constants.
   private static String unmask(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 43;
               break;
            case 1:
               key = 74;
               break;
            case 2:
               key = 4;
               break;
            case 3:
               key = 58;
               break;
            default:
               key = 62;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
