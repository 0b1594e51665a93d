/*
 * Serves directory listings over a session in batches. handle binds this handler to the session
 * under a lazily loaded class and registers three shared codecs. handleSessionEvent decodes each
 * data event into a DirectoryListingBatch and sends the next batch as file entries. It sends
 * status 1 once no batch is left and status 4 if anything fails, and every reply carries the
 * request's sequence.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

public class FileListHandler extends BaseAccountHandler implements SessionEventHandler2 {

    /**
     * Shared by all instances and registered on each session passed to handle.
     */
    private static final MessageCodec5[] handlers	= new MessageCodec5[] {

      new SessionSerializer(), new ArrayMessageCodec(), new ConnectionMessageCodec()
    };

    private static final String className = xorDecode(toXorChars(""));
    
    
    public void handle(SourceEvent event) {
        Session client = event.getSession();
        // The bound class is loaded once and cached in the static field next to loadClass.
        client.bind(cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, this);
        registerAll(client, handlers);
    }

    public void handleSessionEvent(DataEvent event) {
        final Session client	= event.getSession();

        try {
            // The raw bytes are wrapped in a ByteDataEvent and its handlers are run; the response
            // is cast, so a response of another type lands in the catch below.
            DirectoryListingBatch dirList	= (DirectoryListingBatch) new ByteDataEvent(client, event.getData()).dispatchHandlers().getResponse();

            FileInfo[] batch	= dirList.nextBatch();

            // A null batch means the listing is exhausted, so a success status is sent instead of
            // another item list.
            if (batch != null)
                sendFileList(client, event.getSequence(), batch);
            else
                sendStatusOk(client, event.getSequence());

        }
        catch (Throwable e) {
            // Catching Throwable turns every failure, errors included, into status 4 instead of
            // letting it propagate.
            sendStatusError(client, event.getSequence());
        } 
        finally {
            // This runs on every path, so the event is marked handled even after an error reply.
            event.setHandled();
        }
    }

    protected void sendFileList(Session client, long messageId, FileInfo[] fileList) {
        // Builds one FileEntry per FileInfo, keeping the input order.
        FileEntry[] entries	= new FileEntry[fileList.length];
        for (int i=0; i < entries.length; ++i) {
            entries[i]	= new FileEntry(fileList[i]);
        }

        new ItemsParameter(client, messageId, entries).send();
    }

    protected void sendStatusOk(Session client, long messageId) {
        new StatusMessage(client, messageId, 1).send();
    }

    protected void sendStatusError(Session client, long messageId) {
        new StatusMessage(client, messageId, 4).send();
    }

    static Class cachedClass;
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 64);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 120 : i % 5 == 1 ? 52 : i % 5 == 2 ? 106 : i % 5 == 3 ? 102 : 64));
        }
        return new String(chars).intern();
    }
    
}
