/*
 * Reads one FTP server reply from a line reader and holds its three-digit code and its text,
 * joining a multi-line reply into one text. parse skips leading blank lines, takes the code from
 * the first three characters and drops the four-character prefix. If the line has a dash after the
 * code, it keeps reading until the line that starts with the code and a space. Replies compare and
 * hash by code alone, and ranges of the code decide isError and isPreliminary.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;

public final class ServerReply
{

    /**
     * Lower bounds of the five reply classes; within this class only TRANSIENT_NEGATIVE is used,
     * by isError.
     */
    public static final int POSITIVE_PRELIMINARY = 100;
    public static final int POSITIVE_COMPLETION = 200;
    public static final int POSITIVE_INTERMEDIATE = 300;
    public static final int TRANSIENT_NEGATIVE = 400;
    public static final int PERMANENT_NEGATIVE = 500;
    /**
     * Covers the three digits plus the space or dash that follows them.
     */
    private static final int PREFIX_LENGTH = 4;
    private final int code;
    private final String text;
    /**
     * strings[0] is placed between joined reply lines and after the reply in writeTo; strings[1]
     * and strings[2] are the messages for a missing or too-short line and for a code that is not a
     * number.
     */
    private static final String[] strings = {
        ServerReply.fromXorChars(ServerReply.toXorChars("")), ServerReply.fromXorChars(ServerReply.toXorChars("")), ServerReply.fromXorChars(ServerReply.toXorChars(""))
    };

    public static ServerReply parse(BufferedReader reader)
        throws IOException, FtpClientException
    {
        String line = reader.readLine();
        // A null first line skips the blank-line loop, and parseCode then throws.
        if(line != null)
        {
            if(line.trim().equals(""))
                do
                    line = reader.readLine();
                while(line.equals(""));
        }
        int i = parseCode(line);
        // For "220 Ready" the code is 220 and the body starts as "Ready"; "220 " is only four
        // characters long, so it gives an empty body.
        StringBuffer body = new StringBuffer(stripCode(line));
        if(hasContinuation(line))
            readContinuation(reader, body, i);
        return new ServerReply(i, body.toString());
    }

    // A dash after the three-digit code marks a multi-line reply.
    private static boolean hasContinuation(String line)
    {
        // "230-Welcome" starts a multi-line reply; "230 OK" and "230" do not.
        return line.length() >= 4 && line.charAt(3) == '-';
    }

    // Reads lines until the one that starts with the code followed by a space.
    private static void readContinuation(BufferedReader reader, StringBuffer body, int i)
        throws IOException
    {
        // For code 230 the terminator is "230 ". Lines before it, including ones that start
        // "230-", are kept whole, and only empty lines are dropped.
        String terminator = (new StringBuffer()).append(i).append(" ").toString();
        String line;
        for(line = reader.readLine(); line != null && !line.startsWith(terminator); line = reader.readLine())
            if(line.length() > 0)
                body.append(strings[0]).append(line);

        // The closing line loses its four-character prefix before it is added, so "230 Done" adds
        // "Done".
        line = stripCode(line);
        if(line.length() > 0)
            body.append(strings[0]).append(line);
    }

    private static String stripCode(String line)
    {
        if(line.length() > PREFIX_LENGTH)
            line = line.substring(PREFIX_LENGTH, line.length());
        else
            line = "";
        return line;
    }

    private static int parseCode(String line)
        throws FtpClientException
    {
        if(line == null || line.length() < 3)
            throw new FtpClientException(strings[1]);
        int i = -1;
        try
        {
            // Only the first three characters are parsed, so "abc OK" fails with strings[2] and
            // the rest of the line is never looked at.
            i = Integer.parseInt(line.substring(0, 3));
        }
        catch(Exception exception)
        {
            throw new FtpClientException(strings[2]);
        }
        return i;
    }

    public ServerReply(int code, String text)
    {
        // parse always passes a built string here, so this check matters only to direct callers.
        Assert.notNull(text);
        this.code = code;
        this.text = text;
    }

    public int getCode()
    {
        return code;
    }

    public String getText()
    {
        return text;
    }

    public String toString()
    {
        return (new StringBuffer()).append(code).append(" ").append(text).toString();
    }

    public void writeTo(OutputStream out)
        throws IOException
    {
        // getBytes with no argument encodes using the platform's default charset.
        out.write(toString().getBytes());
        out.write(strings[0].getBytes());
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(!(obj instanceof ServerReply))
            return false;
        ServerReply other = (ServerReply)obj;
        // Only the code is compared, so "220 Ready" equals "220 Hello"; hashCode returns the code,
        // which keeps it consistent with equals.
        return code == other.code;
    }

    public int hashCode()
    {
        return code;
    }

    public boolean isError()
    {
        // True for every 4xx and 5xx code and for any code above 500.
        return code >= TRANSIENT_NEGATIVE;
    }

    public boolean isPreliminary()
    {
        // 110 and 120 count as preliminary, but 125 and 150 do not.
        return code <= 120;
    }
    
    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x5c;
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-character key.
    private static String fromXorChars(char chars[]){
        for(int i = 0; i < chars.length; i++)
            chars[i] ^= (char)((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? i % 5 != 3 ? 92 : 30 : 36 : 20 : 80);

        return (new String(chars)).intern();
    }


}
