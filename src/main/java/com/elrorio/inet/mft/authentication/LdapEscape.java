package com.elrorio.inet.mft.authentication;

import javax.naming.Context;
import javax.naming.NamingEnumeration;

public final class LdapEscape {

    private static final String[] ESCAPES = new String[]{ unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars("")),
                                                          unscramble(scrambleChars(""))};

    public static String escapeDN(String name) {
        StringBuffer sb = new StringBuffer();

        if ((name.length() > 0) && ((name.charAt(0) == ' ') || (name.charAt(0) == '#'))) {
            sb.append('\\');
        }

        for (int i = 0; i < name.length(); i++) {
            char curChar = name.charAt(i);

            switch (curChar) {
                case '\\':
                    sb.append(ESCAPES[2]);
                    break;
                case ',':
                    sb.append(ESCAPES[3]);
                    break;
                case '+':
                    sb.append(ESCAPES[6]);
                    break;
                case '"':
                    sb.append(ESCAPES[1]);
                    break;
                case '<':
                    sb.append(ESCAPES[5]);
                    break;
                case '>':
                    sb.append(ESCAPES[4]);
                    break;
                case ';':
                    sb.append(ESCAPES[0]);
                    break;
                default:
                    sb.append(curChar);
            }
        }

        if ((name.length() > 1) && (name.charAt(name.length() - 1) == ' ')) {
            sb.insert(sb.length() - 1, '\\');
        }

        return sb.toString();
    }

    public static String escapeFilter(String filter) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < filter.length(); i++) {
            char curChar = filter.charAt(i);


            switch (curChar) {
                case '\\':
                    sb.append(ESCAPES[9]);
                    break;
                case '*':
                    sb.append(ESCAPES[11]);
                    break;
                case '(':
                    sb.append(ESCAPES[7]);
                    break;
                case ')':
                    sb.append(ESCAPES[8]);
                    break;
                case '\u0000':
                    sb.append(ESCAPES[10]);
                    break;
                default:
                    sb.append(curChar);
            }
        }
        return sb.toString();
    }

    /**
     * Closes specified {@link Context} quietly: eats all exceptions
     *
     * @param context context to close
     */
    public static void closeQuietly(Context context) {
        if (context == null) {
            return;
        }
        try {
            context.close();
        } catch (Throwable th) {
            // eat exceptions
        }
    }

    /**
     * Closes specified {@link NamingEnumeration} quietly: eats all exceptions
     *
     * @param values values to close
     */
    public static void closeQuietly(NamingEnumeration values) {
        if (values == null) {
            return;
        }
        try {
            values.close();
        } catch (Throwable th) {
            // eat exceptions
        }
    }

    private LdapEscape() {
    }
      private static char[] scrambleChars(String s) {
          char[] chars = s.toCharArray();
          if (chars.length==1) chars[0]^=95;
          return chars;
      }
      // decodes a string constant scrambled with a repeating XOR key
      private static String unscramble(char[] chars) {
          int from=0;
          int length=chars.length;
          for (char ci, cj; from<length; from++) {
              ci=chars[from];
              switch (from%5) {
                 case 0:
                     cj='S'; break;
                 case 1:
                     cj=11; break;
                 case 2:
                     cj='%'; break;
                 case 3:
                     cj='n'; break;
                 default:
                     cj='_';
              }
              chars[from]=(char)(ci^cj);
          }
          return new String(chars).intern();
      }
}
