/*
 * A Thread subclass whose interrupt call also raises its own flag, so code running in the thread
 * can call checkInterrupted at chosen points and abort with a TransferException. That exception
 * carries a fixed message built once at class load by toKeyChars and decode.
 */
package com.elrorio;

public class InterruptibleThread extends Thread
{
    public InterruptibleThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    /**
     * Throws only after interrupt has been called on this thread; nothing here clears the flag, so
     * every later check throws too.
     */
    protected void checkInterrupted() throws  TransferException
    {
        if(interruptRequested)
        {
            throw new TransferException(message);
        }
    }

    public void interrupt()
    {
        // The flag is set before delegating, and unlike the thread's own interrupt status it is
        // not cleared when an InterruptedException is caught.
        interruptRequested = true;
        super.interrupt();
    }

    protected boolean interruptRequested = false;

    public static int limit = 100;


    public static int counter = 0;


    private static final String message = decode(toKeyChars(""));

    private static char[] toKeyChars(String string)
    {
        char[] source = string.toCharArray();
        if(source.length == 1)
        {
            source[0] = (char)(source[0] ^ 0x1e);
        }
        return source;
    }

    private static String decode(char[] source)
    {
        for(int i=0, n=source.length; i<n; ++i)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 30;
                    break;
            }
            source[i] = (char)(source[i] ^ key);
        }
        String result = new String(source);
        return result.intern();
    }
}
