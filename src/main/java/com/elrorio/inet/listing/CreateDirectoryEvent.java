package com.elrorio.inet.listing;

/**
 * 
 * An event when a directory created on the server.
 * <P>
 *
 * <B>Sample</B>
 * <P>
 *
 * <PRE>
 * class CreateDirectoryHandler implements FtpListener
 * {
 *     public void renameFile(RenameFileEvent e)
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
 *     public void download(DownloadEvent e)
 *     {
 *     }
 *
 *     public void createDir(CreateDirectoryEvent e)
 *     {
 *          System.out.println("This directory was successfully created:"
 *             + e.getPath() + e.getName());
 *     }
 *
 *     public void connected(ConnectedEvent e)
 *     {
 *     }
 *
 *     public void disconnected(DisconnectedEvent e)
 *     {
 *     }
 * }
 * </PRE>
 *
 */
public class CreateDirectoryEvent extends FtpEvent
{
    private String path;
    private String name;

    private static final String[] labels =
    {
        decode(toKeyChars("")),
        decode(toKeyChars("")),
    };

    public CreateDirectoryEvent(final Object source, final String path, final String name)
    {
        super(source);

        this.path = path;
        this.name = name;
    }

    public void dispatch(final FtpListener listener)
    {
        if (listener != null)
        {
            listener.createDir(this);
        }
    }

    public String getPath()
    {
        return this.path;
    }

    public String getName()
    {
        return this.name;
    }

    public String toString()
    {
        return new StringBuffer().
                append(labels[1]).
                append(this.path).
                append(labels[0]).
                append(this.name).
                toString();
    }

    private static char[] toKeyChars(final String value)
    {
        char[] chars = value.toCharArray();
        final int length = chars.length;

        if (length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x22);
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
                    key = 0x14;
                    break;

                case 1:
                    key = 0x11;
                    break;

                case 2:
                    key = 0x24;
                    break;

                case 3:
                    key = 0x67;
                    break;

                default:
                    key = 0x22;
            }

            result[i] = (char)(next ^ key);
        }

        return new String(result).intern();
    }
}
