/*
 * Holds an error message together with an integer code. The message is either given directly or
 * assembled by formatMessage from a line, column, offending text and character. formatMessage runs
 * the text and the character through escapeText, so control and non-ASCII characters show up as
 * escape sequences. The static strings table is filled once at class load and supplies every fixed
 * fragment that formatMessage and escapeText append.
 */
package com.elrorio.script;

public class FormatError extends Error
{
    /**
     * Named values for the code field; callers pass one as the last constructor argument.
     */
    static final int CODE_ZERO = 0;
    static final int CODE_ONE = 1;
    static final int CODE_TWO = 2;
    static final int CODE_THREE = 3;

    int code;

    /**
     * Appends the line and column first. With raw true it then appends one fixed fragment;
     * otherwise it appends the escaped character followed by its numeric value, so '\t'
     * contributes its escape and then 9. The escaped text comes last.
     */
    protected static String formatMessage(boolean raw, int position,
        int line, int column, String text, char c)
    {
        return strings[5] + line + strings[3] + column + strings[4] +
            (raw ? strings[0] :
                "" + escapeText(String.valueOf(c)) + "" + strings[6] + (int) c + strings[2]) +
            strings[1] + escapeText(text) + "";
    }

    public String getMessage()
    {
        return super.getMessage();
    }

    public FormatError()
    {
        super();
    }

    public FormatError(String message, int c)
    {
        super(message);
        // Only the code-taking constructors set code; the no-argument constructor leaves it at 0.
        code = c;
    }

    public FormatError(boolean raw, int position, int line, int column,
        String text, char c, int cType)
    {
        // Builds the message first, then delegates so that message and code are stored by the
        // two-argument constructor.
        this(formatMessage(raw, position, line, column, text, c), cType);
    }

    // Escapes control and non-printable characters in the given text.
    protected static final String escapeText(String text)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            switch (text.charAt(i))
            {
                // A NUL character appends nothing, so it is dropped from the result.
                case 0 :
                    if (true)
                        break;
                // Each named control, quote or backslash character appends its own fixed escape
                // from the strings table and then leaves the switch.
                case '\b' :
                    sb.append(strings[15]);
                    if (true)
                        break;
                case '\t' :
                    sb.append(strings[9]);
                    if (true)
                        break;
                case '\n' :
                    sb.append(strings[13]);
                    if (true)
                        break;
                case '\f' :
                    sb.append(strings[10]);
                    if (true)
                        break;
                case '\r' :
                    sb.append(strings[12]);
                    if (true)
                        break;
                case '\"' :
                    sb.append(strings[7]);
                    if (true)
                        break;
                case '\'' :
                    sb.append(strings[14]);
                    if (true)
                        break;
                case '\\' :
                    sb.append(strings[11]);
                    if (true)
                        break;
                default :
                    char c;
                    // Any other character below 0x20 or above 0x7e becomes a hex escape: its hex
                    // digits are appended to the strings[8] prefix, and only the last four
                    // characters of that string are kept.
                    if ((c = text.charAt(i)) < 0x20 || c > 0x7e)
                    {
                        String s = strings[8] + Integer.toString(c, 16);
                        sb.append(strings[16] + s.substring(s.length() - 4,
                            s.length()));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Built once at class load by passing each entry through toXorChars and then decodeXor; the
     * indices used above depend on this order.
     */
    private static final String[] strings = new String[]{decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

    /**
     * String to chars, masking a single char.
     * @param s encoded string
     * @return array of chars
     */
    private static char[] toXorChars(String s) {
        char[] cc = s.toCharArray();
        // A one-character input is masked once here with 0x4b, and decodeXor then masks it a
        // second time.
        if (cc.length == 1) {
            cc[0] = (char) (cc[0] ^ 0x4b);
        }
        return cc;
    }

    /**
     * From XOR'ed chars to string.
     * @param cc array of chars
     * @return string
     */
    private static String decodeXor(char[] cc) {
        for (int i = 0; i < cc.length; i++) {
            int factor2 = 0x4b;
            // The key is chosen by index mod 5: index 7 gives 7 % 5 = 2 and is XORed with 0x0e,
            // while index 4 falls to the default and keeps 0x4b.
            switch (i % 5) {
                case 0:
                    factor2 = 0x6e;
                    break;
                case 1:
                    factor2 = 0x4a;
                    break;
                case 2:
                    factor2 = 0x0e;
                    break;
                case 3:
                    factor2 = 0x14;
                    break;
                default: break;
            }
            cc[i] = (char) (cc[i] ^ factor2);
        }
        // Interning makes equal results share a single String instance.
        return new String(cc).intern();
    }}
