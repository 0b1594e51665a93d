/*
 * Parses Unix-style long listing lines into FtpEntry objects and turns their date and time text
 * into Date values. Each line with at least seven tokens yields permissions, owner, an optional
 * group, size, date, a time or year, and a name with an optional link target. Whether the group
 * column is present is decided by checking whether the sixth token is a three-letter month name in
 * the parser's locale. The locale field only affects that check; parseDate takes its own locale
 * and parseDateText always uses Locale.US.
 */
package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class UnixListingParser implements ListingParser {
    public UnixListingParser() {
        locale = Locale.US;
    }

    public Enumeration parseListing(BufferedReader br) throws IOException {
        Vector v = new Vector();
        String str = "";
        int linesRead = 0;
        // Lines with fewer than seven tokens are dropped, because parseEntry returns null for
        // them.
        for (String line = ""; (line = br.readLine()) != null; ) {
            FtpEntry entry = parseEntry(line);
            if (entry != null)
                v.addElement(entry);
        }

        return v.elements();
    }

    /**
     * Tries strings[6] first; on success the year of the result is always replaced with the
     * current year. On ParseException it parses the same text with strings[5], keeping the parsed
     * year and ignoring tz. A failure there propagates.
     */
    public Date parseDate(FtpEntry entry, TimeZone tz, Locale locale) throws ParseException {
        Date date = null;
        Calendar cal = null;
        // current year, applied to the parsed date
        int year;
        try {
            SimpleDateFormat modifiedFormat;
            if (locale != null)
                modifiedFormat = new SimpleDateFormat(strings[6], locale);
            else
                modifiedFormat = new SimpleDateFormat(strings[6], Locale.US);
            if (tz != null)
                modifiedFormat.setTimeZone(tz);
            date = modifiedFormat.parse((new StringBuffer()).append(entry.getDate()).append(" ").append(entry.getTime()).toString());
            cal = new GregorianCalendar();
            // cal.get(1) reads Calendar.YEAR from a new calendar, so this is the current year in
            // the default time zone.
            year = cal.get(1);
            //set year to date
            cal.setTime(date);

            cal.set(Calendar.YEAR, year);

            date = cal.getTime();
        } catch (ParseException pe) {
            SimpleDateFormat createdFormat;
            if (locale != null)
                createdFormat = new SimpleDateFormat(strings[5], locale);
            else
                createdFormat = new SimpleDateFormat(strings[5], Locale.US);

            date = createdFormat.parse((new StringBuffer()).append(entry.getDate()).append(" ").append(entry.getTime()).toString());
        }

        return date;
    }

    public Date parseDate(FtpEntry entry) throws ParseException {
        return parseDate(entry, null, null);
    }

    /**
     * Skips five tokens and tests the sixth. In "p 1 owner group 5 Mon d t name" the sixth is the
     * month; without a group it is the day. Any exception, such as too few tokens, gives false.
     */
    private boolean hasMonthToken(String line) {
        try {
            StringTokenizer tokenizer = new StringTokenizer(line);
            for (int i = 0; i < 5; i++)
                tokenizer.nextToken();

            String monthToken = tokenizer.nextToken().toLowerCase();
            if (monthToken.length() != 3)
                return false;
            return isMonthName(monthToken);
        } catch (Exception exception) {
            return false;
        }
    }


    /**
     * Formats the first day of each of the twelve months with strings[0] in the parser's locale
     * and compares ignoring case, stopping at the first match.
     */
    private boolean isMonthName(String name) {
        boolean isMonth;
        Calendar cal;
        SimpleDateFormat dateFormat;
        isMonth = false;
        cal = Calendar.getInstance();
        String monthFormat;
        monthFormat = strings[0];
        dateFormat = new SimpleDateFormat(monthFormat, locale);
        // 1 - the first day of month
        cal.set(5, 1);
        for (int month = 0; month < MONTHS_COUNT; month++) {
            cal.set(Calendar.MONTH, month);
            String returned = dateFormat.format(cal.getTime());
            if (name.equalsIgnoreCase(returned)) {
                isMonth = true;
                break;
            }
        }

        return isMonth;
    }

    private FtpEntry parseEntry(String line) {
        boolean hasMonth = hasMonthToken(line);
        StringTokenizer tokenizer = new StringTokenizer(line);
        FtpEntry fse = (FtpEntry) null;
        // Too few tokens give null, which parseListing skips.
        if (tokenizer.countTokens() < 7)
            return fse;
        fse = new FtpEntry("", line, this);
        fse.setPermissions(tokenizer.nextToken());
        // The second column is read and discarded.
        tokenizer.nextToken();
        fse.setOwner(tokenizer.nextToken());
        String item = tokenizer.nextToken();
        // Without a group column the fourth token is the size and the group is stored as empty.
        // The name search below relies on that empty group.
        if (hasMonth) {
            fse.setGroup(item);
            String size = tokenizer.nextToken();
            fse.setSize(size);
        } else {
            fse.setGroup("");
            fse.setSize(item);
        }
        // The date is two tokens joined by a space. The next token becomes the time when it
        // contains the searched text; otherwise it is appended to the date and the time is set to
        // strings[1].
        item = tokenizer.nextToken();
        item += ' ';
        item += tokenizer.nextToken();
        fse.setDate(item);
        item = tokenizer.nextToken();
        int pos = item.indexOf("");
        if (pos == -1) {
            fse.setDate(fse.getDate() + " " + item);
            fse.setTime(strings[1]);
        } else {
            fse.setTime(item);
        }
        // locate the start of the file name after the date columns
        int posName = 0;
        int cnt = 0;
        StringTokenizer st = new StringTokenizer(line, " ", true);
        // posName grows by the length of every token, separators included, through the eighth
        // non-blank item, or the seventh when the group is empty. Each following single space then
        // adds one. For "p 1 o g 5 M d t my file" this gives 15+1=16, the index of "my".
        for (; st.hasMoreTokens(); ) {
            String token = st.nextToken();
            if (!token.equals(" "))
                cnt++;
            posName += token.length();
            boolean add = false;
            if (cnt == 8)
                add = true;
            if (cnt == 7 && fse.getGroup().equals(""))
                add = true;
            if (add) {
                while (st.hasMoreTokens() && st.nextToken().equals(" "))
                    posName++;
                break;
            }
        }

        // When the name holds strings[2], the text from three characters past its start, trimmed,
        // becomes the link target. The name keeps everything before the marker, including any
        // space before it.
        String name = line.substring(posName);
        int linkPos = name.indexOf(strings[2]);
        if (linkPos != -1) {
            fse.setLinkTarget(name.substring(name.indexOf(strings[2]) + 3).trim());
            name = name.substring(0, name.indexOf(strings[2]));
        }
        fse.setName(name);
        return fse;
    }

    /**
     * Both patterns use Locale.US whatever the locale field holds. Only the first pattern gets the
     * current year forced; the fallback keeps the parsed year, and its calendar round trip returns
     * the same instant.
     */
    public Date parseDateText(String date) throws ParseException {
        Calendar cal = null;
        Date reqDate = null;
        try {
            reqDate = new SimpleDateFormat(strings[3], Locale.US).parse(date);
            cal = Calendar.getInstance();
            cal.setTime(reqDate);
            cal.set(1, Calendar.getInstance().get(1));
            reqDate = cal.getTime();
        } catch (ParseException dpe) {
            reqDate = new SimpleDateFormat(strings[4], Locale.US).parse(date);
            cal = Calendar.getInstance();
            cal.setTime(reqDate);
            reqDate = cal.getTime();
        }
        return reqDate;
    }

    /**
     * Affects only month detection, and so which lines are read as having a group column.
     */
    public void setLocale(Locale loc) {
        locale = loc;
    }

    /**
     * Locale.US unless setLocale changes it.
     */
    private Locale locale;
    private static final int MONTHS_COUNT = 12;

    private static final String[] strings = {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

    /**
     * Only a one-character input is changed here, in place, before decode.
     */
    private static char[] toXorChars(String comment) {
        char[] chars = comment.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '-';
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
                    chars[i] = (char) (ch ^ 'r');
                    break;
                case 1:
                    chars[i] = (char) (ch ^ '*');
                    break;
                case 2:
                    chars[i] = (char) (ch ^ 'l');
                    break;
                case 3:
                    chars[i] = (char) (ch ^ ']');
                    break;
                default:
                    chars[i] = (char) (ch ^ '-');
                    break;
            }
        }

        return new String(chars).intern();
    }


}
