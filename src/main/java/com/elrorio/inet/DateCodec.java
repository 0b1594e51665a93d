package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateCodec implements Codec2 {

    // ------------- constants -------------

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")),
    };

    // ------------- public methods -------------

    public String getCommandName() {
        return strings[5];
    }

    public Class getCommandClass() {
        return TimestampParameter.cachedClass == null ? (TimestampParameter.cachedClass = TimestampParameter
                .loadClass(strings[1]))
                : TimestampParameter.cachedClass;
    }

    public String getDescription() {
        return strings[0];
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand(final Command command, final OutputStream out)
            throws IOException {

        TimestampParameter timestamp = (TimestampParameter) command;
        MessageIO.writeToken(getCommandName(), strings[4], false, false, out);
        MessageIO.writeToken(timestamp.formatTimestamp(), strings[4], false, true, out);
        MessageIO.writeToken(timestamp.getValue(), strings[4], false, true, out);
    }

    public Command readCommand(final Session session, final InputStream in)
            throws IOException {

        if (!MessageIO.readToken(in, false, strings[4]).equalsIgnoreCase(getCommandName())) {
            return null;
        }

        Date date = parseDate(MessageIO.readToken(in, false, strings[4]));
        String name = MessageIO.readToken(in, true, strings[4]);
        return new TimestampParameter(session, date, name);
    }

    private Date parseDate(final String lexeme) throws IOException {

        try {
            return (new SimpleDateFormat(strings[2])).parse(lexeme);
        } catch (ParseException ex) {
            try {
                return (new SimpleDateFormat(strings[3])).parse(lexeme);
            } catch (ParseException e) {
                return null;
            }
        }
    }
    private static char[] toXorChars(String arg) {
        char[] arr = arg.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ '\u000f');
        }

        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, n = arr.length; i < n; ++i) {
            arr[i] = (char) (arr[i] ^ (char) (
                                i % 5 == 0 ? '\u001b' : i % 5 == 1 ? '\u001a' :
                                i % 5 == 2 ? '=' : i % 5 == 3 ? '\b' : '\u000f'));
        }

        return new String(arr).intern();
    }
}
