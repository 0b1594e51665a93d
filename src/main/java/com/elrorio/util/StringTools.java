package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for manipulation with strings.
 */
public final class StringTools {
    private static final String assertMessage = decodeString(decodeChars(""));

    /**
     * Splits the given string <tt>source</tt> into an array of substrings
     * separated by the given <tt>delimiters</tt>.
     * 
     * @param source  string to split.
     * @param delimiters  delimiters (think char array).
     * @param includeEmpty  <tt>true</tt> for including empty words in the
     *      result, <tt>false</tt> otherwise.
     * @return  array of words in the given <tt>source</tt>.
     */
    public static String[] split(String source, String delimiters, boolean includeEmpty) {

        Assert.notNull(source);
        List words = new ArrayList();
        StringBuffer word = new StringBuffer();

        for (int i = 0, size = source.length(); i < size; i++) {
            while ((i < size) && (delimiters.indexOf(source.charAt(i)) < 0)) {
                word.append(source.charAt(i));
                i++;
            }
            String string = word.toString();
            word.setLength(0);

            if ((string.length() > 0) || includeEmpty) {
                words.add(string);
            }
        }
        return (String[]) words.toArray(new String[words.size()]);
    }

    /**
     * Splits the specified <tt>source</tt> string into an array of substrings
     * delimited by the specified <tt>delimiters</tt>, at the same time
     * preserving any quoted strings included within delimiters. Delimiters
     * between <tt>quote</tt> and <tt>unquote</tt> are kept as ordinary
     * characters; the quote and unquote characters themselves are dropped.
     * The quote and unquote characters must not occur in the delimiters.
     * 
     * @param source  string to split.
     * @param delimiters  delimiters (think char array).
     * @param quote  character which marks beginning of a quote.
     * @param unquote  character which marks ending of a quote.
     * @param includeEmpty  <tt>true</tt> for including empty words in the
     *      result, <tt>false</tt> otherwise.
     * @return  array of tokens.
     */
    public static String[] splitQuoted(String source, String delimiters, char quote, char unquote,
            boolean includeEmpty) {
        Assert.isTrue((delimiters.indexOf(quote) < 0) && (delimiters.indexOf(unquote) < 0),
                assertMessage);

        List result = new ArrayList();
        StringBuffer word = new StringBuffer();
        boolean quoted = false;
        int end = source.length();
        int i = 0;
        while (i < end) {
            // Search for a delimiter (while not in quotes)
            if ((delimiters.indexOf(source.charAt(i)) >= 0) && !quoted) {
                if ((word.length() > 0) || includeEmpty) {
                    result.add(word.toString());
                }
                word.setLength(0);
            } else if ((source.charAt(i) == quote) && !quoted) {
                quoted = true;
            } else if ((source.charAt(i) == unquote) && quoted) {
                quoted = false;
            } else {
                word.append(source.charAt(i));
            }
            i++;
        }
        if ((word.length() > 0) || includeEmpty) {
            result.add(word.toString());
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Splits the specified <tt>source</tt> string into an array of substrings
     * delimited by the specified <tt>delimiters</tt>, at the same time
     * preserving any quoted strings. A word starting with one of the
     * <tt>beginQuotes</tt> characters runs until the next character found in
     * <tt>endQuotes</tt>; two consecutive end quote characters inside a quoted
     * word put the second one into the word as a literal.
     * 
     * @param source  string to split
     * @param delimiters  delimiters (think char array)
     * @param beginQuotes  characters which may begin a quote
     * @param endQuotes  characters which end a quote
     * @return  array of tokens
     */
    public static String[] splitQuoted(String source, String delimiters, String beginQuotes,
            String endQuotes) {
        // Result list where we'll store all the words of the string
        List result = new ArrayList();
        StringBuffer word = new StringBuffer();
        int end = source.length();
        int i = 0;
        while (i < end) {
            // Skip leading delimiters
            while (i < end && delimiters.indexOf(source.charAt(i)) >= 0) {
                i++;
            }
            if (i >= end) {
                break;
            }

            // Check whether this is a quoted string
            if (beginQuotes.indexOf(source.charAt(i)) != -1) {
                i++; // Start in the char after the begin quote
                while (i < end) {
                    // An end quote closes the word unless it is doubled
                    if (endQuotes.indexOf(source.charAt(i)) != -1) {
                        if ((i >= (end - 1))
                                || (endQuotes.indexOf(source.charAt(i + 1)) == -1)) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    // a doubled end quote is appended once as a literal
                    word.append(source.charAt(i));
                    i++;
                }
            } else {
                // Advance i until next delimiter or end of string
                while (i < end && delimiters.indexOf(source.charAt(i)) < 0) {
                    word.append(source.charAt(i));
                    i++;
                }
            }
            result.add(word.toString());
            word.setLength(0); // Empty the stringbuffer for recycling
            i++; // skip the closing quote or delimiter
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Combines elements in the given array into a string, with an specified
     * element delimiter.
     * 
     * @param source  array of elements to combine.
     * @param delimiter  element delimiter.
     * @return  combined string.
     */
    public static String combine(String[] source, String delimiter) {
        if (source == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < source.length; i++) {
            if (i > 0) {
                result.append(delimiter);
            }
            result.append(source[i]);
        }
        return result.toString();
    }

    /**
     * Retrieves the first word in the given string <tt>source</tt>. 
     * Unlike {@link #split(String, String, boolean)}, this method only retrieves
     * the first word in the source string, without any overhead needed to
     * process the rest of it.
     * 
     * @param source  string to retrieve first word from.
     * @param delimiters  delimiters used.
     * @return  first word in the given <tt>source</tt>.
     */
    public static String getFirstWord(String source, String delimiters) {
        StringBuffer result = new StringBuffer();

        for (int i = 0, size = source.length(); i < size; i++) {
            if (delimiters.indexOf(source.charAt(i)) < 0) {
                result.append(source.charAt(i));
            } else {
                break;
            }
        }
        return result.toString();
    }

    /**
     * Retrieves a first word in the given string.
     * 
     * @param source     string to retrieve first word from.
     * @param delimiter  char to treat as a delimiter.
     * 
     * @return  first word in the given <tt>source</tt>.
     */
    public static String getFirstWord(String source, char delimiter) {
        int pos = source.indexOf(delimiter);
        return pos >= 0 ? source.substring(0, pos) : source;
    }

    /**
     * Remove leading and trailing characters from the given
     * <tt>source</tt> string.
     * 
     * @param source  string to process.
     * @param leading  leading substring to remove.
     * @param trailing  trailing substring to remove.
     * @return  the source string without the leading and trailing
     *      strings.
     */
    public static String strip(String source, String leading,
            String trailing) {
        Assert.notNull(source);

        if (source.startsWith(leading)) {
            source = source.substring(leading.length());
        }
        if (source.endsWith(trailing)) {
            source = source.substring(0, source.length()
                    - trailing.length());
        }
        return source;
    }
    
    /**
     * Replaces every occurrence in the given <tt>source</tt>
     * of <tt>oldSubstring</tt> substring with the <tt>newSubstring</tt>
     * substring.
     * 
     * @param source  source string.
     * @param oldSubstring  substring to replace in the <tt>source</tt>.
     * @param newSubstring  substring to replace by.
     * @return  modified source string.
     */
    public static String replace(String source, String oldSubstring, String newSubstring) {
        StringBuffer buffer = new StringBuffer();
        int pos = -1;
        while ((pos = source.indexOf(oldSubstring)) >= 0) {
            buffer.append(source.substring(0, pos)).append(newSubstring);
            pos = pos + oldSubstring.length();
            source = pos < source.length() ? source.substring(pos) : "";
        }
        buffer.append(source);
        return buffer.toString();
    }

    /**
     * Validates the given string <tt>source</tt>.
     * 
     * @param source   string to validate.
     * 
     * @return <tt>true</tt> if the source string is not <tt>null</tt>
     *      and not blank.
     */
    public static boolean isValidString(String source) {
        return source != null && source.trim().length() != 0;
    }

    /**
     * Encodes the given <tt>source</tt> string into an array of
     * bytes, using the specified <tt>charsetName</tt> character set.
     * 
     * @param source  string to encode.
     * @param charsetName  character set name.
     * @return  array of bytes encoded from the given source string.
     */
    public static byte[] encode(String source, String charsetName) {
        try {
            return source.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Encodes the given <tt>source</tt> components into an array of
     * bytes, using the specified <tt>charsetName</tt> character set and
     * merging the components with the specified <tt>delimiter</tt>
     * 
     * @param sourceStrs
     *            a string components signifying multiple substrings to encode
     * @param delimiter
     *            a string to be interspersed as the delimiter of the source words
     * @param charsetName
     *            character set name
     * @return array of bytes encoded from the given source string.
     */
    public static byte[] encode(String[] sourceStrs, String delimiter, String charsetName) {
        StringBuffer sBuf = new StringBuffer();
        for (int i = 0; i < sourceStrs.length; i++) {
            if (i > 0) {
                sBuf.append(delimiter);
            }
            sBuf.append(sourceStrs[i]);
        }
        return encode(sBuf.toString(), charsetName);
    }

    /**
     * Decodes the given <tt>data</tt> into a string with the
     * specified <tt>charsetName</tt> character set.
     * 
     * @param data  array of bytes to decode.
     * @param charsetName  character set name.
     * @return  decoded string.
     */
    public static String decode(byte[] data, String charsetName) {
        try {
            return new String(data, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Decodes the given subset <tt>data</tt> into a string with the
     * specified <tt>charsetName</tt> character set.
     * @param data  array of bytes to decode
     * @param offset  int position to start the substring at
     * @param length  number of bytes to decode
     * @param charsetName  character set name.
     * @return  decoded string.
     */
    public static String decode(byte[] data, int offset, int length, String charsetName) {
        try {
            return new String(data, offset, length, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Copies the given source string <tt>base</tt>, inserting
     * <tt>match</tt> after every character whose index is a positive
     * multiple of <tt>symbolsNum</tt>, and appends <tt>match</tt>
     * once more at the end.
     * 
     * <pre>
     *  For example:
     *      
     *  StringTools.insert("test", ":", 2) = "tes:t:"
     *  </pre>
     *   
     * @param base  the source string to separate
     * @param match  the string to insert
     * @param symbolsNum  index step at which match is inserted
     * 
     * @return new string containing the base string along with inserted 
     *          matches.
     */
    public static String insert(String base, String match, int symbolsNum) {

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < base.length(); i++) {
            buf.append(base.charAt(i));
            if (i > 0 && (i % symbolsNum) == 0) {
                buf.append(match);
            }
        }
        // trailing separator
        buf.append(match);
        return buf.toString();
    }

    private StringTools() {
    }
    
    private static char[] decodeChars(String msg) {
        char[] result = msg.toCharArray();
        if (result.length == 1) {
            result[0] ^= 8;
        }
        return result;
    }

    private static String decodeString(char[] data) {
        for (int i = 0, size = data.length; i < size; i++) {
            switch(i % 5) {
            case 0:
                data[i] ^= 60;
                break;
            case 1:
                data[i] ^= 113;
                break;
            case 2:
                data[i] ^= 36;
                break;
            case 3:
                data[i] ^= 73;
                break;
            case 4:
            default:
                data[i] ^= 8;
            }
        }
        return new String(data).intern();
    }

}
