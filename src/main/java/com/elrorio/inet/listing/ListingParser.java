package com.elrorio.inet.listing;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Reads the entries of a directory listing sent by an FTP server.
 */
public interface ListingParser {

    /**
     * Reads all entries of a listing.
     *
     * @param reader the listing, one entry a line
     * @return the {@link FtpEntry}s read
     */
    public Enumeration parseListing(BufferedReader reader) throws IOException;

    /**
     * Reads the date and time of an entry read by this parser.
     */
    public Date parseDate(FtpEntry entry) throws ParseException;
}
