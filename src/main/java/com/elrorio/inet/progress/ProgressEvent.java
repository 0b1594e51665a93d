/*
 * Base for progress events: it holds the non-null connection that raised the event and leaves
 * delivery to subclasses through dispatch, which calls back the matching method on a
 * ProgressListener.
 */
package com.elrorio.inet.progress;

import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.Assert;

public abstract class ProgressEvent
{
    private final SftpClient connection;
    public static boolean enabled;
    
    
    protected ProgressEvent(SftpClient connection)
    {
        Assert.notNull(connection);

        this.connection = connection;
    }
    
    
    public SftpClient getConnection()
    {
        return connection;
    }
    

    public abstract void dispatch(ProgressListener listener);

}
