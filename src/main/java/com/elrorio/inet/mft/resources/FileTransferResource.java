/*
 * Wraps a connected file client as a resource that can expire, with a deadline fixed once at
 * construction from the descriptor's time to live. Callers get the client through asTransfer,
 * which first writes a separator line to the client's debug stream if one is set. close aborts any
 * transfer, logging rather than rethrowing a failure, and then closes the debug stream. The closed
 * state is not stored but read from the client's connection status, so a connection dropped by the
 * client also reports as closed.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.FileClientApi;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTransferResource implements Resource {
    /**
     * Milliseconds taken off the time to live, so a resource with a 60000 ms TTL created at time t
     * expires at t + 58000.
     */
    private final long TTL_DELTA = 2000;

    private final ResourceDescriptor descriptor;
    private final FileClientApi transfer;
    /**
     * Absolute deadline in epoch milliseconds, or null when the descriptor has no time to live, in
     * which case isExpired always returns false.
     */
    private final Long expirationTime;

    /**
     * Holds the separator line, logger name and log message, in that order, decoded once when the
     * class loads.
     */
    private static final String[] strings = {decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))};

    public FileTransferResource(ResourceDescriptor aDescriptor, FileClientApi transfer) {
        Assert.notNull(aDescriptor);
        descriptor = aDescriptor;

        Assert.notNull(transfer);
        this.transfer = transfer;

        // With a TTL of 2000 ms or less, the deadline falls at or before creation, so the resource
        // is expired as soon as the clock moves past it.
        expirationTime = null == descriptor.getTimeToLive() ? null :
                new Long(System.currentTimeMillis() + descriptor.getTimeToLive() - TTL_DELTA);
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public synchronized void close() {
        disconnectTransport();
        // The debug stream is closed only after the disconnect, so anything the client writes
        // while aborting still reaches an open stream.
        IOTools.close(transfer.getDebugStream());
    }

    public synchronized boolean isClosed() {
        return !transfer.isConnected();
    }

    public boolean isExpired() {
        // The comparison is strict, so at exactly the deadline the resource still counts as live.
        return expirationTime != null && System.currentTimeMillis() > expirationTime;
    }

    public synchronized FileClientApi asTransfer() {
        printDemarcationLine();
        return transfer;
    }
    
    protected void disconnectTransport() {
        try {
            // A failed abort is caught so that close still goes on to close the debug stream.
            transfer.abortTransfer();
        } catch (Exception ex) {
            Logger.getLogger(strings[1]).log(Level.FINE, strings[2], ex);
        }
    }
    
    protected void printDemarcationLine(){
        PrintStream logStream = transfer.getDebugStream();
        
        if(logStream != null){
            logStream.println(strings[0]);
        }        
    }

    /**
     * First step of decoding an obfuscated string constant.
     */
    private static char[] unmask(String s) {
        // Only a one-character input gets an extra XOR with a fixed value; empty or longer inputs
        // pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string constant: XOR with a rotating key.
     */
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5, so the keys repeat
        // every five characters; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
