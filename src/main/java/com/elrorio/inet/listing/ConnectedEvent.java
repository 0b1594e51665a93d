package com.elrorio.inet.listing;

/**
 * 
 * An information event when connected to server.
 * <P>
 * 
 * <B>Sample</B>
 * <P>
 * 
 * <PRE>
 * 
 * class ConnectedHandler implements FtpListener
 * {
 *     public void connected(ConnectedEvent e)
 *     {
 *         System.out.println(&quot;Connected to &quot; + e.getName());
 *     }
 * 
 *     public void disconnected(DisconnectedEvent e)
 *     {
 *     }
 * 
 *     public void download(DownloadEvent e)
 *     {
 *     }
 * 
 *     public void deleteFile(DeleteFileEvent e)
 *     {
 *     }
 * 
 *     public void deleteDir(DeleteDirectoryEvent e)
 *     {
 *     }
 * 
 *     public void renameFile(RenameFileEvent e)
 *     {
 *     }
 * 
 *     public void createDir(CreateDirectoryEvent e)
 *     {
 *     }
 * }
 * </PRE>
 * 
 */
public class ConnectedEvent extends FtpEvent
{
    private String name;

    private static final String label = decode(toKeyChars(""));

    public ConnectedEvent(Object source, String name)
    {
        super(source);
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void dispatch(FtpListener listener)
    {
        if (listener != null)
        {
            listener.connected(this);
        }
    }

    public String toString()
    {
        return new StringBuffer().
                append(label).
                append(this.name).
                toString();
    }

    private static char[] toKeyChars(final String value)
    {
        char[] chars = value.toCharArray();
        final int length = chars.length;

        if(length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x6d);
        }

        return chars;
    }

    private static String decode(final char[] chars)
    {
        char[] result;

        for(int i = 0, n = (result = chars).length; i < n; i++)
        {
            char next = result[i];
            int key;

            switch(i % 5)
            {
                case 0:
                    key = 0x39;
                    break;

                case 1:
                    key = 0x7c;
                    break;

                case 2:
                    key = 0x79;
                    break;

                case 3:
                    key = 0x70;
                    break;

                default:
                    key = 0x6d;
            }

            result[i] = (char)(next ^ key);
        }

        return new String(result).intern();
    }
}
