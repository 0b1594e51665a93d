package com.elrorio.inet.listing;

/**
 * 
 * An event when a directory deleted on the server.
 * <P>
 *
 * <B>Sample</B>
 * <P>
 *
 * <PRE>
 * class DeleteDirectoryHandler implements FtpListener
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
 *          System.out.println("This directory was successfully deleted:"
 *             + e.getPath() + e.getName());
 *     }
 *
 *     public void download(DownloadEvent e)
 *     {
 *     }
 *
 *     public void createDir(CreateDirectoryEvent e)
 *     {
 *     }
 *
 *     public void connected(ConnectedEvent e)
 *     {
 *     }
 *
 *     public void disconnected(DisconnectedEvent e)
 *     {
 *     }
 *     }
 * </PRE>
 *
 */
public class DeleteDirectoryEvent extends FtpEvent
{
    private String path;
    private String name;

    private static final String[] labels =
    {
        decode(toKeyChars("")),
        decode(toKeyChars("")),
    };


    public DeleteDirectoryEvent(final Object source,
                            final String path,
                            final String name)
    {
        super(source);

        this.path = path;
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
            listener.deleteDir(this);
        }
    }

    public String getPath()
    {
        return this.path;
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

        if(length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x43);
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
                    key = 0x20;
                    break;

                case 1:
                    key = 0x69;
                    break;

                case 2:
                    key = 0x40;
                    break;

                case 3:
                    key = 0x4d;
                    break;

                default:
                    key = 0x43;
            }

            result[i] = (char)(next ^ key);
        }

        return new String(result).intern();
    }
}
