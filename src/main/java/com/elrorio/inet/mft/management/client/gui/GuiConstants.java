/*
 * Holds a set of text keys as public string constants, each computed once when the class
 * initializes by passing its literal through decodeChars and then decodeString; the private
 * constructor keeps it from being instantiated.
 */
package com.elrorio.inet.mft.management.client.gui;

public class GuiConstants
{
  private GuiConstants() {}
  
  public static final String textKeyA = decodeString(decodeChars(""));
  
  public static final String textKeyB = decodeString(decodeChars(""));
  
  public static final String textKeyD = decodeString(decodeChars(""));
  
  public static final String textKeyC = decodeString(decodeChars(""));
  
  public static final String textKeyF = decodeString(decodeChars(""));
  
  public static final String textKeyK = decodeString(decodeChars(""));
  
  public static final String textKeyG = decodeString(decodeChars(""));
  
  public static final String textKeyH = decodeString(decodeChars(""));
  
  public static final String textKeyJ = decodeString(decodeChars(""));
  
  public static final String textKeyE = decodeString(decodeChars(""));
  
  public static final String textKeyI = decodeString(decodeChars(""));
  
  public static final String textKeyL = decodeString(decodeChars(""));
  
  // First step of decoding an obfuscated string constant
  private static char[] decodeChars(String text)
  {
    char[] chars = text.toCharArray();
    // Only single-character text is changed in this step.
    if (chars.length == 1) {
      chars[0] ^= '*';
    }
    return chars;
  }
  
  // Second step: XOR each char with a five-char rotating key
  private static String decodeString(char[] value)
  {
    for (int i = 0; i < value.length; i++)
    {
      // The key character depends on the position modulo 5, so it repeats every five characters.
      value[i] = (char)(value[i] ^ (i % 5 == 0 ? 'e' : i % 5 == 1 ? 'S' : i % 5 == 2 ? '3' : i % 5 == 3 ? '0' : '*'));
    }
    return new String(value).intern();
  }
}
