/*
 * Records one upload made by a workflow action and hands it, through the inherited fire, to
 * UploadEventListener handlers. The six values are fixed in the constructor and not checked, so
 * nulls pass through.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A workflow action uploaded a file to an outside server, or an e-mail
 * attachment. The local path is the local directory, the name the file name.
 */
public class ExternalFileUploadEvent extends AbstractDomainEvent {

    private final String serverIP;
    private final int serverPort;
    private final String name;
    /**
     * Directory only; combined with name it gives the uploaded file's local path.
     */
    private final String localPath;
    /**
     * A long, so sizes past Integer.MAX_VALUE fit.
     */
    private final long bytes;
    private final boolean attachment;

    public ExternalFileUploadEvent(EventContext context, String serverIP, int serverPort, String name, String localPath,
              long bytes, boolean attachment) {
        super(context);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.name = name;
        this.localPath = localPath;
        this.bytes = bytes;
        this.attachment = attachment;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getBytes() {
        return bytes;
    }

    public boolean isAttachment() {
        return attachment;
    }

    /**
     * Handlers must implement UploadEventListener, not an upload counterpart of
     * ExternalFileDownloadHandler; any other type makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((UploadEventListener) handler).onUpload(this);
    }
}
