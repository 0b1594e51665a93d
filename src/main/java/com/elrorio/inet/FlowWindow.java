/*
 * Thread-safe counter of available window credit. Every method is synchronized on the instance,
 * and add wakes any threads waiting on that monitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class FlowWindow {
    
    private int count;
    private static final String lookupKey = decodeString(decodeChars(""));
    
    public FlowWindow(long initialValue) {
        Assert.greaterOrEqual(initialValue,0L,lookupKey);
        
        // Values above the int range are clamped, e.g. 3000000000 becomes 2147483647.
        count = (int)Math.min(initialValue, Integer.MAX_VALUE);
    }
    
    public synchronized int getCount() {
        return count;
    }
    
    /**
     * notifyAll lets threads blocked in wait() on this object recheck the count.
     */
    public synchronized void add(int value) {
        Assert.greaterOrEqual(value,0L,lookupKey);
        
        count += value;
        notifyAll();
    }
    
    /**
     * Only the argument's sign is checked, so the count itself can drop below zero; no waiters are
     * woken here.
     */
    public synchronized void subtract(int value) {
        Assert.greaterOrEqual(value,0L,lookupKey);
        
        count -= value;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'z';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;

        for(int length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '\u0015';
                case 1 -> '(';
                case 2 -> '\u0013';
                case 3 -> '\u001e';
                default -> 'z';
            };
        }

        return new String(chars).intern();
    }

}
