/*
 * A codec for a command that has no arguments. writeCommand checks the command's class and writes
 * only the codec's command name as a token. readCommand reads one token and builds a StatusCommand
 * for the session when it matches that name ignoring case. The handled class is loaded by name on
 * first use and cached in a static field on StatusCommand, shared with any other code that uses
 * the field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec that reads and writes {@link StatusCommand} instances.
 */
public final class DomainSession implements Codec2 {

    public DomainSession() {
    }

    public String getCommandName() {
        return labels[4];
    }

    // loads the handled command class on first use
    public Class getCommandClass() {
        // The cache is filled once; later calls return the stored class without loading again.
        if ( StatusCommand.cachedClass == null ) {
            StatusCommand.cachedClass = StatusCommand.loadClass( labels[0] );
        }
        return StatusCommand.cachedClass;
    }

    public String getDescription() {
        return labels[3];
    }

    public boolean isListed() {
        return true;
    }

    public void writeCommand( Command cmd, OutputStream out ) throws IOException {
        // cmd must not be null, since getClass is called on it before the check.
        Assert.areEqual( cmd.getClass(), getCommandClass(), labels[1] );
        // The same labels[2] is passed to readToken, so writing and reading treat the token alike.
        MessageIO.writeToken( getCommandName(), labels[2], false, false, out );
    }

    public Command readCommand(Session connection, InputStream in ) throws IOException {
        String name = MessageIO.readToken( in, false, labels[2] );
        // A name that does not match returns null rather than throwing, so callers must check for
        // null.
        if ( !name.equalsIgnoreCase( getCommandName() ) ) return null;

        return new StatusCommand( connection );
    }

    private static final String[] labels = {

        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    private static char[] toXorChars( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key by position mod 5, e.g. position 4 uses key 26.
     */
    private static String decodeString( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 33;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

}  // end DomainSession
