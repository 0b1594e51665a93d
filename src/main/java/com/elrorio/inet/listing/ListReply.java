/*
 * Sends a fixed command over a CommandChannel, checks the reply with checkError and keeps the
 * reply's lines. The first reply line is skipped. Collection stops at the first line whose
 * lowercase form starts with endMarker, or at the end of the text. The lines are stored only in
 * parseResponse, so getLines must follow a successful call to it.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public final class ListReply extends AbstractReply {

    /**
     * Hands out a copy so callers cannot change the stored lines. lines is null until
     * parseResponse finishes, so calling this earlier throws NullPointerException.
     */
    public String[] getLines() {
        return lines.clone();
    }

    public boolean isReady() {
        return true;
    }

    /**
     * The command is sent before receive is called, and checkError runs on the raw reply before
     * any line is read from it.
     */
    public void parseResponse(CommandChannel response) throws FtpClientException {
        Assert.notNull(response);
        assertReady();
        response.send(command);
        String details = response.receive();
        checkError(details);
        BufferedReader br = new BufferedReader(new StringReader(details));
        List tmpLines = new ArrayList();
        try {
            // The first line of the reply is read and discarded.
            br.readLine();
            for (String line = ""; (line = br.readLine()) != null && !line.toLowerCase().startsWith(endMarker);)
                tmpLines.add(line);

        } catch (Exception ex) {
            // Wraps any read failure with its cause, so callers only deal with FtpClientException.
            throw new FtpClientException(ex.getMessage(), ex);
        }
        // The field is replaced only after the whole reply is read, so a failure part way leaves
        // the previous array in place.
        lines = (String[]) tmpLines.toArray(new String[tmpLines.size()]);
    }

    private static final String command = decode(toXorChars(""));

    private static final String endMarker = decode(toXorChars(""));

    private String[] lines;

    /**
     * Only a one-character input is changed here, in place, before decode.
     */
    private static char[] toXorChars(String comment) {
        char[] chars = comment.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '/';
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
                    chars[i] = (char) (ch ^ '>');
                    break;
                case 1:
                    chars[i] = (char) (ch ^ 'T');
                    break;
                case 2:
                    chars[i] = (char) (ch ^ 'Y');
                    break;
                case 3:
                    chars[i] = (char) (ch ^ '\023');
                    break;
                default:
                    chars[i] = (char) (ch ^ '/');
                    break;
            }
        }

        return new String(chars).intern();
    }

}
