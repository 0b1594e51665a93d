package com.elrorio.inet.listing;

/**
 *
 * An information event when a file renamed on the server.
 * <P>
 *
 * <B>Sample</B>
 * <P>
 *
 * <PRE>
 * class RenameFileHandler implements FtpListener
 * {
 *     public void renameFile(RenameFileEvent e)
 *     {
 *         System.out.println("This file was renamed on the server: Old:"
 *             + e.getOldPath() + " New: " + e.getNewPath() + e.getNewName());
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
public class RenameFileEvent extends FtpEvent
{
    private String oldPath;
    private String newPath;
    private String newName;

    private static final String[] labels =
    {
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
    };


    public RenameFileEvent(final Object source,
                            final String oldPath,
                            final String newPath,
                            final String newName)
    {
        super(source);

        this.oldPath = oldPath;
        this.newPath = newPath;
        this.newName = newName;
    }

    public void dispatch(final FtpListener listener)
    {
        if (listener != null)
        {
            listener.renameFile(this);
        }
    }

    public String getNewName()
    {
        return this.newName;
    }

    public String getOldPath()
    {
        return this.oldPath;
    }

    public String getNewPath()
    {
        return this.newPath;
    }

    public String toString()
    {
        return new StringBuffer().
                append(labels[0]).
                append(this.oldPath).
                append(labels[1]).
                append(this.newPath).
                append(labels[2]).
                append(this.newName).
                toString();
    }

    private static char[] toKeyChars(final String value)
    {
        char[] chars = value.toCharArray();
        final int length = chars.length;

        if(length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x1b);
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
                    key = 0xe;
                    break;

                case 1:
                    key = 0x5c;
                    break;

                case 2:
                    key = 0x47;
                    break;

                case 3:
                    key = 0x9;
                    break;

                default:
                    key = 0x1b;
            }

            result[i] = (char)(next ^ key);
        }

        return new String(result).intern();
    }
}
