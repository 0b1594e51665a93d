/*
 * Fetches a single listing entry over a command channel: it sends one command, checks the reply
 * and parses the reply's second line into an FtpEntry. setPath must be called before fetch, since
 * fetch reads the path's length. An empty path sends the default command, and any other path is
 * appended to PREFIX. The parsed entry is kept in a field and read back with getEntry. All
 * instances share one static DefaultListingParser.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;

public final class EntryFetcher extends FtpCommand {
    private static final String DEFAULT_COMMAND;
    private static final DefaultListingParser PARSER;

    private String path;
    private FtpEntry entry;

    private static final String PREFIX = decodeString(decodeChars(""));
    static {
        DEFAULT_COMMAND = decodeString(decodeChars(""));
        PARSER = new DefaultListingParser();
    }

    public String getPath(){
        return path;
    }

    public void setPath(String pat){
        // Null paths are rejected here; hasPath reports whether a path has been set.
        Assert.notNull(pat);
        path = pat;
    }

    public FtpEntry getEntry(){
        return entry;
    }

    public boolean hasPath(){
        return (path != null);
    }

    public void fetch(CommandChannel cc) throws FtpClientException {
        Assert.notNull(cc);
        prepare();
        cc.send(path.length() > 0 ? new StringBuffer().append(PREFIX).append(path).toString() : DEFAULT_COMMAND);
        String response = cc.receive();
        handleResponse(response);
        BufferedReader buff = new BufferedReader(new StringReader(response));
        try{
            // the entry is on the second line of the response
            buff.readLine();
            response = buff.readLine();
            // Only that line is parsed. Any exception raised while reading or parsing is wrapped
            // in FtpClientException with its message and cause.
            entry = PARSER.parseLine(response);
        } catch(Exception ex){
            throw(new FtpClientException(ex.getMessage(), ex));
        }
    }

    private static String decodeString(char[] encchars){
        char[] decchars = encchars;
        int xorval;
        for(int i = 0; decchars.length > i; i++){
            switch(i % 5)
            {
                case 0: xorval = '4'; break;

                case 1: xorval = '5'; break;

                case 2: xorval = 'J'; break;

                case 3: xorval = 's'; break;

                default: xorval = 'v';
            }
            decchars[i] = (char)(decchars[i] ^ xorval);
        }
        return (new String(decchars)).intern();
    }
    private static char[] decodeChars(String encstring){
        char[] encchars = encstring.toCharArray();
        if(encchars.length == 1)
        {
            encchars[0] = (char)(encchars[0] ^ 'v');
        }
        return encchars;
    }
}
