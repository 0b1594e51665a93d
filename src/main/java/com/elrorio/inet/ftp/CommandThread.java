/*
 * Sends one command, made of a fixed prefix followed by a path, to the source connection on its
 * own thread and then reads the source's reply. Any exception from either step is not thrown but
 * reported through the engine's failure event, together with both connections and the path.
 */
package com.elrorio.inet.ftp;

public class CommandThread extends Thread
{
    private TransferEngine engine;
    private ClientConfig source;
    private ClientConfig target;
    private String path;
    /**
     * Computed once at class load; toXorChars changes only a one-character input, and the result
     * is then passed through fromXorChars.
     */
    private static final String prefix = CommandThread.fromXorChars(CommandThread.toXorChars(""));

    public CommandThread(TransferEngine engine, ClientConfig source, ClientConfig target, String path)
    {
        this.engine = engine;
        this.source = source;
        this.target = target;
        this.path = path;
    }

    public void run()
    {
        try
        {
            source.issueCommand((new StringBuffer()).append(prefix).append(path).toString());
            // The reply is read straight after the command, so the source's reply stream stays
            // paired with this command; a failure in either call goes to the catch below.
            source.readResponse();
        }
        catch(Exception exception)
        {
            engine.fireTransferFailed(source, target, path, exception);
        }
    }
    
    private static char[] toXorChars(String s) {
    	char chars[] = s.toCharArray();
    	if(chars.length == 1)
    		chars[0] ^= 0x10;
    	return chars;
    }

    // Decodes an encoded string constant with a repeating five-character key.
    private static String fromXorChars(char chars[]){
    	for(int i = 0; i < chars.length; i++)
    		chars[i] ^= (char)((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? i % 5 != 3 ? 16 : 38 : 2 : 80 : 56);

    	return (new String(chars)).intern();
    }


}
