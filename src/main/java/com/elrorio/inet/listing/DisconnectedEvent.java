package com.elrorio.inet.listing;

/**
 *
 * An information event when disconnected from host.
 * <P>
 *
 * <B>Sample</B>
 * <P>
 *
 * <PRE>
 *
 * class ConnectHandler implements FtpListener
 * {
 *     public void connected(ConnectedEvent e)
 *     {
 *     }
 *
 *     public void disconnected(DisconnectedEvent e)
 *     {
 *         System.out.println(&quot;Disconnected from &quot; + e.getName());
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
public class DisconnectedEvent extends FtpEvent
{
    private String name;

    private static final String label = decode(toKeyChars(""));

    public DisconnectedEvent(final Object source, final String name)
    {
        super(source);
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void dispatch(final FtpListener listener)
    {
        if (listener != null)
        {
            listener.disconnected(this);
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
            chars[0] = (char)(chars[0] ^ 0x29);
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
                    key = 0x33;
                    break;

                case 1:
                    key = 0x7c;
                    break;

                case 2:
                    key = 0x21;
                    break;

                case 3:
                    key = 0xe;
                    break;

                default:
                    key = 0x29;
            }

            result[i] = (char)(next ^ key);
        }

        return new String(result).intern();
    }
}
