/*
 * Sends one command on a background thread through the connection handler, with a fixed prefix
 * added. The constructor only stores its arguments, and the work happens when start runs run. Any
 * exception from sending is passed to the synchronizer's fireTransferError together with both
 * handlers and the unprefixed command, so failures are reported rather than ending the thread
 * silently.
 */
package com.elrorio.inet.listing;

public class RequestThread extends Thread {

    private SiteSynchronizer errorHandler;

    private ConnectionHandler connection;

    private ConnectionHandler callback;

    private String command;

    private static final String PREFIX = decodeString(decodeChars(""));

    public RequestThread(SiteSynchronizer handler, ConnectionHandler conn, ConnectionHandler callb, String comm) {
        errorHandler = handler;
        connection = conn;
        callback = callb;
        command = comm;
    }

    public void run(){
        try{
            // The command is sent on connection, not on callback; callback is only passed along
            // when an error is reported.
            connection.sendCommand(new StringBuffer().append(PREFIX).append(command).toString());
        } catch(Exception ex){
            errorHandler.fireTransferError(connection, callback, command, ex);
        }
    }

    private static String decodeString(char[] encchars){
        char[] decchars = encchars;
        int xorval;
        for(int i = 0; decchars.length > i; i++){
            switch(i % 5)
            {
                case 0: xorval = '6'; break;

                case 1: xorval = 'C'; break;

                case 2: xorval = '\023'; break;

                case 3: xorval = '-'; break;

                default: xorval = '9';
            }
            decchars[i] = (char)(decchars[i] ^ xorval);
        }
        return (new String(decchars)).intern();
    }
    private static char[] decodeChars(String encstring){
        char[] encchars = encstring.toCharArray();
        if(encchars.length == 1)
        {
            encchars[0] = (char)(encchars[0] ^ '9');
        }
        return encchars;
    }
}
