/*
 * Models a message that carries a user name and a password as byte arrays. The String constructor
 * encodes both values with StringTools, and getUser and getPassword decode them again, all four
 * calls passing the same table entry strings[4]. getParametersString builds a readable text from
 * the id and both decoded values, including the password. accept passes the message to a
 * CredentialsCommandListener. The strings table is built when the class loads, with each literal
 * passed through toXorChars and then fromXorChars.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class CredentialsCommand extends Message3 {

    private final byte[] userBytes;
    private final byte[] passwordBytes;

    // ------------- constants -------------

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")), //$NON-NLS-1$
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };

    // ------------- constructors -------------

    public CredentialsCommand(final Session session, final byte[] user,
            final byte[] password) {
        super(session);
        Assert.notNull(user);
        // The array passed in is stored as it is, not copied, so later changes by the caller show
        // through getUserBytes and getUser.
        this.userBytes = user;
        Assert.notNull(password);
        this.passwordBytes = password;
    }

    public CredentialsCommand(final Session session, final String user,
            final String password) {
        // Both values are encoded with strings[4], the same entry that getUser and getPassword
        // pass to decode, so a value read back goes through matching calls.
        this(session, StringTools.encode(user, strings[4]), StringTools
                .encode(password, strings[4])); //$NON-NLS-1$
    }

    // ------------- accessor methods -------------

    public byte[] getUserBytes() {
        // Returns the stored array itself, so writing to it changes this message.
        return userBytes;
    }

    public String getUser() {
        // Decodes again on every call, and nothing is cached.
        return StringTools.decode(userBytes, strings[4]);
    }

    public byte[] getPasswordBytes() {
        return passwordBytes;
    }

    public String getPassword() {
        return StringTools.decode(passwordBytes, strings[4]);
    }

    // ------------- public methods -------------

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // The pieces go in this order: strings[1], the id, strings[2], the decoded user,
        // strings[0], then the decoded password.
        return new StringBuffer().append(strings[1]).append(id)
                .append(strings[2]).append(getUser()).append(strings[0])
                .append(getPassword()).toString();
    }

    protected void accept(final EventHandler handler) {
        ((CredentialsCommandListener) handler).onCredentialsCommand(this);
    }
    /**
     * Works on a new char array from toCharArray. Only a one-character array has its character
     * XORed with 'K', and empty or longer arrays come back unchanged.
     */
    private static char[] toXorChars(String arg) {
        char[] arr = arg.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 'K');
        }

        return arr;
    }

    private static String fromXorChars(char[] arr) {
        for (int i = 0, n = arr.length; i < n; ++i) {
            // XORs each character in place with a key character picked by i % 5, so index 5 reuses
            // the key of index 0. For a one-character input, 'K' from toXorChars and then 'h' here
            // are both applied.
            arr[i] = (char) (arr[i] ^ (char) (
                                i % 5 == 0 ? 'h' : i % 5 == 1 ? 'S' :
                                i % 5 == 2 ? '\u0014' : i % 5 == 3 ? '#' : 'K'));
        }

        // Interning makes equal results share one String instance.
        return new String(arr).intern();
    }
}
