/*
 * Tracks how many bytes the peer may still send on a session. consume subtracts the bytes
 * received, and once the remainder drops to the threshold or below, refill sends a window-adjust
 * message asking for enough to restore the full window. Both public methods lock the instance, and
 * refill runs only from inside consume.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

public class ReceiveWindow {
    /**
     * Example: if 30000 bytes remain after consume, 30000 is at or below 32368, so 99472 is
     * requested and available resets to 129472.
     */
    private static final int WINDOW_SIZE = 129472;
    private static final int REFILL_THRESHOLD = 32368;

    private final AbstractSession connection;
    private int available;
    
 	private static final String message = xorDecode(toXorChars(""));

    public ReceiveWindow(AbstractSession connection, long windowSize) {
        Assert.notNull(connection);
        this.connection = connection;

        Assert.greaterOrEqual(windowSize, 0L, message);
        // The initial size is cast to int and may differ from WINDOW_SIZE until the first refill.
        available = (int) windowSize;
    }

    public synchronized int getAvailable() {
        return available;
    }

    public synchronized void consume(int bytes) {
        Assert.greaterOrEqual(bytes, 0L, message);
        available -= bytes;
        refill();
    }

    private void refill() {
        if (available > REFILL_THRESHOLD) {
            return;
        }
        int toRequest = WINDOW_SIZE - available;
        try {

            WindowAdjustMessage message =
                    new WindowAdjustMessage(connection.getWindowSize(), toRequest);
            connection.writeMessage(message);

            // available is reset only after the write succeeds; after an IOException it stays low,
            // so the next consume tries again.
            available = WINDOW_SIZE;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static char [] toXorChars(String s){
  	   char [] c = s.toCharArray();
  	   if(c.length == 1)
  		   c[0] ^= 80;
  	   return c;
     } 
     
    private static String xorDecode(char [] c){ 
     	   for(int i = 0,n = c.length; i < n; i++){ 
     		   c[i] ^= (i % 5 ==0 ? 95 : (i%5 == 1 ? 100 : ( i%5 == 2 ? 91 : ( i%5 == 3 ? 127 : 80))));
     	   } 
     	   return new String(c).intern();      
     }
     
     
}
