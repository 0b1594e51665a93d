/*
 * Parses a whitespace-delimited listing in which each line holds group, size, date, time, a type
 * token and a name, keeping only lines whose type is one of two accepted values. parseListing
 * feeds each line to parseLine and collects the non-null results. isOtherType filters by type, and
 * isFile decides file versus directory. Dates are read by trying two patterns in turn, with the
 * formatter's default locale and time zone.
 */
package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class KnownFormatParser implements ListingParser {

    /**
     * Type token for non-file entries; isFile treats any token starting with it as not a file.
     */
    private static final String NON_FILE_PREFIX =
            decodeString(decodeChars(""));

    /**
     * The other type token that isOtherType accepts.
     */
    private static final String ACCEPTED_TYPE =
            decodeString(decodeChars(""));

    /**
     * Indexes 0 and 1 are tried by parseDate(String), and 2 and 3 by parseDate(FtpEntry).
     */
    private static final String[] ENCODED_STRINGS =
            new String[]{
                    decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))



            };

    /**
     * Accepts reader
     *
     * @throws IOException if unable to read from reader
     */
    public Enumeration parseListing(BufferedReader listingReader)
            throws IOException {
        Vector listing = new Vector();
        String line = null;
        while ((line = listingReader.readLine()) != null) {
            FtpEntry dirEntry = parseLine(line);
            if (dirEntry != null) {
                listing.add(dirEntry);
            }
        }

        return listing.elements();
    }

    private FtpEntry parseLine(String listingLine) {
        StringTokenizer t = new StringTokenizer(listingLine);
        // Six tokens are the minimum: five fixed fields plus at least one name token. Shorter
        // lines yield null and are skipped.
        if (t.countTokens() < 6) {
            return null;
        }

        // The name starts empty and is set after the type check passes.
        FtpEntry dirEntry = new FtpEntry("", listingLine, this);
        dirEntry.setGroup(t.nextToken());

        dirEntry.setSize(t.nextToken());
        dirEntry.setDate(t.nextToken());
        dirEntry.setTime(t.nextToken());

        String typeString = t.nextToken();

        // Lines whose type is neither accepted value are dropped.
        if (isOtherType(typeString)) {
            return null;
        }
        dirEntry.setFile(isFile(typeString));
        String name = joinRemaining(t);

        dirEntry.setName(name);

        return dirEntry;

    }


    /**
     * Rejoins the remaining tokens with single spaces, so runs of whitespace inside a name
     * collapse; the tokens "my" and "file.txt" give "my file.txt".
     */
    private String joinRemaining(StringTokenizer tokens) {
        String remains = "";

        while (tokens.hasMoreElements()) {
            remains += " " + tokens.nextToken();
        }

        return remains.trim();

    }


    private boolean isFile(String fileString) {
        boolean file = false;

        if (fileString.startsWith(NON_FILE_PREFIX) == false) {
            file = true;
        }

        return file;
    }


    private boolean isOtherType(String fileString) {
        boolean other = true;

        if (fileString.equals(ACCEPTED_TYPE) || fileString.equals(NON_FILE_PREFIX)) {
            other = false;
        }
        return other;
    }


    /**
     * Accepts a date string, parses it and returns
     * the date accordingly.
     *
     * @param dateString date string
     *
     * @return date date
     *
     * @throws ParseException incorrect date string
     */
    public Date parseDate(String dateString)
            throws java.text.ParseException {
        Date date = null;
        try {
            date = new SimpleDateFormat(ENCODED_STRINGS[0]).parse(dateString);
        } catch (ParseException p) {
            date = new SimpleDateFormat(ENCODED_STRINGS[1]).parse(dateString);
        }

        return date;
    }

    /**
     * Parses the date and time of the entry
     */
    public Date parseDate(FtpEntry dirEntry)
            throws java.text.ParseException {
        Date date = null;
        try {
            // The entry's date and time are joined with a space. If the first pattern fails the
            // second is tried, and the second pattern's failure propagates.
            date = new SimpleDateFormat(ENCODED_STRINGS[2]).parse(dirEntry.getDate() + " " + dirEntry.getTime());
        } catch (ParseException p) {
            date = new SimpleDateFormat(ENCODED_STRINGS[3]).parse(dirEntry.getDate() + " " + dirEntry.getTime());
        }

        return date;
    }
    
    private static String decodeString(char[] encchars){
        char[] decchars = encchars;
        int xorval;
        for(int i = 0; decchars.length > i; i++){
            switch(i % 5)
            {
                case 0: xorval = '\013'; break;

                case 1: xorval = 'R'; break;

                case 2: xorval = '#'; break;

                case 3: xorval = 'W'; break;

                default: xorval = 'f';
            }
            decchars[i] = (char)(decchars[i] ^ xorval);
        }
        return (new String(decchars)).intern();
    }
    private static char[] decodeChars(String encstring){
        char[] encchars = encstring.toCharArray();
        if(encchars.length == 1)
        {
            encchars[0] = (char)(encchars[0] ^ 'f');
        }
        return encchars;
    }
}
