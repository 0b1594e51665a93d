/*
 * Copies files and whole directory trees between two FTP client connections and tells registered
 * listeners about each file transfer. transfer enters the named directory on both sides, creating
 * it on the target, copies files with transferFile, recurses into subdirectories, and then
 * restores both working directories. transferFile sends setup commands to both sides and passes an
 * address taken from the source's reply to the target. It then starts a command thread and a
 * connection thread and polls until the connection thread ends. Events go to a copy of the
 * listener list taken under the engine's lock, so listeners can be added or removed while events
 * are delivered.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.listing.FtpEntry;
import com.elrorio.inet.listing.TransferErrorEvent;
import com.elrorio.inet.listing.TransferCompletedEvent;
import com.elrorio.inet.listing.TransferListener;
import com.elrorio.inet.listing.TransferStartedEvent;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class TransferEngine
{
    /**
     * Guarded by the engine's monitor: add, remove and the copy taken by each fire method all
     * synchronize on this.
     */
    private Vector listeners;
    private static final String[] strings = {
        TransferEngine.fromXorChars(TransferEngine.toXorChars("")), TransferEngine.fromXorChars(TransferEngine.toXorChars("")), TransferEngine.fromXorChars(TransferEngine.toXorChars("")), TransferEngine.fromXorChars(TransferEngine.toXorChars("")), TransferEngine.fromXorChars(TransferEngine.toXorChars(""))
    };

    public TransferEngine()
    {
        listeners = new Vector();
    }

    public synchronized void addListener(TransferListener listener)
    {
        listeners.addElement(listener);
    }

    public synchronized void removeListener(TransferListener listener)
    {
        // Removing a listener that is not registered does nothing; a listener added twice needs
        // two removals.
        if(listeners.contains(listener))
            listeners.removeElement(listener);
    }

    /**
     * Connects only the sides that are not connected yet; if the source fails to connect, the
     * target is not tried.
     */
    private void connectBoth(ClientConfig source, ClientConfig target)
        throws FtpClientException
    {
        if(!source.isConnected())
            source.connect();
        if(!target.isConnected())
            target.connect();
    }

    public void transfer(ClientConfig source, ClientConfig target, String name)
        throws FtpClientException
    {
        connectBoth(source, target);
        // The failure is held until the finally block has restored both working directories, and
        // only then is it rethrown.
        FtpClientException failure = null;
        String sourceDir = source.getWorkingDirectory();
        String targetDir = target.getWorkingDirectory();
        source.changeDirectory(name);
        try
        {
            // Any failure here, such as an existing directory, is ignored; a real problem shows at
            // the changeDirectory that follows.
            target.createDirectory(name);
        }
        catch(Exception exception) { }
        target.changeDirectory(name);
        try
        {
            // The listing is taken after entering the directory. Each recursive call restores both
            // directories before it returns, so the loop keeps working in the same place.
            for(Enumeration entries = source.listCurrentEntries(); entries.hasMoreElements();)
            {
                FtpEntry entry = (FtpEntry)entries.nextElement();
                if(!entry.isDirectory())
                    transferFile(source, target, entry.getName());
                else
                    transfer(source, target, entry.getName());
            }
        }
        catch(FtpClientException caught)
        {
            failure = caught;
        }
        finally
        {
            source.changeDirectory(sourceDir);
            target.changeDirectory(targetDir);
        }
        if(failure != null)
            throw failure;
    }

    public void transferFile(ClientConfig source, ClientConfig target, String name)
        throws FtpClientException
    {
        connectBoth(source, target);
        boolean commandsSupported = true;
        try
        {
            // If either side rejects this command, both fall back to setPathSeparator('C'); if the
            // source accepted it before the target failed, the source has still received it.
            source.sendCommand(strings[2]);
            target.sendCommand(strings[2]);
        }
        catch(FtpClientException ftpclientexception)
        {
            commandsSupported = false;
        }
        if(commandsSupported)
            source.sendCommand(strings[4]);
        else
        {
            source.setPathSeparator('C');
            target.setPathSeparator('C');
        }
        fireTransferStarted(source, target, name);
        String reply = source.sendCommand(strings[1]);
        // The fifth token of the source's reply, minus its first character, is passed on to the target.
        StringTokenizer tokens = new StringTokenizer(reply);
        for(int i = 0; i < 4; i++)
            tokens.nextToken();

        String token = tokens.nextToken();
        // lastIndexOf of an empty string returns the token's length, so the end index is the end
        // of the token: for "xyz" the address is "yz". A reply with fewer than five tokens throws
        // NoSuchElementException from the tokenizer.
        String address = token.substring(1, token.lastIndexOf(""));
        target.sendCommand((new StringBuffer()).append(strings[3]).append(address).toString());
        (new CommandThread(this, source, target, name)).start();
        ConnectionThread transferThread = new ConnectionThread(this, source, target, name);
        transferThread.start();
        // Checks every 100 ms until the connection thread has ended, and ignores interrupts while
        // sleeping.
        do
        {
            if(!transferThread.isAlive())
                break;
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception exception) { }
        } while(true);
        // Fired once the wait ends, even if the command thread has already reported a failure.
        fireTransferFinished(source, target, name);
        // Undoes the setup chosen above: the closing command if the setup commands worked,
        // otherwise setPathSeparator('P') on both sides.
        if(commandsSupported)
            source.sendCommand(strings[0]);
        else
        {
            source.setPathSeparator('P');
            target.setPathSeparator('P');
        }
    }

    public void transferMatching(ClientConfig source, ClientConfig target, String pattern)
        throws FtpClientException
    {
        // Looks only at the source's current directory, does not descend into subdirectories, and
        // copies each matching file separately.
        for(Enumeration entries = source.listCurrentEntries(); entries.hasMoreElements();)
        {
            FtpEntry entry = (FtpEntry)entries.nextElement();
            String filename = entry.getName();
            if(!entry.isDirectory() && matchesPattern(filename, pattern))
                transferFile(source, target, filename);
        }

    }

    protected void fireTransferStarted(ClientConfig source, ClientConfig target, String name)
    {
        Vector targets = new Vector();
        TransferStartedEvent sts = new TransferStartedEvent(source, target, name);
        synchronized(this)
        {
            // The new Vector created above is replaced by this clone, which is taken under the
            // lock so that delivery runs outside it.
            targets = (Vector)listeners.clone();
        }
        for(int i = 0; i < targets.size(); i++)
            ((TransferListener)targets.elementAt(i)).transferStarted(sts);

    }

    protected void fireTransferFinished(ClientConfig source, ClientConfig target, String name)
    {
        Vector targets = new Vector();
        TransferCompletedEvent tfs = new TransferCompletedEvent(source, target, name);
        synchronized(this)
        {
            targets = (Vector)listeners.clone();
        }
        for(int i = 0; i < targets.size(); i++)
            ((TransferListener)targets.elementAt(i)).transferCompleted(tfs);

    }

    protected void fireTransferFailed(ClientConfig source, ClientConfig target, String name, Exception exception)
    {
        Vector targets = new Vector();
        TransferErrorEvent tfs = new TransferErrorEvent(source, target, name, exception);
        synchronized(this)
        {
            targets = (Vector)listeners.clone();
        }
        for(int i = 0; i < targets.size(); i++)
            ((TransferListener)targets.elementAt(i)).transferError(tfs);

    }

    private static boolean matchesPattern(String name, String pattern)
    {
        // An empty pattern matches every name. With pattern "xlog", "xlog" matches exactly,
        // "catalog" matches because it ends in "log", and "xlogs" matches because it starts with
        // the whole pattern.
        return pattern.equals("") || name.equals(pattern) || pattern.startsWith("") && name.endsWith(pattern.substring(1)) || pattern.endsWith("") && name.startsWith(pattern.substring(0, pattern.lastIndexOf("")));
    }

    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x53;
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-character key.
    private static String fromXorChars(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= (char) (i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? i % 5 == 3 ? '.' :
                    'S' : '\027' : 'Y' : '\'';
        }

        return (new String(chars)).intern();
    }


}
