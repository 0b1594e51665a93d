package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HelloCodec controls encapsulation/extraction of InfoEvent messages from
 * wire protocol
 * @see InfoEvent
 */
public final class HelloCodec implements Codec2 {

    private static final String[] strings = {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

   
    /**
     * Returns the type name of corresponding InfoEvent message.
     *
     * @return the type name of corresponding InfoEvent message.
     */
    public String getCommandName() {
        return strings[1];
    }
    
    /**
     * Returns the class of corresponding message that is processed by this codec.
     *
     * @return the class of corresponding message that is processed by this codec.
     */
    public Class getCommandClass() {
        return InfoEvent.cachedClass == null ? (InfoEvent.cachedClass =
                InfoEvent.loadClass(strings[4])) : InfoEvent.cachedClass;
    }

    /**
     * Returns the name of the command that is processed by this codec.
     *
     * @return the name of the command that is processed by this codec.
     */
    public String getDescription() {
        return strings[0];
    }

    /**
     * Checks whether this codec handles request messages.
     *
     * @return if the codec handles request messages.
     */
    public boolean isListed() {
        return false;
    }

    /**
     * Writes to underlying output stream a given command.
     *
     * @param command the command to write
     * @param outputStream output stream onto which the command should be written
     *
     * @exception IOException if a IO problem occurs during writing the underlying command
     */
    public void writeCommand(Command command, OutputStream outputStream)
            throws IOException {
        Assert.areEqual(command.getClass(), getCommandClass(), strings[3]);
        MessageIO.writeToken(getCommandName(), strings[2], false, false, outputStream);
    }

    /**
     * Reads from input stream a command of type <code>getCommandClass()</code>.
     * If another action but the one processed by this codec arrives codec must
     * do nothing at all. It is assumed that underlying codec already marked position in stream
     * that is equal to point in stream from where this codec need to start reading.
     *
     * @param session the session owner of the data event
     * @param inputStream
     *            input stream from which command is read
     * @return command that is read or <code>null</code> if wrong action arrives from stream.
     * @exception IOException if a IO problem occurs during creating the underlying command
     */
    public Command readCommand(Session session, InputStream inputStream)
            throws IOException{
       String action = MessageIO.readToken(inputStream, false, strings[2]);
       if (!action.equalsIgnoreCase(getCommandName())) {
            return null;
        }

        return new InfoEvent(session);
    }

    /**
     * Depending on option used to obfuscate the code prepares encoded characters
     * @param strValue the encoded characters form
     * @return the prepared characters array
     */
    private static char[] prepareChars(String strValue) {
        char[] chars = strValue.toCharArray();
        if (chars.length == 1) {
            chars [0] = (char)((int)chars[0] ^  108);
        }
        return chars;
    }
    
    /**
     * Decodes encoded characters array with XOR obfuscation logic
     * @param chars the encoded characters array
     * @return the decoded internalized string
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for(int i = 0; i < length; i++) {
            switch(i%5) {
    case 0: chars[i] = (char)((int)chars[i] ^  10);
        break;
    case 1: chars[i] = (char)((int)chars[i] ^  112);
        break;
    case 2: chars[i] = (char)((int)chars[i] ^  22);
        break;
    case 3: chars[i] = (char)((int)chars[i] ^  105);
        break;
    default: chars[i] = (char)((int)chars[i] ^  108);
        break;
            }
        }
        return new String(chars).intern();
    }
    
}
