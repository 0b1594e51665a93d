/*
 * Remote file entry that adds symbolic-link support to RenameRequest. It reports whether its kind
 * is a symbolic link, and it opens a link's target by resolving its path through the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.localfs.FileType;

/**
 * A remote file of a version 3 session: adds symbolic links.
 */
public class PathEntry2 extends RenameRequest
{
    public static int counter;

    public PathEntry2(String path, NamedRequestClient session)
    {
        super(path, session);
    }

    public PathEntry2(PathEntry2 parent, String name, NamedRequestClient session)
    {
        super(parent, name, session);
    }

    protected PathEntry2(PathEntry2 parent, String name, RecordSet attributes, NamedRequestClient session)
    {
        super(parent, name, attributes, session);
    }

    public boolean isSymbolicLink() throws ProtocolException
    {
        return getKind() == FileType.SYMLINK;
    }

    /**
     * Returns the file a symbolic link points to.
     */
    public Request2 getTarget() throws ProtocolException
    {
        // The store is cast to NamedRequestClient to resolve this entry's path to the target's
        // name. That name is then opened through the same store.
        return store.openFile(((NamedRequestClient) store).resolveName(path));
    }
}
