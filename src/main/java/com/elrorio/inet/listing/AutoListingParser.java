/*
 * Parses a directory listing, choosing the format from its first line. When that line does not
 * begin with a digit, the whole listing is buffered again and handed to a new UnixListingParser.
 * Otherwise each line is split into date, time, a directory marker or size, and a name taken from
 * the raw text. The Unix parser is kept in a field so that later parseDate and parseDateText calls
 * delegate to it. The result of those calls therefore depends on which format the most recent
 * listing on this instance had.
 */
package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class AutoListingParser implements ListingParser {
    /**
     * Assigned only when a listing goes to the Unix format and never cleared in this class, so
     * once set it keeps directing date parsing to the Unix rules.
     */
    private UnixListingParser unixParser = null;

    private static final String[] strings = {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    public Enumeration parseListing(BufferedReader br) throws IOException {
        Vector v = new Vector();
        String line = br.readLine();
        if (line != null) {
            // a listing that does not start with a digit is handed to the Unix parser
            if (!Character.isDigit(line.charAt(0))) {
                // The first line has already been taken from br and cannot be pushed back. So it
                // and every remaining line are copied into one buffer, each followed by
                // strings[1], and re-read through a StringReader.
                StringBuffer sb = new StringBuffer();
                sb.append(line);
                sb.append(strings[1]);
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append(strings[1]);
                }
                StringReader sr = new StringReader(sb.toString());
                unixParser = new UnixListingParser();
                // Returns at once, so the loop below runs only for listings whose first line
                // starts with a digit.
                return unixParser.parseListing(new BufferedReader(sr));
            }
            // The format check consumed the first line, so it is parsed here before the loop reads
            // the rest.
            FtpEntry entry = parseEntry(line);
            if (entry != null)
                v.addElement(entry);
        }
        for (line = br.readLine(); line != null; line = br.readLine()) {
            FtpEntry entry = parseEntry(line);
            if (entry != null)
                v.addElement(entry);
        }
        return v.elements();
    }

    /**
     * Joins the entry's date and time with one space and parses them with pattern strings[0]. A
     * null locale falls back to Locale.US. A null tz leaves the JVM default time zone in place.
     */
    public Date parseDate(FtpEntry entry, TimeZone tz, Locale locale) throws ParseException {
        if (unixParser != null)
            return unixParser.parseDate(entry, tz, locale);
        SimpleDateFormat _sdf = null;
        if (locale != null)
            _sdf = new SimpleDateFormat(strings[0], locale);
        else
            _sdf = new SimpleDateFormat(strings[0], Locale.US);
        if (tz != null)
            _sdf.setTimeZone(tz);
        return _sdf.parse((new StringBuffer()).append(entry.getDate()).append(" ").append(entry.getTime()).toString());
    }

    public Date parseDate(FtpEntry entry) throws ParseException {
        return parseDate(entry, null, null);
    }

    /**
     * Needs at least three whitespace-separated tokens, or nextToken throws
     * NoSuchElementException. The method never returns null, so the null checks in parseListing
     * drop no line.
     */
    private FtpEntry parseEntry(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        FtpEntry entry = new FtpEntry("", line, this);
        entry.setDate(tokenizer.nextToken());
        entry.setTime(tokenizer.nextToken());
        String dirOrSize = tokenizer.nextToken();
        // A case-insensitive match on the third token marks a directory and leaves the size unset;
        // any other token is stored as the size text.
        if (dirOrSize.equalsIgnoreCase(strings[2]))
            entry.setDirectory(true);
        else
            entry.setSize(dirOrSize);
        // The name is cut from the raw line rather than taken from tokens, so spaces inside a file
        // name survive.
        entry.setName(extractFileName(line));
        entry.setListingType(1);
        return entry;
    }

    private String extractFileName(String line) {
        return line.substring(findNameStart(line));
    }

    // position of the fourth non-blank item, where the file name begins
    private int findNameStart(String line) {
        int i = 0;
        int itemCount = 0;
        // Separators come back one per character, so each space adds one to i. For "d t 5 my file"
        // the loop adds 1+1+1+1+1+1 and stops at "my", giving 6, and substring(6) is "my file".
        // With fewer than four items, i ends at the line length and the name is empty.
        for (StringTokenizer tokenizer = new StringTokenizer(line, " ", true); tokenizer.hasMoreElements(); ) {
            String token = tokenizer.nextToken();
            if (token.equals(" ")) {
                i++;
                continue;
            }
            if (++itemCount == 4)
                break;
            i += token.length();
        }

        return i;
    }

    /**
     * Tries strings[3] first and falls back to strings[4] only on ParseException; a failure there
     * propagates. Both patterns use the default locale, unlike parseDate.
     */
    public Date parseDateText(String date) throws ParseException {
        if (unixParser != null)
            return unixParser.parseDateText(date);
        Date result;
        try {
            result = new SimpleDateFormat(strings[3]).parse(date);
        } catch (ParseException pe) {
            result = new SimpleDateFormat(strings[4]).parse(date);
        }
        return result;
    }

    /**
     * Only a one-character input is changed here, in place, before decode.
     */
    private static char[] toXorChars(String comment) {
        char[] chars = comment.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'z';
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5 and interns
     * the result.
     */
    private static String decode(char[] chars) {

        int l = chars.length;

        for (int i = 0; i < l; i++) {
            final char ch = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (ch ^ 'w');
                    break;
                case 1:
                    chars[i] = (char) (ch ^ 'M');
                    break;
                case 2:
                    chars[i] = (char) (ch ^ '9');
                    break;
                case 3:
                    chars[i] = (char) (ch ^ '\\');
                    break;
                default:
                    chars[i] = (char) (ch ^ 'z');
                    break;
            }
        }

        return new String(chars).intern();
    }
}
