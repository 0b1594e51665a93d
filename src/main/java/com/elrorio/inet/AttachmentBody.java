/*
 * Builds a mail message whose body holds a plain text alternative, an HTML alternative and any
 * number of extra source parts keyed by content ID. The setters and load methods only fill fields,
 * and addSource only records a URL or File; nothing is opened until toBytes is first called. That
 * call puts the text and HTML parts into one container part, adds one part per source and then the
 * container to the message, clears the pending flag, and hands serialization to
 * MailMessage.toBytes. Because assembly runs once, text, HTML or sources changed after the first
 * toBytes call never reach the output.
 */
package com.elrorio.inet;

import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.header.MessagePart;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.MimePart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

public class AttachmentBody extends MailMessage
{

    public AttachmentBody()
        throws AccessDeniedException
    {
    }

    /**
     * Caller-supplied parts go through the superclass's addPartChecked, while the parts toBytes
     * builds itself are added with the superclass's plain addPart.
     */
    public void addPart(MessagePart part)
        throws AccessDeniedException
    {
        super.addPartChecked(part, false);
    }

    public void setText(String content)
    {
        text = content;
    }

    public void setHtml(String content)
    {
        html = content;
    }

    /**
     * Reads the file when called and decodes it with the platform default charset, so the same
     * non-ASCII file can decode differently on machines with different defaults.
     */
    public void loadHtml(File file)
        throws IOException
    {
        byte data[] = readFile(file);
        html = new String(data);
    }

    /**
     * Same as loadHtml but replaces the plain text body.
     */
    public void loadText(File file)
        throws IOException
    {
        byte data[] = readFile(file);
        text = new String(data);
    }

    /**
     * Stores the URL under its content ID without opening it; a later source with the same content
     * ID replaces this one, and Hashtable rejects a null ID or URL with NullPointerException.
     */
    public void addSource(URL url, String contentId)
    {
        sources.put(contentId, url);
    }

    /**
     * File counterpart of the URL overload; the file is opened only when toBytes assembles the
     * message.
     */
    public void addSource(File file, String contentId)
    {
        sources.put(contentId, file);
    }

    public byte[] toBytes()
        throws AccessDeniedException
    {
        final int eventu = MailMessage.debugFlag;
        // the text, HTML and source parts are assembled only on the first call
        if(pending) {
            // The container groups the text and HTML alternatives and is added after the source
            // loop, so the source parts come before it in the message's part list.
            MimePart container = new MimePart();
            container.setContentType(strings[4]);
            // Text and HTML each have their own try block, so a failure building the text part is
            // printed and the HTML part is still attempted.
            try
            {
                MimePart textPart = new MimePart();
                textPart.setContentType(strings[5]);
                textPart.addHeader(new MimeHeader(strings[3], strings[1]));
                textPart.setText(text);
                container.addPart(textPart);
            }
            catch (Exception e)
            {
                System.out.println(((Object) (e)));
            }
            try
            {
                MimePart htmlPart = new MimePart();
                htmlPart.setContentType(strings[2]);
                htmlPart.addHeader(new MimeHeader(strings[3], strings[1]));
                htmlPart.setText(html);
                container.addPart(htmlPart);
            }
            catch (Exception e)
            {
                System.out.println(((Object) (e)));
            }
            try
            {
                // Hashtable enumeration order is not defined, so source parts need not follow the
                // order of the addSource calls.
                Enumeration contentIds = sources.keys();
                do {
                    if(!contentIds.hasMoreElements())
                        break;
                    String contentId = (String)contentIds.nextElement();
                    String mimeType = "";
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    InputStream in = null;
                    // The two addSource overloads are the only writers of sources, so each value
                    // is a URL or a File; URLs take their type from the connection, files from a
                    // name-based MimetypesFileTypeMap lookup.
                    if(sources.get(contentId) instanceof URL) {
                        URL url = (URL)sources.get(contentId);
                        URLConnection connection = url.openConnection();
                        mimeType = connection.getContentType();
                        in = connection.getInputStream();
                    } else {
                        File file = (File)sources.get(contentId);
                        in = new FileInputStream(file);
                        MimetypesFileTypeMap typeMap = new MimetypesFileTypeMap();
                        mimeType = typeMap.getContentType(file.getName());
                    }
                    int i;
                    // Copies bytes from the source into an in-memory buffer one read at a time
                    // before the part is built.
                    while((i = in.read()) != -1) 
                    {
                        content.write(i);
                        if(eventu != 0)
                            break;
                    }
                    in.close();
                    MimePart sourcePart = new MimePart();
                    // A URL connection can report no content type; the fallback type from the
                    // string table is used then.
                    if(mimeType == null)
                        mimeType = strings[6];
                    sourcePart.setContentType(mimeType);
                    // Each source part gets a header whose value is built from its content ID,
                    // plus the same header that the text and HTML parts receive.
                    sourcePart.setHeader(strings[0], (new StringBuffer()).append("").append(contentId).append("").toString());
                    sourcePart.addHeader(new MimeHeader(strings[3], strings[1]));
                    sourcePart.setRawData(content.toByteArray());
                    super.addPart(sourcePart);
                } while(eventu == 0);
            }
            catch (Exception e)
            {
                // One catch covers the whole loop: an exception from any source stops the
                // remaining ones, yet the container is still added and pending is cleared below,
                // so skipped sources are never retried.
                e.printStackTrace();
            }
            super.addPart(container);
            pending = false;
        }
        return super.toBytes();
    }

    /**
     * Reads a file into a byte array for loadHtml and loadText; the finally block closes the
     * stream whether or not reading throws, and in stays null when the file cannot be opened.
     */
    private byte[] readFile(File file)
        throws IOException
    {
        final int eventu = MailMessage.debugFlag;
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            int i;
            while((i = in.read()) != -1) 
            {
                content.write(i);
                if(eventu != 0)
                    break;
            }
            byte data[] = content.toByteArray();
            return data;
        }
        finally
        {
            if(in != null)
                in.close();
        }
    }

    /**
     * Maps content ID to URL or File; filled by addSource and read once in toBytes.
     */
    private Hashtable sources = new Hashtable();
    private String text = "";
    private String html = "";
    /**
     * True until toBytes has assembled the parts, which keeps them from being added twice.
     */
    private boolean pending = true;
    /**
     * Header names and content types used by toBytes, built once when the class loads.
     */
    private static final String strings[];

    static 
    {
        String s[] = new String[7];
        s[0] = xorDecode(toXorChars(""));
        s[1] = xorDecode(toXorChars(""));
        s[2] = xorDecode(toXorChars(""));
        s[3] = xorDecode(toXorChars(""));
        s[4] = xorDecode(toXorChars(""));
        s[5] = xorDecode(toXorChars(""));
        s[6] = xorDecode(toXorChars(""));
        strings = s;
    }

    /**
     * Turns a literal into a char array and XORs it with 13 only when it has exactly one
     * character, before xorDecode applies the positional key.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        char xorChar = 13;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ xorChar);
        }
        return chars;
    }

    /**
     * XORs each character with one of five key values picked by its index modulo 5, rewriting the
     * array in place, and interns the resulting string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            char c = chars[i];
            c = (char) (c ^ (
                (i % 5 == 0) ? 28 :
                (i % 5 == 1) ? 74 :
                (i % 5 == 2) ? 33 :
                (i % 5 == 3) ? 1 :
                13));
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
