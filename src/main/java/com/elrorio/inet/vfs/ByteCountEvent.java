package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 An event carrying the amount of transferred data, returned by
 {@link #getAmount}.
 */
public class ByteCountEvent extends FileEvent {
	private final long amount;
	private static final String message = decodeXor(toXorChars(""));

	/**Constructs an ByteCountEvent with specified context, account and file.
		 * @param context the event context.
     * @param account the source (initiator account) of event.
     * @param file the file to which the event refers.
     * @param amount the byte count of transferred data
     * @param isTextMode transferred data is text.
     */
	public ByteCountEvent(final EventContext context, final Account account,
												final VirtualFile file, final long amount,
												final boolean isTextMode) {
		super(context, account, file, isTextMode);
		Assert.greaterOrEqual(amount, 0L, message);
		this.amount = amount;
	}

	/**
	 * Returns the amount of transferred data
	 */
	public long getAmount() {
		return amount;
	}

	protected void accept(final EventHandler handler) {
		((AccessHandler) handler).onAccess(this);
	}


private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
        chars[0] ^= 66;
    return chars;
}



private static String decodeXor(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
        char value = chars[i];
        int key;
        switch (i % 5) {
            case 0:
                key = 71;
                break;
            case 1:
                key = 79;
                break;
            case 2:
                key = 122;
                break;
            case 3:
                key = 96;
                break;
            default:
                key = 66;
                break;
        }

        chars[i] = (char) (value ^ key);
    }
    return new String(chars).intern();
}
}
