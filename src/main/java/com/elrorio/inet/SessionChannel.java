package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Implementation of the session channel protocol.
 *
 */
public class SessionChannel extends AbstractSession {
    
//------------------------------------------------------------------------------
        
    /**
     * Static open method that returns a new SessionChannel bound to the specified
     * connection.
     *
     * @param localChannel the local id for the channel to open
     * @param localHandler the SSH connection handler to use
     * @return the newly opened SessionChannel instance
     *
     * @throws IOException when an I/O error occurs
     * @throws ChannelException when channel open fails
     */
    public static SessionChannel open(long localChannel, long localWindow,
        SshConnectionHandler localHandler)
        throws IOException, ChannelException
    {
        Assert.notNull(localHandler);

        // Send the open request to the connection and wait for a response
        long sequenceNum = localHandler.getSequenceNumber();
        ChannelOpenPacket pkt = new ChannelOpenPacket(channelType, sequenceNum,
            localChannel, localWindow, new byte[0]);
        ChannelOpenConfirmation cc = localHandler.sendRequest(pkt);

        // Create the open info and return a new session channel instance
        ChannelOpenInfo info = new ChannelOpenInfo(channelType,  sequenceNum,
            localChannel, localWindow, cc.getSenderChannel(),
            cc.getInitialWindowSize(), cc.getMaxPacketSize());
        return new SessionChannel(info, localHandler);
    }
    
    
//------------------------------------------------------------------------------
        
    /**
     * Define the type of channel for the open request...
     */
    public static final String channelType;

    private static final String[] strings;


//------------------------------------------------------------------------------
    
    /**
     * Private constructor. Must use static open method to get instance 
     * reference.
     */
    private SessionChannel(ChannelOpenInfo channelInfo, SshConnectionHandler handler) {
        super(channelInfo, handler);
    }
    
    
//------------------------------------------------------------------------------
    
    /**
     * Sends a channel request made of a name, the given data and a byte array.
     * @param name the name written at the start of the request data.
     * @throws ChannelException when an error occurs trying to send this
     *         request.
     */
    public void sendRequest(String name, IpRuleTableModel in, byte[] out)
        throws ChannelException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Write the request name
            byte[] nameBytes = name.getBytes(strings[4]);
            ByteBlock.writePrefixedBytes(nameBytes, bos);
            in.writeTo(bos);
            // Write the request data
            ByteBlock.writePrefixedBytes(out, bos);
            // Send the channel request and wait for result
            ChannelRequest req = new ChannelRequest(getWindowSize(),
                strings[9], false, bos.toByteArray());
            sendAndWait(req);
        }
        catch (IOException ioe) {
            throw new ChannelException(ioe);
        }
    }

    public void getOutputStream2() {
        throw new UnsupportedOperationException();
    }

    public java.io.InputStream getInputStream2() {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends a channel request carrying a name and a value.
     * @param name The name to send.
     * @param value The value to send.
     * @throws IOException when an I/O error occurs during the send
     * @throws ChannelException when there is an error with the channel that
     *         prevents this call from completing.
     */
    public synchronized void setEnv(String name, String value)
        throws IOException, ChannelException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Write the variable pair
        ByteBlock.writePrefixedBytes(name.getBytes(strings[3]), bos);
        ByteBlock.writePrefixedBytes(value.getBytes(strings[3]), bos);
        // Send the channel request and wait for result
        ChannelRequest req = new ChannelRequest(getWindowSize(),
            strings[2], false, bos.toByteArray());
        sendAndWait(req);
    }
    
    
//------------------------------------------------------------------------------

    /**
     * Sends a channel request without data.
     * @throws IOException when an I/O error occurs during the send
     * @throws ChannelException when there is an error with the channel that
     *         prevents this call from completing.
     */
    public synchronized void sendEof() throws IOException, ChannelException {
        // Send the channel request and wait for response
        ChannelRequest req = new ChannelRequest(getWindowSize(),
            strings[0], false);
        sendAndWait(req);
    }

    
//------------------------------------------------------------------------------

    /**
     * Sends a channel request carrying the given command string.
     * @param command The string command to send.
     * @throws IOException when an I/O error occurs during the send
     * @throws ChannelException when there is an error with the channel that
     *         prevents this call from completing.
     */
    public synchronized void execute(String command)
        throws IOException, ChannelException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] commandBytes = command.getBytes(strings[4]);
        ByteBlock.writePrefixedBytes(commandBytes, bos);
        // Send the channel request and wait for result
        ChannelRequest req = new ChannelRequest(getWindowSize(),
            strings[7], false, bos.toByteArray());
        sendAndWait(req);
    }


//------------------------------------------------------------------------------

    /**
     * Sends a channel request carrying the given name.
     * @param name the name to send.
     * @throws IOException when an I/O error occurs during the send
     * @throws ChannelException when there is an error with the channel that
     *         prevents this call from completing.
     */
    public synchronized void requestSubsystem(String name)
        throws IOException, ChannelException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(strings[4]);
        ByteBlock.writePrefixedBytes(nameBytes, bos);
        // Send the channel request and wait for result
        ChannelRequest req = new ChannelRequest(getWindowSize(),
            strings[5], false, bos.toByteArray());
        sendAndWait(req);
    }
    
    
//------------------------------------------------------------------------------

    /**
     * Sends a channel request carrying the specified data. 
     * @param data the data written into the request.
     * @throws IOException when an I/O error occurs during the send
     * @throws ChannelException when there is an error with the channel that
     *         prevents this call from completing.
     */
    public synchronized void sendRequestData(IpRuleTableModel data)
        throws IOException, ChannelException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        data.writeTo(bos);
        ChannelRequest req = new ChannelRequest(
            getWindowSize(), strings[1], false,
            bos.toByteArray());
        sendAndWait(req);
    }

    
//------------------------------------------------------------------------------

    /**
     * Sends a channel request without data. The argument is not used.
     * @throws IOException when an I/O error occurs during the send
     * @throws ChannelException when there is an error with the channel that
     *         prevents this call from completing.
     */
    public synchronized void requestPty(boolean in)
        throws IOException, ChannelException
    {
        ChannelRequest req = new ChannelRequest(
            getWindowSize(), strings[6], false);
        sendAndWait(req);
    }


//------------------------------------------------------------------------------

    /**
     * Sends a channel request carrying the given non-null string.
     */
    public synchronized void setCommand(String in)
        throws IOException, ChannelException
    {
        Assert.notNull(in);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte [] bs = in.getBytes(strings[4]);
        ByteBlock.writePrefixedBytes(bs, bos);
        ChannelRequest req = new ChannelRequest(
            getWindowSize(), strings[8], false, bos.toByteArray());
        sendAndWait(req);
    }
    
    
//------------------------------------------------------------------------------

    static {
        // Initialize the string constants
        String[] decoded = new String[10];
        channelType = decodeString(decodeChars(""));
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        decoded[5] = decodeString(decodeChars(""));
        decoded[6] = decodeString(decodeChars(""));
        decoded[7] = decodeString(decodeChars(""));
        decoded[8] = decodeString(decodeChars(""));
        decoded[9] = decodeString(decodeChars(""));
        strings = decoded;
    }
    
//------------------------------------------------------------------------------
    // Decoding of the obfuscated string constants
    private static char[] decodeChars(final String encodedString) {
        char[] encodedBytes = encodedString.toCharArray();
        if (encodedBytes.length == 1) {
            encodedBytes[0] ^= (char) 0x20;
        }
        return encodedBytes;
    }

    private static String decodeString(char[] encodedString) {
        char[] encodedChars = encodedString;
        for (int i = 0, l = encodedChars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                encodedChars[i] ^= (char) 0x3c;
                break;
            case 1:
                encodedChars[i] ^= (char) 0x5f;
                break;
            case 2:
                encodedChars[i] ^= (char) 0x9;
                break;
            case 3:
                encodedChars[i] ^= (char) 0x1a;
                break;
            default:
                encodedChars[i] ^= (char) 0x20;
            }
        }
        return new String(encodedChars).intern();
    }
}
