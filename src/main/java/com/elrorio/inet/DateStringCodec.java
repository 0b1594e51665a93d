/*
 * Converts one command between a token stream and TimestampedCommand, made of the command name, a
 * formatted timestamp and a label. writeCommand emits the three tokens in that order, and
 * readCommand consumes them back in the same order. Reading returns null when the first token is
 * not this command's name. The timestamp is parsed against a primary pattern and then one
 * fallback. All fixed text, including the name, description, class name, token argument and both
 * date patterns, comes from a static table built once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateStringCodec implements Codec2 {
    /**
     * Indexes used below: 0 description, 1 command class name, 2 command name, 3 the string passed
     * to every MessageIO token call, 4 fallback date pattern, 5 primary date pattern.
     */
    private static final String[] strings = {
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars("")),
            unscramble(toScrambleChars(""))
    };

    public String getCommandName() {
        return strings[2];
    }

    public Class getCommandClass() {
        // The class is looked up by name only while the static field on TimestampedCommand is
        // null; later calls reuse that cached value.
        return TimestampedCommand.cachedClass != null ? TimestampedCommand.cachedClass : (TimestampedCommand.cachedClass =
                TimestampedCommand.loadClass(strings[1]));
    }

    public String getDescription() {
        return strings[0];
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand(Command command, OutputStream outputStream) throws IOException {
        TimestampedCommand timestamped = (TimestampedCommand) command;
        // Token order must stay name, timestamp, label to match readCommand; only this first token
        // passes false as the last flag.
        MessageIO.writeToken(getCommandName(), strings[3], false, false, outputStream);
        MessageIO.writeToken(timestamped.formatTimestamp(), strings[3], false, true, outputStream);
        MessageIO.writeToken(timestamped.getLabel(), strings[3], false, true, outputStream);
    }

    public Command readCommand(Session connection, InputStream inputStream) throws IOException {
        // The first token is read and compared ignoring case; on a mismatch it has already been
        // consumed from the stream.
        String type = MessageIO.readToken(inputStream, false, strings[3]);

        if (!type.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        String value = MessageIO.readToken(inputStream, false, strings[3]);
        // parseDate yields null when neither pattern matches, so the command can be built with a
        // null date.
        Date date = parseDate(value);

        // The label is the last token and the only read here that passes true.
        String label = MessageIO.readToken(inputStream, true, strings[3]);
        return new TimestampedCommand(connection, date, label);
    }

    private Date parseDate(String value) throws IOException {
        try {
            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe; the primary pattern is tried first.
            return new SimpleDateFormat(strings[5]).parse(value);
        } catch (ParseException e) {
            try {
                return (new SimpleDateFormat(strings[4])).parse(value);
            } catch (ParseException e1) {
                // Both patterns failing gives null rather than an IOException.
                return null;
            }
        }
    }

    /**
     * Only a one-character string is altered, by XOR with 1, the same value the decode loop uses
     * as its default key; other lengths pass through unchanged.
     */
    private static char[] toScrambleChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    // Reverses the XOR scrambling of the string table.
    private static String unscramble(char[] chars) {
        int totalLength = chars.length;
        char[] resultChars = chars;
        int i = 0;
        int length = totalLength;

        // Each char is XORed in place with one of five keys picked by i % 5; for example index 7
        // gives 7 % 5 = 2 and key 'N', and index 9 falls to the default key. The result is
        // interned, so equal strings share one instance.
        while (i < length) {
            char[] charArray = resultChars;
            int i1 = i;
            char character = charArray[i1];
            int key;
            switch (i % 5) {
                case 0:
                    key = 's';
                    break;
                case 1:
                    key = 'z';
                    break;
                case 2:
                    key = 'N';
                    break;
                case 3:
                    key = 'N';
                    break;
                default:
                    key = 1;
                    break;
            }
            charArray[i1] = (char) (character ^ key);
            length = totalLength;
            i++;
        }
        return new String(resultChars).intern();
    }
}
