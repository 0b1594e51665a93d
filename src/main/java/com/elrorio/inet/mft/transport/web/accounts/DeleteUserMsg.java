/*
 * Carries a request to delete one or more user accounts, naming them through a multi-valued
 * parameter rather than AccountMsg's single login. Its parameter string lists those logins after a
 * fixed prefix, and accept hands the message to a DeleteUserMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteUserMsg extends AccountMsg {

	private static final String[] lookupNames = {
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

	public DeleteUserMsg(final RequestContext requestContext, final ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	public String getName() {
		return lookupNames[0];
	}

    /**
     * Overrides AccountMsg's single-login form; with no login values only the prefix is returned.
     */
    public String getParametersString() {
		StringBuffer sb = new StringBuffer(lookupNames[2]);
		final String[] logins = getLogins();
		final boolean isAborted = AccountMsg.aborted;
		if (logins != null) {
			for (int i = 0, n = logins.length; i < n; i++) {
				sb.append(logins[i]);
				// The separator goes only between entries, so logins a and b give prefix, a,
				// separator, b, with nothing trailing.
				if (i < n - 1) {
					sb.append(lookupNames[3]);
				}
				if (isAborted) {
					break;
				}
			}
		}
		return sb.toString();
	}

	public String[] getLogins() {
        return requestContext.getParameters(lookupNames[1]);
    }

    /**
     * A handler that does not implement DeleteUserMsg.Handler makes this cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length==1)
            chars[0] ^= 0x0076;
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating 5-char key
    private static String decodeString(char[] chars) {
        int i=0;
        for(int length=chars.length;length>i;++i)
            chars[i] ^= "-\u0016wLv".charAt(i % 5);
        return new String(chars).intern();
    }

    public interface Handler extends EventHandler {
        void handle(DeleteUserMsg msg);
    }
}
