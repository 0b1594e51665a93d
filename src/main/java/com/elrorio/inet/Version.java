/*
 * Holds a version made of major and minor numbers, a tag and an optional suffix. It is built
 * either from checked parts or by matching text against a fixed regular expression, with groups 1
 * to 4 supplying the fields. toString renders the prefix, a dash, major.minor, a dash and the tag,
 * adding a space and the suffix only when the suffix is non-null, so major 2, minor 5, tag beta
 * and no suffix give the prefix followed by -2.5-beta.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Version
{
   private final static String PREFIX = decodeString(decodeChars(""));
   private final static char DASH_SEPARATOR = '-';
   private final static char DOT_SEPARATOR = '.';
   private final static char SPACE_SEPARATOR = ' ';
   private final static String VERSION_PATTERN = decodeString(decodeChars(""));
   private final static String[] messages = new String[] {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
   };

   private final int major;
   private final int minor;
   private final String tag;
   /**
    * May be null, in which case toString leaves it out.
    */
   private final String suffix;

   public Version(int major, int minor, String tag, String suffix)
   {
      // Major must be above zero and minor zero or more; both failures report messages[0]. The tag
      // must be non-null, and the suffix is not checked.
      Assert.greater(major, 0L, messages[0]);
      this.major = major;
      Assert.greaterOrEqual(minor, 0L, messages[0]);
      this.minor = minor;
      Assert.notNull(tag);
      this.tag = tag;
      this.suffix = suffix;
   }

   public Version(String text)
   {
      // The pattern is compiled on every call, and matches requires the whole text to match, not
      // just a part of it.
      Pattern pattern = Pattern.compile(VERSION_PATTERN);
      Matcher matcher = pattern.matcher(text);
      Assert.isTrue(matcher.matches(), messages[1]);
      // This constructor does not apply the range and null checks of the other one.
      major = Integer.parseInt(matcher.group(1));
      minor = Integer.parseInt(matcher.group(2));
      tag = matcher.group(3);
      // A null group is stored as is, and toString then leaves out the suffix.
      suffix = matcher.group(4);
   }

   public int getMajor()
   {
      return major;
   }

   public int getMinor()
   {
      return minor;
   }

   public String getTag()
   {
      return tag;
   }

   public String getSuffix()
   {
      return suffix;
   }

   public String toString()
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append(PREFIX);
      buffer.append(DASH_SEPARATOR);
      buffer.append(major);
      buffer.append(DOT_SEPARATOR);
      buffer.append(minor);
      buffer.append(DASH_SEPARATOR);
      buffer.append(tag);
      // The space is added only together with a suffix, so there is no trailing space when the
      // suffix is null.
      if (suffix != null)
      {
         buffer.append(SPACE_SEPARATOR);
         buffer.append(suffix);
      }
      return buffer.toString();
   }



   // XORs a single-character string with a fixed key
   private static char[] decodeChars(String text)
   {
      char[] chars = text.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char)(chars[0] ^ 6);
      }

      return chars;
   }

   // XORs each character with a five-value rotating key
   private static String decodeString(char[] chars)
   {
      // Rewrites the array in place and returns an interned String.
      char[] buffer;
      int length = (buffer = chars).length;

      for(int i = 0; length > i; ++i)
      {
         char[] target = buffer;
         int index = i;
         char current = buffer[i];
         byte key;
         switch(i % 5)
         {
         case 0:
            key = 94;
            break;
         case 1:
            key = 27;
            break;
         case 2:
            key = 24;
            break;
         case 3:
            key = 13;
            break;
         default:
            key = 6;
         }

         target[index] = (char)(current ^ key);
      }

      return (new String(buffer)).intern();
   }
}
