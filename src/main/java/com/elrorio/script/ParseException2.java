/*
 * Reports a parse failure, either with a plain message or with the current token, the expected
 * token sequences and the token names. In the second case getMessage assembles a multi-line
 * report. The report shows the tokens found after the current one with their line and column, then
 * each expected sequence spelled out with token names. The hasTokens flag, set by the chosen
 * constructor, decides which message getMessage returns. The static strings table supplies the
 * fixed fragments.
 */
package com.elrorio.script;

/**
 * Exception thrown when parse errors are encountered.
 */
public class ParseException2 extends Exception
{
    /**
     * Creates an exception holding the current token, the expected token
     * sequences and the token names. The message is then built from them.
     */
    public ParseException2(Token currentTokenVal,
                   int[][] expectedTokenSequencesVal,
                   String[] tokenImageVal
                  )
    {
        // The empty message is never shown, because getMessage builds the text from the stored
        // fields instead.
        super("");
        hasTokens = true;

        tokens = currentTokenVal;
        positions = expectedTokenSequencesVal;
        tokenNames = tokenImageVal;
    }

    public ParseException2()
    {
        super();
        hasTokens = false;
    }

    public ParseException2(String message)
    {
        super(message);
        hasTokens = false;
    }

    /**
     * Builds the message from the encountered tokens and the expected sequences.
     */
    public String getMessage()
    {
        // Both constructors without tokens leave the fields null, so only the plain message can be
        // returned for them.
        if (!hasTokens)
        {
            return super.getMessage();
        }

        String message = "";
        // maxSize records the longest expected sequence, which limits how many found tokens are
        // echoed below.
        int maxSize = 0;
        for (int i = 0; i < positions.length; i++)
        {
            if (maxSize < positions[i].length)
                maxSize = positions[i].length;
            for (int j = 0; j < positions[i].length; j++)
            {
                message += tokenNames[positions[i][j]] + " ";
            }
            // A sequence whose last kind is not 0 gets an extra fragment; kind 0 is also the kind
            // that ends the walk over found tokens.
            if (positions[i][positions[i].length - 1] != 0)
            {
                message += strings[1];
            }
            message += lineSeparator;
            message += strings[2];
        }

        String expected = strings[7];
        // Walks from the token after the current one for at most maxSize tokens, appending each
        // escaped image. Reaching kind 0 appends tokenNames[0] and stops early. For positions
        // {{3,5},{7}}, maxSize is 2, so at most two found tokens appear.
        Token token = tokens.next;

        for (int i = 0; i < maxSize; i++)
        {
            if (i != 0)
                expected += " ";
            if (token.kind == 0)
            {
                expected += tokenNames[ 0 ];
                break;
            }

            expected += escapeText(token.image);
            token = token.next;
        }
        // The line and column are taken from the first token after the current one, the point
        // where parsing failed.
        expected += strings[6] + tokens.next.line +
            strings[4] +
            tokens.next.column;

        String retval = expected + "" + lineSeparator;

        // A single expected sequence selects the strings[5] header; more than one selects
        // strings[3].
        retval += (positions.length == 1) ?
            strings[5] + lineSeparator + strings[2] :
            strings[3] + lineSeparator + strings[2];

        // The expected-sequence lines built in the first loop come after the found tokens and the
        // header.
        retval += message;

        return retval;
    }

    // Escapes control and non-printable characters in the given text.
    protected String escapeText(String text)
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
                    sb.append(strings[11]);
                    if (true)
                        break;
                case '\t' :
                    sb.append(strings[10]);
                    if (true)
                        break;
                case '\n' :
                    sb.append(strings[17]);
                    if (true)
                        break;
                case '\f' :
                    sb.append(strings[13]);
                    if (true)
                        break;
                case '\r' :
                    sb.append(strings[16]);
                    if (true)
                        break;
                case '\"' :
                    sb.append(strings[12]);
                    if (true)
                        break;
                case '\'' :
                    sb.append(strings[14]);
                    if (true)
                        break;
                case '\\' :
                    sb.append(strings[9]);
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
                        sb.append(strings[15] + s.substring(s.length() - 4,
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
    protected boolean  hasTokens;
    /**
     * The property is read each time an instance is created, and "\n" is used when it is unset.
     */
    protected String   lineSeparator = System.getProperty(strings[0], "\n");
    /**
     * The current token; its next links lead to the tokens shown in the message.
     */
    public Token         tokens;
    /**
     * Each row is one expected sequence of token kinds, used as indices into tokenNames.
     */
    public int[][]     positions;
    public String[]     tokenNames;
    /**
     * Built once at class load by passing each entry through toXorChars and then decodeXor; the
     * indices used above depend on this order.
     */
    private static final String[] strings = new String[]{decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))};

    /**
     * String to chars, masking a single char.
     * @param s encoded string
     * @return array of chars
     */
    private static char[] toXorChars(String s) {
        char[] cc = s.toCharArray();
        // A one-character input is masked once here with 0x1e, and decodeXor then masks it a
        // second time.
        if (cc.length == 1) {
            cc[0] = (char) (cc[0] ^ 0x1e);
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
            int factor2 = 0x1e;
            // The key is chosen by index mod 5: index 6 gives 6 % 5 = 1 and is XORed with 0x05,
            // while index 9 falls to the default and keeps 0x1e.
            switch (i % 5) {
                case 0:
                    factor2 = 0x34;
                    break;
                case 1:
                    factor2 = 0x05;
                    break;
                case 2:
                    factor2 = 0x49;
                    break;
                case 3:
                    factor2 = 0x04;
                    break;
                default: break;
            }
            cc[i] = (char) (cc[i] ^ factor2);
        }
        return new String(cc).intern();
    }}
