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

    public void addPart(MessagePart messagepart)
        throws AccessDeniedException
    {
        super.addPartChecked(messagepart, false);
    }

    public void setText(String s)
    {
        text = s;
    }

    public void setHtml(String s)
    {
        html = s;
    }

    public void loadHtml(File file)
        throws IOException
    {
        byte abyte0[] = readFile(file);
        html = new String(abyte0);
    }

    public void loadText(File file)
        throws IOException
    {
        byte abyte0[] = readFile(file);
        text = new String(abyte0);
    }

    public void addSource(URL url, String s)
    {
        sources.put(s, url);
    }

    public void addSource(File file, String s)
    {
        sources.put(s, file);
    }

    public byte[] toBytes()
        throws AccessDeniedException
    {
        final int eventu = MailMessage.debugFlag;
        // the text, HTML and source parts are assembled only on the first call
        if(pending) {
            MimePart mimepart = new MimePart();
            mimepart.setContentType(strings[4]);
            try
            {
                MimePart mimepart1 = new MimePart();
                mimepart1.setContentType(strings[5]);
                mimepart1.addHeader(new MimeHeader(strings[3], strings[1]));
                mimepart1.setText(text);
                mimepart.addPart(mimepart1);
            }
            catch (Exception exception4)
            {
                System.out.println(((Object) (exception4)));
            }
            try
            {
                MimePart mimepart2 = new MimePart();
                mimepart2.setContentType(strings[2]);
                mimepart2.addHeader(new MimeHeader(strings[3], strings[1]));
                mimepart2.setText(html);
                mimepart.addPart(mimepart2);
            }
            catch (Exception exception5)
            {
                System.out.println(((Object) (exception5)));
            }
            try
            {
                Enumeration enumeration = sources.keys();
                do {
                    if(!enumeration.hasMoreElements())
                        break;
                    String s = (String)enumeration.nextElement();
                    String s1 = "";
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    InputStream inputstream = null;
                    if(sources.get(s) instanceof URL) {
                        URL url = (URL)sources.get(s);
                        URLConnection urlconnection = url.openConnection();
                        s1 = urlconnection.getContentType();
                        inputstream = urlconnection.getInputStream();
                    } else {
                        File file = (File)sources.get(s);
                        inputstream = new FileInputStream(file);
                        MimetypesFileTypeMap mimetypesfiletypemap = new MimetypesFileTypeMap();
                        s1 = mimetypesfiletypemap.getContentType(file.getName());
                    }
                    int i;
                    while((i = inputstream.read()) != -1) 
                    {
                        bytearrayoutputstream.write(i);
                        if(eventu != 0)
                            break;
                    }
                    inputstream.close();
                    MimePart mimepart3 = new MimePart();
                    if(s1 == null)
                        s1 = strings[6];
                    mimepart3.setContentType(s1);
                    mimepart3.setHeader(strings[0], (new StringBuffer()).append("").append(s).append("").toString());
                    mimepart3.addHeader(new MimeHeader(strings[3], strings[1]));
                    mimepart3.setRawData(bytearrayoutputstream.toByteArray());
                    super.addPart(mimepart3);
                } while(eventu == 0);
            }
            catch (Exception exception6)
            {
                exception6.printStackTrace();
            }
            super.addPart(mimepart);
            pending = false;
        }
        return super.toBytes();
    }

    private byte[] readFile(File file)
        throws IOException
    {
        final int eventu = MailMessage.debugFlag;
        FileInputStream fileinputstream = null;
        try
        {
            fileinputstream = new FileInputStream(file);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            int i;
            while((i = fileinputstream.read()) != -1) 
            {
                bytearrayoutputstream.write(i);
                if(eventu != 0)
                    break;
            }
            byte abyte0[] = bytearrayoutputstream.toByteArray();
            return abyte0;
        }
        finally
        {
            if(fileinputstream != null)
                fileinputstream.close();
        }
    }

    private Hashtable sources = new Hashtable();
    private String text = "";
    private String html = "";
    private boolean pending = true;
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

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        char xorChar = 13;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ xorChar);
        }
        return chars;
    }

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
