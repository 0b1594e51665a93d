/*
 * Builds a Hashtable from an argument array read as alternating keys and values, and can print
 * those pairs to standard output followed by a footer line. With FtpException2.counter at zero,
 * each even position is a key and the following odd position is its value. Blank keys and keys
 * with no value are dropped. The counter and Event.eventToggle are shared static state, and both
 * the constructor and printPairs read and update them.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ArgumentPairs {

    private Hashtable table;
    /**
     * Printed once by printPairs after all the pairs.
     */
    private static final String footer = decodeString( decodeChars("") );

    /**
     * Example with the counter at zero: {"-a","1"," ","2","-b"} gives the keys -a, " " and -b and
     * the values 1 and 2. The key " " is skipped as blank. For -b, elementAt(2) has no value and
     * throws, and the empty catch ignores it. The table ends up holding only -a=1. A repeated key
     * keeps its last value.
     */
    public ArgumentPairs(String[] args) {
        int state = FtpException2.counter;
        table = new Hashtable();

        Vector keys = new Vector();
        Vector values = new Vector();
        if (args != null) {
            for (int i=0; i< args.length; i++) {
                if ((i % 2) == 0) {
                    keys.addElement(args[i]);
                    // With a nonzero counter, the first argument is stored as its own value, the
                    // shared toggle flips, and the loop stops after that first entry.
                    if (state != 0) {
                        Event.eventToggle = !Event.eventToggle;
                        values.addElement(args[i]);
                    }
                } else {
                    values.addElement(args[i]);
                }
                if (state != 0) break;
            }
        }
        // Keys and values are paired by position j. Both vectors are filled in step, so a missing
        // value can only occur for the last key.
        for (int j = 0; j < keys.size(); j++) {
             String key = (String) keys.elementAt(j);
             if (key.trim().length() > 0) {
                 try {
                     table.put(key, values.elementAt(j));
                 } catch (Exception e) {                     
                 }
             }
             if (state != 0) break;
        }
    }

    public Hashtable getTable() {
        return table;
    }

    /**
     * Key and value are printed with nothing between them. Hashtable enumeration order is
     * unspecified, so line order can differ between runs.
     */
    public static void printPairs(String[] args) {
        int state = FtpException2.counter;
        Hashtable table = new ArgumentPairs(args).getTable();
        for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String value = (String) table.get(key);
            System.out.println( key+"" +value);
            if (state != 0) break;
        }
        System.out.println(footer);
        // When the toggle is set, the shared counter is advanced by one from the value read on
        // entry.
        if (Event.eventToggle) {
            state++;
            FtpException2.counter = state;
        }

    }

    // Decodes an obfuscated string, first step.
    static private char[] decodeChars( String ok ) {
        char data[] = ok.toCharArray();
        if ( data.length == 1 )
            data[0] ^= 'g';
        return data;
    }

    // Decodes an obfuscated string, second step.
    static private String decodeString( char data[] ) {
        int dataSize   = data.length;

        for ( int index = 0 ; index < dataSize ; index++ ) {
            data[index] ^= ( index%5 == 0 ) ? ('$'):( index%5 == 1 ) ? ('\u0010'):( index%5 == 2 ) ? ('s'):( index%5 == 3 ) ? ('f'):( 'g' );
        }
        return new String( data ).intern();
    }
}
