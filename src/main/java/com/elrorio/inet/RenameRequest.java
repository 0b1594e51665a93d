/*
 * A RemoteFile2 whose copyTo renames the remote entry on the session store to the target request's
 * path and then takes that path as its own. All three constructors only forward to the parent.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.RemoteFile2;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class RenameRequest
    extends RemoteFile2
{
    private static final String typeName = decodeChars(toKeyChars(""));

    public RenameRequest(String path, BaseSession root) {
        super(path, root);
    }

    public RenameRequest(RenameRequest parent, String name, BaseSession child) {
        super(parent, name, child);
    }


    protected RenameRequest(RenameRequest parent, String name, RecordSet set, BaseSession child) {
        super(parent, name, set, child);
    }

    public void copyTo(Request2 request)
            throws ProtocolException
    {
        // The toggle is read once at entry and decides whether Event.eventToggle is flipped after
        // the rename.
        boolean flag = BaseSession.eventToggle;
        Assert.notNull(request);
        // The target must be a RemoteFile2; otherwise Assert.isTrue fails with typeName as its
        // message.
        Assert.isTrue(request instanceof RemoteFile2, typeName);
        // The store is cast to BaseSession for the rename. Because the rename runs before
        // this.path is reassigned, a thrown ProtocolException leaves the old path in place.
        String newPath = request.getPath();
        ((BaseSession)this.store).rename(this.path, newPath);
        this.path = newPath;

        if (flag) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    private static char[] toKeyChars(String text)
    {
        char[] chars = text.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 'I';
        }

        return chars;
    }

    /**
     * XORs characters in place with keys 107, 30, 115, 116 and 73 chosen by index mod 5.
     */
    private static String decodeChars(char[] chars)
    {
        int index, length;
            char aChar;
        for (length = (chars).length, index = 0; (length = length) > index; index++)
        {
            aChar = chars[index];


            switch (index % 5) {
                case 0 : {
                    aChar ^= 107;
                    break;
                }

                case 1 : {
                    aChar ^= 30;
                    break;
                }

                case 2 : {
                    aChar ^= 115;
                    break;
                }

                case 3 : {
                    aChar ^= 116;
                    break;
                }

                default : {
                    aChar ^= 73;
                    break;
                }

            }
            chars[index] = aChar;

        }

        return new String(chars).intern();
    }
}
