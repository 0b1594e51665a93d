package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * <p>
 * Utility class that encapsulates a list of tokens as well as some static methods for dealing with lists
 * of tokens.
 * </p>
 */
public final class TokenList implements Comparable
{
    /**
     * Delimiter for tokens.
     */
    private static final String delimiter = "";

    /**
     * Delimiter for token.
     */
    private static final String splitDelimiter = "";

    /**
     * The raw bytes this token list was read from, if any.
     */
    private final byte[] rawBytes;

    /**
     * Static strings.
     */
    private static final String[] strings;
    static
    {
        strings = new String[3];
        strings[0] = unmask(prepare(""));
        strings[1] = unmask(prepare(""));
        strings[2] = unmask(prepare(""));
    }

    /**
     * The array of tokens in this list.
     */
    private String[] tokens;

    /**
     * Reads, and returns, a byte array from the given stream. This method assumes that the array
     * was written using {@link #writeBytes}.
     *
     * @param in The stream to read the byte array from.
     * @return The byte array read.
     * @throws java.io.IOException An I/O error occurred trying to read the stream.
     */
    public static byte[] readBytes(InputStream in) throws IOException
    {
        return ByteBlock.readBytes(in);
    }

    /**
     * Writes the given byte array to the specified stream.
     *
     * @param bytes The byte array to write.
     * @param out   The stream to write the byte array to.
     * @throws java.io.IOException An I/O error occurred trying to write the stream.
     */
    public static void writeBytes(byte[] bytes, OutputStream out) throws IOException
    {
        ByteBlock.writeBytes(bytes, out);
    }

    /**
     * Encodes the given list of tokens into a byte array.
     *
     * @param tokens The list of tokens to encode.
     * @return The encoded list of tokens.
     */
    public static byte[] encode(String[] tokens)
    {
        /**
         * We will first fold the tokens into a big string.
         */
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < tokens.length; i++)
        {
            /**
             * Don't add delimiter for first item.
             */
            if (i > 0)
            {
                buf.append(delimiter);
            }
            buf.append(tokens[i]);
        }

        /**
         * Now we encode the folded string.
         */
        return StringTools.encode(buf.toString(), strings[0]);
    }

    /**
     * Decodes the given byte array into a list of tokens. The method assumes that
     * the byte array was encoded using the {@link #encode} method.
     *
     * @param bytes The bytes of the token list to decode.
     * @return The decoded tokens.
     */
    public static String[] decodeTokens(byte[] bytes)
    {
        return StringTools.split(decode(bytes), delimiter, false);
    }

    /**
     * Decodes the given byte array into the corresponding string. The method assumes that
     * the byte array was encoded using the {@link #encode} method.
     *
     * @param bytes The bytes of the token list to decode.
     * @return The decoded string.
     */
    public static String decode(byte[] bytes)
    {
        return StringTools.decode(bytes, strings[0]);
    }

    /**
     * Reads a list of tokens from the given stream. This method assumes that the
     * token list was previously written using {@link #writeTokens}.
     *
     * @param in The stream to read from.
     * @return The tokens read.
     * @throws java.io.IOException An I/O error occurred trying to read the stream.
     */
    public static String[] readTokens(InputStream in) throws IOException
    {
        byte[] bytes = ByteBlock.readPrefixedBytes(in);
        String tokenString = new String(bytes, strings[2]);
        StringTokenizer tokenizer = new StringTokenizer(tokenString, splitDelimiter);
        String[] tokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < tokens.length; i++)
        {
            tokens[i] = tokenizer.nextToken();
        }
        return tokens;
    }

    /**
     * Reads a list of tokens from the given stream. This method assumes that the token list was previously
     * written using {@link #writeTokens}.
     *
     * @param in The stream to read from.
     * @return The token-list read.
     * @throws java.io.IOException An I/O error occurred trying to read the stream.
     */
    public static TokenList readTokenList(InputStream in) throws IOException
    {
        byte[] bytes = ByteBlock.readPrefixedBytes(in);
        String tokenString = new String(bytes, strings[2]);
        StringTokenizer tokenizer = new StringTokenizer(tokenString, splitDelimiter);
        String[] tokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < tokens.length; i++)
        {
            tokens[i] = tokenizer.nextToken();
        }
        return new TokenList(tokens, bytes);
    }

    /**
     * Writes the given list of tokens to the specified stream.
     */
    public static void writeTokens(String[] tokens, OutputStream out) throws IOException
    {
        Assert.notNull(tokens);
        Assert.notNull(out);
        ByteBlock.writePrefixedBytes(new TokenList(tokens).toString().getBytes(strings[2]), out);
    }

    /**
     * Creates a new list of tokens with the given list of tokens.
     *
     * @param tokens The array of tokens.
     */
    public TokenList(String[] tokens)
    {
        this(tokens, null);
    }

    /**
     * Creates a new list of tokens with the given list of tokens. Optionally also defines
     * the raw byte array used to reconstruct the object.
     *
     * @param tokens   The array of tokens.
     * @param rawBytes The raw bytes of the token list.
     */
    private TokenList(String[] tokens, byte[] rawBytes)
    {
        Assert.notNull(tokens);
        this.rawBytes = rawBytes;
        this.tokens = tokens;
    }

    /**
     * Returns a copy of the array of tokens in this token list.
     *
     * @return The array of tokens.
     */
    public String[] getTokens()
    {
        return tokens.clone();
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < tokens.length; i++)
        {
            buffer.append(tokens[i]);
            if (i < tokens.length - 1)
            {
                buffer.append(delimiter);
            }
        }
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof TokenList)) return false;

        final TokenList other = (TokenList) o;

        return Arrays.equals(tokens, other.tokens);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        int result = 0;
        for (int i = 0; i < tokens.length; i++)
        {
            result = 39 * result + tokens[i].hashCode();
        }
        return result;
    }

    /**
     * Compares this list of tokens with another list of tokens.
     *
     * @param o The other list of tokens.
     * @return The result of comparing the string forms of both lists.
     */
    public int compareTo(Object o)
    {
        TokenList other = (TokenList) o;
        return toString().compareTo(other.toString());
    }

    /**
     * Writes the list of tokens to the specified stream. If the list was read from raw bytes, those
     * bytes are written unchanged; otherwise the tokens are encoded with {@link #writeTokens}.
     *
     * @param out The stream to which to write this list of tokens.
     * @throws java.io.IOException An I/O error occurred writing to the stream.
     */
    public void write(OutputStream out) throws IOException
    {
        Assert.notNull(out);
        if (rawBytes != null)
        {
            ByteBlock.writePrefixedBytes(rawBytes, out);
        }
        else
        {
            writeTokens(tokens, out);
        }
    }

    /**
     * Computes the first token this token list has in common with the other.
     *
     * @param other The other token list.
     * @return The first token of this list that the other list contains.
     */
    public String findFirstCommon(TokenList other)
    {
        List otherTokens = Arrays.asList(other.tokens);
        for (int i = 0; i < tokens.length; i++)
        {
            if (otherTokens.contains(tokens[i]))
            {
                return tokens[i];
            }
        }
        throw new NoSuchElementException(strings[1]);
    }

    /**
     * Turns a masked string constant into its character array.
     */
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    /**
     * Unmasks an embedded string constant.
     */
    private static String unmask(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
