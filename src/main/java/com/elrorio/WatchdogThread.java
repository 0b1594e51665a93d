/*
 * Companion thread for a DownloadThread that wakes up at a fixed interval while the worker is
 * alive and checks that the worker's client is still connected, reconnecting it if not. When
 * reconnecting keeps failing it reports a TransferException through the thread group's
 * uncaughtException and stops. After each check that ends connected, it passes a ValueHolder with
 * the worker's index to the worker's event sink through notifyAbort.
 */
package com.elrorio;

public class WatchdogThread
    extends InterruptibleThread {
    DownloadThread worker = null;
    public static int timeout = 60000;
    /**
     * Number of sleeps of InterruptibleThread.limit per check, fixed at construction by integer
     * division; a limit of 1000 gives 60 sleeps for the default 60000, and a limit above timeout
     * gives none.
     */
    private int intervalCount = WatchdogThread.timeout / InterruptibleThread.limit;
   
   private static final String strings[] = {
	   decode(toKeyChars("")),
	   decode(toKeyChars(""))
   };
   
    public WatchdogThread(DownloadThread worker) {
        // Joins the worker's thread group, so a failure reported below reaches the same group as
        // the worker's own.
        super(worker.getThreadGroup(), strings[0] + worker.index);
        this.worker = worker;
    }// end constructor
   
    public void run() {
        // Read once; when non-zero it cuts the sleep loop, the retry loop and the outer loop
        // short.
        int debug = InterruptibleThread.counter;
        while ((worker != null) && (worker.isAlive())) {
            try {
                checkInterrupted();
                for (int i = 0; i < intervalCount; i++) {
                    sleep(limit);
                    checkInterrupted();
                    if (debug != 0) {
                        break;
                    }
                }
                boolean isConnected = false;
                // Counts attempts from 1: with worker.retries of 3, the first two failures raise i
                // to 2 and 3, and the third failure reports the error with i equal to 3.
                int i = 1;
                while (!isConnected) {
                    try {
                        // A successful connect does not set isConnected; the loop asks the client
                        // again on its next pass.
                        isConnected = worker.client.isConnected();
                        if(!isConnected)
                        {
                            worker.client.connect();
                        }
                    } catch (Exception e) {
                        if (i < worker.retries) {
                            i += 1;
                        } else {
                            // out of retries: report the failure to the thread group and stop watching
                            TransferException transferException = new TransferException(strings[1] + i);
                            // Reporting through the group rather than throwing lets the group
                            // record the failure; the watchdog then returns for good.
                            getThreadGroup().uncaughtException(this,
                                transferException);
                            if (debug != 0) {
                                i += 1;
                            }
                            return;
                        }
                        
                        if (debug != 0) {
                            break;
                        }
                    }
                }
               
                worker.eventSink.notifyAbort(new ValueHolder(worker.index));
            } catch (Exception e) {
                if (debug != 0) {
                    break;
                }
            }
        }
    }// end run()
   
    public void interrupt() {
        super.interrupt();
    }// end interrupt()
   
    private static char[] toKeyChars(String string)
    {
         char chars[] = string.toCharArray();
         if (chars.length == 1) { chars[0] ^= 31; }
         return chars;
    }
   
    private static String decode(char chars[])
    {
        int count = chars.length;
        
        // decrypt the char[]
        for (int i = 0; i < count; i++)
        {
            switch ((i % 5))
            {
                case 0:
                    chars[i] ^= ((char)(99));
                    break;
                case 1:
                    chars[i] ^= ((char)(53));
                    break;
                case 2:
                    chars[i] ^= ((char)(114));
                    break;
                case 3:
                    chars[i] ^= ((char)(79));
                    break;
                default:
                    chars[i] ^= ((char)(31));
                    break;
            }
            
        }
        
        // return the String
        return new String(chars).intern();
    }
   
}// end WatchdogThread
