/*
 * Holds the details of one finished download: the local path, the remote path, the offset and the
 * length. dispatch passes the event to a listener's download method. toString joins four static
 * labels with those fields. The labels are built once, when the class loads, by running each
 * string through toKeyChars and then decode.
 */
package com.elrorio.inet.listing;

/**
 *
 * An <code>DownloadEvent</code> is fired when file was downloaded from host.
 * <P>
 *
 * <B>Sample</B>
 * <P>
 *
 * <PRE>
 * class DownloadHandler implements FtpListener
 * {
 *     public void connected(ConnectedEvent e)
 *     {
 *     }
 *
 *     public void disconnected(DisconnectedEvent e)
 *     {
 *     }
 *
 *     public void download(DownloadEvent e)
 *     {
 *          System.out.println(&quot;Downloading &quot; + e.getRemotePath() +
 *                             &quot; to &quot; + e.getLocalPath() + &quot;,file size is &quot; +
 *                             e.getLength());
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
public class DownloadEvent extends FtpEvent
{
    private String localPath;
    private String remotePath;
    private long offset;
    private long length;

    /**
     * toString reads these labels in the order 1, 3, 0, 2, not in the order they are declared, so
     * reordering this array changes the text it produces.
     */
    private static final String[] labels =
    {
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars(""))
    };

    public DownloadEvent(final Object source,
                            final String localPath,
                            final String remotePath,
                            final long offset, final long length)
    {
        super(source);
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.offset = offset;
        this.length = length;
    }

    public String getRemotePath()
    {
        return this.remotePath;
    }

    public String getLocalPath()
    {
        return this.localPath;
    }

    public long getOffset()
    {
        return this.offset;
    }

    public long getLength()
    {
        return this.length;
    }

    public void dispatch(final FtpListener listener)
    {
        // A null listener is skipped quietly instead of throwing, so fireEvent can pass every
        // stored element without checking it first.
        if (listener != null)
        {
            listener.download(this);
        }
    }

    public String toString()
    {
        // The output order is labels[1], localPath, labels[3], offset, labels[0], length,
        // labels[2], remotePath; StringBuffer appends a null path as the text "null".
        return new StringBuffer().
                append(labels[1]).
                append(this.localPath).
                append(labels[3]).
                append(this.offset).
                append(labels[0]).
                append(this.length).
                append(labels[2]).
                append(this.remotePath).
                toString();
    }

    private static char[] toKeyChars(final String value)
    {
        char[] chars = value.toCharArray();
        final int length = chars.length;

        // Only a one-character input is XORed here. Empty or longer inputs come back unchanged in
        // the new array made by toCharArray.
        if(length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x6f);
        }

        return chars;
    }

    private static String decode(final char[] chars)
    {
        char[] result;

        // result is the same array as chars, so decoding overwrites the caller's array. The key
        // repeats every five positions: for example, index 7 gives 7 % 5 = 2, so the key is 0x17.
        for(int i = 0, n = (result = chars).length; i < n; i++)
        {
            char next = result[i];
            int key;

            switch(i % 5)
            {
                case 0:
                    key = 0x7e;
                    break;

                case 1:
                    key = 0x1c;
                    break;

                case 2:
                    key = 0x17;
                    break;

                case 3:
                    key = 0x1f;
                    break;

                default:
                    key = 0x6f;
            }

            result[i] = (char)(next ^ key);
        }

        // intern returns the shared copy of the string, so equal labels decoded in other places
        // are the same instance.
        return new String(result).intern();
    }
}
