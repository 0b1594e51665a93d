/*
 * Copies files between two connection handlers: one named file, every non-directory entry whose
 * name matches a regex, or a whole directory tree walked recursively. Each file transfer sends a
 * command to the source, derives a path from its reply and passes it to the destination. It then
 * runs a request thread and a response thread, and blocks until the response thread ends.
 * Registered TransferListeners hear when each file starts and completes, and the listener list is
 * replaced rather than edited in place.
 */
package com.elrorio.inet.listing;

import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SiteSynchronizer {
    /**
     * Copy-on-write list: add and remove clone it, edit the clone and swap the reference under the
     * instance lock, so a Vector already in use is never modified.
     */
    private Vector listeners = new Vector();
    private static final RegexFactory regexFactory = new Perl5RegexFactory();
    private static final String[] strings = {
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars(""))};

    public SiteSynchronizer() {
    }

    public void addListener(TransferListener listener) {
        Vector updated = (Vector) listeners.clone();
        updated.addElement(listener);

        synchronized (this) {
            listeners = updated;
        }
    }

    /**
     * Unknown listeners return early without copying. removeElement drops only the first
     * occurrence, so a listener added twice still receives events after one removal.
     */
    public void removeListener(TransferListener listener) {
        if (!listeners.contains(listener)) {
            return;
        }

        Vector updated = (Vector) listeners.clone();
        updated.removeElement(listener);

        synchronized (this) {
            listeners = updated;
        }
    }

    private void ensureConnected(ConnectionHandler source, ConnectionHandler destination)
            throws FtpClientException {
        if (!source.isLoggedIn()) {
            source.clearBuffers();
        }
        if (!destination.isLoggedIn()) {
            destination.clearBuffers();
        }
    }

    public void synchronize(ConnectionHandler source, ConnectionHandler destination,String sourcePath) throws FtpClientException {
        ensureConnected(source, destination);

        FtpClientException failure = null;
        // Both working directories are saved first so the finally block can return each handler to
        // where it started, even when the walk fails.
        String current = source.getWorkingDirectory();
        String dest = destination.getWorkingDirectory();
        source.changeDirectory(sourcePath);

        try {
            destination.removeDirectory(sourcePath);
        } catch (Exception ignore) {
        }

        destination.changeDirectory(sourcePath);

        try {
            Enumeration entries = source.listCurrentDirectory();

            while (entries.hasMoreElements()) {
                FtpEntry entry = (FtpEntry) entries.nextElement();
                if (!entry.isDirectory()) {
                    transferFile(source, destination, entry.getName());
                } else {
                    // Directory names are relative, so the recursive call enters the child of the
                    // directory both handlers are in now, and its own finally restores this level
                    // on return.
                    synchronize(source, destination, entry.getName());
                }
            }
        } catch (FtpClientException e) {
            // The first FtpClientException stops the walk; it is held until both directories are
            // restored and then rethrown. Other exception types pass through after the finally
            // block.
            failure = e;
        } finally {
            source.changeDirectory(current);
            destination.changeDirectory(dest);
        }

        if (failure != null) {
            throw failure;
        }
    }

    public void transferFile(ConnectionHandler source,ConnectionHandler destination,String filename) throws FtpClientException {
        ensureConnected(source, destination);
        fireTransferStarted(source, destination, filename);

        String response = source.executeCommand(strings[1]);
        // The reply is split on whitespace and the fifth token is kept; fewer than five tokens
        // makes nextToken throw NoSuchElementException.
        StringTokenizer tokenizer = new StringTokenizer(response);
        String path = "";

        for (int cnt = 0; cnt < 4; cnt++) {
            tokenizer.nextToken();
        }

        path = tokenizer.nextToken();
        // lastIndexOf of the empty string is the token's length, so this only drops the first
        // character: a token of length 8 yields its last 7 characters.
        path = path.substring(1, path.lastIndexOf(""));
        destination.executeCommand(new StringBuffer().append(strings[0]).append(path).toString());
        (new RequestThread(this, source, destination, filename)).start();

        // Request and response threads run side by side; only the response thread is awaited,
        // polled every 100 ms with interrupts ignored, before completion is reported.
        Thread thread = new ResponseThread(this, source, destination, filename);
        thread.start();

        while (thread.isAlive()) {
            try {
                Thread.sleep(100L);
            } catch (Exception ignore) {
            }
        }

        fireTransferCompleted(source, destination, filename);
    }

    /**
     * Only entries of the source's current directory are checked; directories are skipped and not
     * descended into, and each match goes through transferFile in listing order.
     */
    public void transferMatching(ConnectionHandler source, ConnectionHandler destination, String pattern) throws FtpClientException {
        Regex regex = compileRegex(pattern);
        Enumeration entries = source.listCurrentDirectory();

        while (entries.hasMoreElements()) {
            FtpEntry entry = (FtpEntry) entries.nextElement();
            String name = entry.getName();

            if (!entry.isDirectory() && regex.matches(name)) {
                transferFile(source, destination, name);
            }
        }
    }

    /**
     * Listeners run on the caller's thread in registration order; an exception from one keeps the
     * rest from hearing the event.
     */
    protected void fireTransferStarted(ConnectionHandler source, ConnectionHandler destination, String filename) {
        TransferStartedEvent transferEvent = new TransferStartedEvent(source, destination, filename);

        for (int i = 0; i < listeners.size(); i++) {
            ((TransferListener) listeners.elementAt(i)).transferStarted(transferEvent);
        }
    }

    protected void fireTransferCompleted(ConnectionHandler source,ConnectionHandler destination,String filename) {
        TransferCompletedEvent transferEvent = new TransferCompletedEvent(source, destination, filename);

        for (int i = 0; i < listeners.size(); i++) {
            ((TransferListener) listeners.elementAt(i)).transferCompleted(transferEvent);
        }
    }

    protected void fireTransferError(ConnectionHandler source,ConnectionHandler destination,String filename, Exception error) {
        TransferErrorEvent errorEvent = new TransferErrorEvent(source, destination, filename, error);

        for (int i = 0; i < listeners.size(); i++) {
            ((TransferListener) listeners.elementAt(i)).transferError(errorEvent);
        }
    }

    private Regex compileRegex(String regex) throws FtpClientException {
        try {
            // Strings failing StringTools.isValidString fall back to a PositiveRegex; errors from
            // the factory are wrapped in FtpClientException.
            return StringTools.isValidString(regex) ? regexFactory.create(regex) : new PositiveRegex();
        } catch (Exception e) {
            throw new FtpClientException(e);
        }
    }

    private static char[] unmaskChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 12);
        }
        return cs;
    }

    private static String unmaskString(char[] cs) {
        // XORs each char with a key chosen by its index modulo 5 (68, 14, 32, 102, 12) and interns
        // the result.
        for (int i = 0, len = cs.length; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 68;
                    break;
                case 1:
                    k = 14;
                    break;
                case 2:
                    k = 32;
                    break;
                case 3:
                    k = 102;
                    break;
                default:
                    k = 12;
                    break;
            }
            cs[i] = (char) (cs[i] ^ k);
        }
        return new String(cs).intern();
    }
}
