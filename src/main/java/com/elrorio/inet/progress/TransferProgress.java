package com.elrorio.inet.progress;

import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

/**
 * Immutable progress event for one transfer step, recording the host, a direction constant, the
 * position reached and the total. dispatch passes it to ProgressListener.progress, so listeners
 * get the concrete type without casting.
 */
public final class TransferProgress extends ProgressEvent {

    
    public static final int DIRECTION_READ = 0;
    
    
    public static final int DIRECTION_WRITE = 1;
    
    
    private final String host;
    
    
    private final long position;
    
    
    private final long total;
    
    
    private final int direction;
    
    
    /**
     * Prefix for the direction range-check message, built once at class load by the two static
     * helpers at the bottom of this class.
     */
    private static final String messages = decryptString(toScrambledChars(""));
    
        
    public TransferProgress(SftpClient connection, String host, int direction, long position, long total) {
        super(connection);
    	boolean enabled = ProgressEvent.enabled;
        Assert.notNull(host);
        // Direction must be DIRECTION_READ (0) or DIRECTION_WRITE (1); a value such as 2 fails
        // Assert.inRangeInclusive with the prefix followed by the bad value. Position and total
        // are not checked against each other or for sign.
        Assert.inRangeInclusive(direction, DIRECTION_READ, DIRECTION_WRITE, messages + direction);
        this.host = host;
        this.position = position;
        this.total = total;
        this.direction = direction;
        if(enabled) {
        Event.eventToggle = !Event.eventToggle;
        }
    }
    
    
    public String getHost() {
        return host;
    }
    
    
    public long getPosition() {
        return position;
    }
    
    
    public long getTotal() {
        return total;
    }
    
    
    public int getDirection() {
        return direction;
    }
    
    
    public void dispatch(ProgressListener listener) {
        listener.progress(this);    
    }

	/**
	 * A one-character input has its character XORed with a fixed constant; longer or empty input
	 * comes back as its own char array unchanged.
	 */
	private static char[] toScrambledChars(String s) {
		char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x67;
        	return chars;
}
	/**
	 * Each character is XORed in place with a key picked by its index mod 5, so index 7 uses the
	 * case 2 key and index 9 the default key, and the result is interned.
	 */
	private static String decryptString(char chars[]) {
		int i = chars.length;
        char buffer[] = chars;
        for(int j = 0; i > j; j++) {
            char c = buffer[j];
            char key  = 0;
            switch(j % 5) {
            default:
                key = 'g';
                break;

            case 0:
                key = '\035';
                break;

            case 1:
                key = '\013';
                break;

            case 2:
                key = 'Z';
                break;

            case 3:
                key = '=';
                break;
            }
            buffer[j] = (char)(c ^ key);
        }

        return (new String(buffer)).intern();
	}
    
    
}
