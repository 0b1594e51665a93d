package com.elrorio;

import java.io.File;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * RSA-style encryption of strings with a given key.
 *
 */
public class RsaEncoder {                       int blockSize = 16;

      /**
       * Will return encryption/decryption block size.
       *
       * @return blockSize block size.
       */
      public int getBlockSize() {                            return blockSize;
       }// end getBlockSize()

      /**
       * Will set encryption/decryption block size.
       *
       * @param blockSize new block size.
       */
      public void setBlockSize(int blockSize) {                            this.blockSize = blockSize;
       }// end setBlockSize()


        private static final String separator = decryptString(decodeChars(""));


       /**
        * Will encrypt a string using given key.
        * <p>
        * Algorithm used:
        * <ul>
        * <li>Each symbol is converted to a decimal number with leading zeros.
        * <li>Result is split into integers
        * <li>Each integer is encoded using the key's exponent and modulus
        * </ul>
        *
        * @param str source string.
        * @param key key to use.
        *
        * @return encrypted string.
        */
         public String encrypt(String str, Range2 key) {                           StringBuffer stringBuffer = new StringBuffer();

            StringBuffer digits = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                int value = str.charAt(i);
                String intValue = value + "";
                if (intValue.length() < 3) { intValue = "0" + intValue; } digits.append(intValue);
             }
            String digitsStr = digits.toString();
            int requestedBlockSize = 3 * blockSize;
            int numBlocks = digitsStr.length() / requestedBlockSize + 1;
            for (int i = 0; i < numBlocks; i++) {
                int start = i * requestedBlockSize;
                int end = (i + 1) * requestedBlockSize;
                if (end > digitsStr.length()) { end = digitsStr.length(); }// reached last block
                if (start == end) { break; }
                BigInteger bi = new BigInteger(digitsStr.substring(start, end));
                BigInteger output = applyKey(bi, key);
                stringBuffer.append(output.toString() + separator);
             }
            return stringBuffer.toString();
          }// end encrypt()

         /**
         * Will decrypt a string using given key.
         * <p>
         * Algorithm used:
         * <ul>
        * <li>Each integer is decoded using the key's exponent and modulus
        * <li>Result is split into three-digit decimal numbers
        * <li>Each number is converted back to a symbol
        * </ul>
         *
         * @param str source string.
         * @param key key to use.
         *
         * @return decrypted string.
         */
         public String decrypt(String str, Range2 key) {                           StringBuffer stringBuffer = new StringBuffer();

            StringTokenizer st = new StringTokenizer(str, separator);
            while (st.hasMoreTokens()) {
                String val = st.nextToken();
                String output = applyKey(new BigInteger(val), key).toString();
                if (output.length() % 3 != 0) { output = "0" + output; }
                int numSegments = output.length() / 3;
                for (int i = 0; i < numSegments; i++) {
                   int start = i * 3;
                   int end = (i + 1) * 3;
                   if (end > output.length()) { end = output.length(); }
                   String intValue = output.substring(start, end);
                   stringBuffer.append((char)Integer.parseInt(intValue));
                 }
             }
            return stringBuffer.toString();
          }// end decrypt()

         private BigInteger applyKey(BigInteger input, Range2 key) {           return modPow(input, key.getExponent(), key.getModulus());
       }// end applyKey()

         private BigInteger modPow(BigInteger input, BigInteger exp, BigInteger base) {           BigInteger c = new BigInteger("1");
            BigInteger pow = new BigInteger(input.toString());
            int calculations = 0;
            int processorSpeedFactor = exp.bitLength();
            for (int i = 0; i < processorSpeedFactor; i++) {
                if (exp.testBit(i)) { c = c.multiply(pow).remainder(base); calculations++; }
                pow = pow.multiply(pow).remainder(base); calculations++;
              }
            return c;
          }// end modPow()

        public String encryptFile(File source, File target, Range2 key) { return null; }

         public String decryptFile(File source, File target, Range2 key) { return null; }


private static char[] decodeChars(String string)
{
      char chars[] = string.toCharArray();
      if (chars.length == 1) { chars[0] ^= 26; }
      return chars;
   }
  
   private static String decryptString(char chars[])
   {
       int count = chars.length;
       
       // decrypt the char[]
       for (int i = 0; i < count; i++)
       {
           switch ((i % 5))
           {
               case 0:
                   chars[i] ^= ((char)(65));
                   break;
               case 1:
                   chars[i] ^= ((char)(33));
                   break;
               case 2:
                   chars[i] ^= ((char)(36));
                   break;
               case 3:
                   chars[i] ^= ((char)(48));
                   break;
               default:
                   chars[i] ^= ((char)(26));
                   break;
           }
           
       }
       
       // return the String
       return new String(chars).intern();
   }
  
}
