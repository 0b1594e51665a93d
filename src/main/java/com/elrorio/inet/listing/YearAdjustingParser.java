/*
 * Parses long-form listing lines of at least seven tokens into FtpEntry objects and turns their
 * date and time into Date values. parseLine reads permissions, skips one token, then reads owner,
 * group, size, a two-token date, a time-or-year token and the name. When the first date pattern
 * matches, the parsed year is replaced with the current year; the second pattern keeps the year it
 * parses. ENCODED_STRINGS holds the patterns and the placeholder time, built once at class load.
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

public class YearAdjustingParser implements ListingParser {

    /**
     * Index 0 is the pattern for parseDate(String), 1 is the time stored when the time field lacks
     * the marker, and 2 and 3 are the two entry patterns.
     */
    private static final String[] ENCODED_STRINGS =
            new String[]{
                    decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))

            };



    /**
     * Implements ListingParser method
     */
    public Enumeration parseListing(BufferedReader listingReader)
            throws IOException {
        Vector listing = new Vector();
        String prevLine = "";
        FtpEntry dirEntry = null;
        String line = null;
        // Lines that parseLine cannot use come back as null and are skipped.
        while ((line = listingReader.readLine()) != null) {
            dirEntry = parseLine(line);
            if (dirEntry != null) {
                listing.add(dirEntry);
            }
        }

        return listing.elements();
    }

    /**
     * <p>Implements ListingParser method</p>
     * <p>If the first format matches, the year of
     * the parsed date is set to the current year.</p>
     */
    public Date parseDate(FtpEntry dirEntry, TimeZone timeZone, Locale locale)
            throws java.text.ParseException {
        Date date = null;
        Date curDate = null;

        SimpleDateFormat df = null;
        try {
            if (locale != null) {
                df = new SimpleDateFormat(ENCODED_STRINGS[2], locale);
            } else {
                df = new SimpleDateFormat(ENCODED_STRINGS[2], Locale.US);
            }

            if (timeZone != null) {
                df.setTimeZone(timeZone);
            }
            // The current year is taken from a new GregorianCalendar in the default zone, then set
            // on a calendar holding the parsed instant. A parsed February 29 moved into a non-leap
            // year is normalized by the lenient calendar to March 1.
            curDate = df.parse(dirEntry.getDate() + " " + dirEntry.getTime());
            Calendar curCal = new GregorianCalendar();
            int currentYear = curCal.get(Calendar.YEAR);
            curCal.setTime(curDate);
            curCal.set(Calendar.YEAR, currentYear);
            date = curCal.getTime();

        } catch (ParseException p) {
            // The fallback gets the locale but not the time zone, so it parses in the default
            // zone, and its ParseException reaches the caller.
            if (locale != null) {
                date = new SimpleDateFormat(ENCODED_STRINGS[3], locale).parse(dirEntry.getDate() + " " + dirEntry.getTime());
            } else {
                date = new SimpleDateFormat(ENCODED_STRINGS[3], Locale.US).parse(dirEntry.getDate() + " " + dirEntry.getTime());
            }
        }
        return date;
    }

        /**
         * Uses the US locale and the default time zone.
         */
        public Date parseDate(FtpEntry dirEntry) throws ParseException{
        return (parseDate(dirEntry, null, null));
    }

    private FtpEntry parseLine(String listingLine) {
        StringTokenizer t = new StringTokenizer(listingLine);
        if (t.countTokens() < 7) {
            return null;
        }

        FtpEntry dirEntry = new FtpEntry("", listingLine, this);
        dirEntry.setPermissions(t.nextToken());
        // The token after permissions is read and discarded.
        t.nextToken();
        dirEntry.setOwner(t.nextToken());
        dirEntry.setGroup(t.nextToken());
        dirEntry.setSize(t.nextToken());
        // The date is two tokens rejoined with one space.
        dirEntry.setDate(t.nextToken() + " " + t.nextToken());


        String dirString = t.nextToken();

        // A token that contains the marker is kept as the time; any other token is replaced by the
        // fixed value at index 1.
        if (dirString.indexOf("") == -1) {
            dirEntry.setTime(ENCODED_STRINGS[1]);
        } else {
            dirEntry.setTime(dirString);
        }

        StringBuffer nameBuffer = new StringBuffer();
        // The remaining tokens are joined with single spaces, so repeated whitespace inside a name
        // collapses.
        for (; t.hasMoreTokens();) {
            nameBuffer.append(t.nextToken());
            if (t.hasMoreTokens()) {
                nameBuffer.append(" ");
            }
        }

        dirEntry.setName(nameBuffer.toString());
        return dirEntry;
    }

    /**
     * Accepts date string, parses it and returns the date
     * with its year set to the current year, or null if
     * the string cannot be parsed.
     */
    public Date parseDate(String dateString) throws ParseException {
        Date date = null;
        Date curDate = null;

        SimpleDateFormat df = null;
        try {
            // A failure here returns null instead of throwing.
            df = new SimpleDateFormat(ENCODED_STRINGS[0], Locale.US);
            curDate = df.parse(dateString);
            Calendar curCal = Calendar.getInstance();
            curCal.setTime(curDate);
            curCal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
            date = curCal.getTime();
        } catch (ParseException p) {

        }

        return date;
    }


    private static String decodeString(char[] encchars){
        char[] decchars = encchars;
        int xorval;
        for(int i = 0; decchars.length > i; i++){
            switch(i % 5)
            {
                case 0: xorval = '\n'; break;

                case 1: xorval = 'y'; break;

                case 2: xorval = '\013'; break;

                case 3: xorval = '\037'; break;

                default: xorval = 'O';
            }
            decchars[i] = (char)(decchars[i] ^ xorval);
        }
        return (new String(decchars)).intern();
    }
    private static char[] decodeChars(String encstring){
        char[] encchars = encstring.toCharArray();
        if(encchars.length == 1)
        {
            encchars[0] = (char)(encchars[0] ^ 'O');
        }
        return encchars;
    }
}
