package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the words of a command line: words are separated by spaces, a quoted word is
 * enclosed in double quotes with inner quotes doubled, and the last word of a line may run to its end.
 * The line itself (without its line end) is the stream.
 */
public final class MessageIO {

    private static final int SPACE = ' ';
    private static final int QUOTE = '"';

    private MessageIO() {
    }

    /**
     * Writes a word.
     *
     * @param token the word
     * @param encoding character set of the line
     * @param quoted whether to write the word in quotes
     * @param separated whether to write a space before the word
     * @param out the line
     */
    public static void writeToken(String token, String encoding, boolean quoted, boolean separated,
            OutputStream out) throws IOException {
        if (separated) {
            // The space is written before the word, so the first word of a line is written with
            // separated false.
            out.write(SPACE);
        }
        if (quoted) {
            out.write(QUOTE);
            // Inner quotes are doubled: the word a"b is written as "a""b".
            out.write(StringTools.encode(StringTools.replace(token, "\"", "\"\""), encoding));
            out.write(QUOTE);
        } else {
            out.write(StringTools.encode(token, encoding));
        }
    }

    /**
     * Reads the next word, or with <code>toEnd</code> the rest of the line.
     *
     * @return the word, or <code>null</code> if the line has no more
     */
    public static String readToken(InputStream in, boolean toEnd, String encoding) throws IOException {
        int c = skipSpaces(in);
        // Returns null when only spaces, or nothing at all, remain on the line.
        if (c < 0) {
            return null;
        }
        ByteArrayOutputStream word = new ByteArrayOutputStream();
        // With toEnd, spaces no longer end the word, so the rest of the line comes back whole,
        // trailing spaces included. Leading spaces were already skipped.
        while (c >= 0 && (toEnd || c != SPACE)) {
            word.write(c);
            c = in.read();
        }
        return StringTools.decode(word.toByteArray(), encoding);
    }

    /**
     * Reads the next word: a quoted word up to its closing quote, else up to the next space.
     *
     * @return the word, or <code>null</code> if the line has no more
     */
    public static String readString(InputStream in, String encoding) throws IOException {
        int c = skipSpaces(in);
        if (c < 0) {
            return null;
        }
        // A word without a leading quote ends at the next space, and quotes inside it are kept as
        // they are.
        if (c != QUOTE) {
            ByteArrayOutputStream word = new ByteArrayOutputStream();
            while (c >= 0 && c != SPACE) {
                word.write(c);
                c = in.read();
            }
            return StringTools.decode(word.toByteArray(), encoding);
        }
        ByteArrayOutputStream word = new ByteArrayOutputStream();
        while ((c = in.read()) >= 0) {
            // Two quotes in a row stand for one literal quote. A quote followed by anything else,
            // or by the end of the line, closes the word, and the byte after it is read and
            // dropped. A word with no closing quote runs to the end of the line.
            if (c == QUOTE && in.read() != QUOTE) {
                break;
            }
            word.write(c);
        }
        return StringTools.decode(word.toByteArray(), encoding);
    }

    /**
     * Reads the rest of the line, or with <code>trim</code> the rest after the spaces it starts with.
     *
     * @return the text, empty if the line has no more
     */
    public static String readText(InputStream in, boolean trim, String encoding) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Without trim, leading spaces are kept. An exhausted line gives an empty string, not
        // null.
        int c = trim ? skipSpaces(in) : in.read();
        while (c >= 0) {
            text.write(c);
            c = in.read();
        }
        return StringTools.decode(text.toByteArray(), encoding);
    }

    /**
     * Returns the first byte that is not a space, or -1 at the end of the line.
     */
    private static int skipSpaces(InputStream in) throws IOException {
        int c = in.read();
        while (c == SPACE) {
            c = in.read();
        }
        return c;
    }
}
