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
    private Vector listeners = new Vector();
    private static final RegexFactory regexFactory = new Perl5RegexFactory();
    private static final String[] strings = {
            unmaskString(unmaskChars("")),
            unmaskString(unmaskChars(""))};

    public SiteSynchronizer() {
    }

    public void addListener(TransferListener listener) {
        Vector vector = (Vector) listeners.clone();
        vector.addElement(listener);

        synchronized (this) {
            listeners = vector;
        }
    }

    public void removeListener(TransferListener listener) {
        if (!listeners.contains(listener)) {
            return;
        }

        Vector vector = (Vector) listeners.clone();
        vector.removeElement(listener);

        synchronized (this) {
            listeners = vector;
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

        FtpClientException exception = null;
        String current = source.getWorkingDirectory();
        String dest = destination.getWorkingDirectory();
        source.changeDirectory(sourcePath);

        try {
            destination.removeDirectory(sourcePath);
        } catch (Exception ignore) {
        }

        destination.changeDirectory(sourcePath);

        try {
            Enumeration enumeration = source.listCurrentDirectory();

            while (enumeration.hasMoreElements()) {
                FtpEntry entry = (FtpEntry) enumeration.nextElement();
                if (!entry.isDirectory()) {
                    transferFile(source, destination, entry.getName());
                } else {
                    synchronize(source, destination, entry.getName());
                }
            }
        } catch (FtpClientException e) {
            exception = e;
        } finally {
            source.changeDirectory(current);
            destination.changeDirectory(dest);
        }

        if (exception != null) {
            throw exception;
        }
    }

    public void transferFile(ConnectionHandler source,ConnectionHandler destination,String filename) throws FtpClientException {
        ensureConnected(source, destination);
        fireTransferStarted(source, destination, filename);

        String response = source.executeCommand(strings[1]);
        StringTokenizer tokenizer = new StringTokenizer(response);
        String path = "";

        for (int cnt = 0; cnt < 4; cnt++) {
            tokenizer.nextToken();
        }

        path = tokenizer.nextToken();
        path = path.substring(1, path.lastIndexOf(""));
        destination.executeCommand(new StringBuffer().append(strings[0]).append(path).toString());
        (new RequestThread(this, source, destination, filename)).start();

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

    public void transferMatching(ConnectionHandler source, ConnectionHandler destination, String s) throws FtpClientException {
        Regex regex = compileRegex(s);
        Enumeration enumeration = source.listCurrentDirectory();

        while (enumeration.hasMoreElements()) {
            FtpEntry entry = (FtpEntry) enumeration.nextElement();
            String s1 = entry.getName();

            if (!entry.isDirectory() && regex.matches(s1)) {
                transferFile(source, destination, s1);
            }
        }
    }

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
