/*
 * Adds version 4 attribute access to a remote path entry. Every getter first loads the entry's
 * attributes through getFlags, and every setter changes the loaded flags and then calls saveInfo.
 * createDirectory sends the store only a directory type and then calls init, and openStream wraps
 * this entry in an EncryptedMessage stream.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.filesystem.ChannelDescriptor;
import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.filesystem.FileStream;
import com.elrorio.inet.localfs.FileType;
import com.elrorio.util.Assert;

/**
 * A remote file of a version 4 session: file type, owner and group names, creation time and
 * access control lists come with its attributes.
 */
public class FileRequest extends PathEntry2
{
    public FileRequest(String path, RequestFactory session)
    {
        super(path, session);
    }

    public FileRequest(FileRequest parent, String name, RequestFactory session)
    {
        super(parent, name, session);
    }

    protected FileRequest(FileRequest parent, String name, ConfigFlags attributes, RequestFactory session)
    {
        super(parent, name, attributes, session);
    }

    /**
     * Calls ensureLoaded before reading the inherited attributes field; the cast throws
     * ClassCastException if those attributes are not ConfigFlags.
     */
    protected ConfigFlags getFlags() throws ProtocolException
    {
        ensureLoaded();
        return (ConfigFlags) attributes;
    }

    public FileType getKind() throws ProtocolException
    {
        return getFlags().getHeader();
    }

    public String getOwnerId() throws ProtocolException
    {
        return getFlags().getUser();
    }

    public void setOwnerId(String id) throws ProtocolException
    {
        // The id is checked before getFlags runs, so a null id fails before any attributes are
        // loaded.
        Assert.notNull(id);
        getFlags().setUser(id);
        saveInfo();
    }

    public String getGroupId() throws ProtocolException
    {
        return getFlags().getPassword();
    }

    public void setGroupId(String id) throws ProtocolException
    {
        Assert.notNull(id);
        getFlags().setPassword(id);
        saveInfo();
    }

    public long getCreationTime() throws ProtocolException
    {
        return getFlags().getEncryptedValue();
    }

    public ChannelDescriptor[] getAttributes() throws ProtocolException
    {
        return getFlags().getBlocks();
    }

    public void setAttributes(ChannelDescriptor[] acl) throws ProtocolException
    {
        getFlags().setBlocks(acl);
        saveInfo();
    }

    /**
     * Does nothing if the entry already exists. Otherwise it sends a ConfigFlags with only the
     * DIRECTORY type set for this path, then calls init.
     */
    public void createDirectory() throws ProtocolException
    {
        if (exists())
        {
            return;
        }
        ConfigFlags flags = new ConfigFlags();
        flags.setHeader(FileType.DIRECTORY);
        store.setAttributes(path, flags);
        init();
    }

    public FileStream openStream(FileAttributes attrs, ConnectionOptions options) throws ProtocolException
    {
        Assert.notNull(attrs);
        Assert.notNull(options);
        return new EncryptedMessage(this, attrs, options);
    }
}
