/*
 * Reads and writes a NamedDateRecord command as a sequence of tokens: the command name, an
 * optional date and then a name. Every MessageIO call is passed strings[0]. getCommandClass loads
 * the record class by name on first use and keeps it in NamedDateRecord.classRef. On reading, a
 * null result means the input did not start with this command's name. Otherwise parseDate tries
 * two date patterns in turn, and date text that fits neither is folded back into the name.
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

public final class DatedTextFormat implements Codec2 {
    public String getCommandName() {
        return strings[4];
    }

    public Class getCommandClass() {
        // The first call fills NamedDateRecord.classRef, and later calls return the cached value
        // without another lookup.
        return NamedDateRecord.classRef == null?  (NamedDateRecord.classRef = NamedDateRecord.loadClass(strings[5])) : NamedDateRecord.classRef;
    }

    public String getDescription() {
        return strings[3];
    }

    public boolean isListed() {
        return true;
    }

    /**
     * Writes command data to output stream.
     *
     * @param command command to write
     * @param out     the output stream
     */
    public void writeCommand(Command command, OutputStream out) throws IOException {
        NamedDateRecord record = (NamedDateRecord) command;

        // The command name is written with the fourth flag false, while the date and name tokens
        // that follow pass true.
        MessageIO.writeToken(getCommandName(), strings[0], false, false, out);

        String date = record.formatDate();
        // formatDate may return null; the date token is then left out, and only the command name
        // and the record name are written.
        if (date!=null) {
            MessageIO.writeToken(date, strings[0], false, true, out);
        }

        MessageIO.writeToken(record.getName2(), strings[0], false, true, out);
    }

    /**
     * Reads command from input stream.
     *
     * @param sessionContext context session
     * @param in             data input stream
     * @return command read or null
     */
    public Command readCommand(Session sessionContext, InputStream in) throws IOException {
        String token = MessageIO.readToken(in, false, strings[0]);

        // The match ignores case, so a token that differs from getCommandName only in letter case
        // is still accepted.
        if (!token.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        // The date token is read with the flag false and the final name with true; a null name
        // means only one value followed the command.
        String date = MessageIO.readToken(in, false, strings[0]);
        String name = MessageIO.readToken(in, true, strings[0]);

        if (name==null) {
            // With only one value after the command, that value becomes the record's text and no
            // Date is attached, so it is never parsed as a date.
            return new NamedDateRecord(sessionContext, date, null);
        }
        else if (date!=null) {
            Date value = parseDate(date);
            // If the date text parses, the record gets the name alone together with the Date.
            // Otherwise the two tokens are joined with one space, so unparseable tokens x and y
            // give the text "x y" and a null Date.
            return new NamedDateRecord(sessionContext, value!=null? name : date+' '+name, value);
        }
        else throw new IllegalArgumentException();
    }

    /**
     * Tries the strings[1] pattern first and the strings[2] pattern only if the first parse fails,
     * returning null when neither matches. A new SimpleDateFormat is made on each call, so no
     * formatter state is shared between calls. SimpleDateFormat.parse(String) need not consume the
     * whole text, so trailing characters after a matching date are ignored.
     */
    private Date parseDate(String value) {
        try {
            return new SimpleDateFormat(strings[1]).parse(value);
        }
        catch (ParseException e) {
            try {
                return new SimpleDateFormat(strings[2]).parse(value);
            }
            catch (ParseException e1) {
                return null;
            }
        }
    }
    private static final String[] strings = new String[] {
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern(),
            String.valueOf(decodeString(toKeyChars(""))).intern()
    };
    private static char[] toKeyChars(String value) {
        char key[] = value.toCharArray();
        if (key.length == 1) {
            key[0] ^= 88;
        }
        return key;
    }
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] keyChars) {
        // Each character is XORed with a constant chosen by its index modulo 5, and the result is
        // interned.
        for (int i = 0, keysLen; i < (keysLen = keyChars.length); i++) {
            switch (i % 5) {
                case 0: {
                    keyChars[i] ^= 29;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 11;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 62;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 20;
                    break;
                }
                default: {
                    keyChars[i] ^= 88;
                    break;
                }
            }
        }
        return String.valueOf(keyChars).intern();
    }
}
