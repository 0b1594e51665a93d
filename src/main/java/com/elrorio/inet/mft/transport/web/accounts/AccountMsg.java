package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

public abstract class AccountMsg extends WebMsg {

	protected static final String PARAM_LOGIN = decodeString(encodeChars(""));
	protected static final String PARAM_EMAIL = decodeString(encodeChars(""));
	protected static final String PARAM_USERNAME = decodeString(encodeChars(""));
	protected static final String PARAM_PASSWORD = decodeString(encodeChars(""));
    
	public static boolean aborted;
	private static final String paramsPrefix = decodeString(encodeChars(""));
    
	protected AccountMsg(final RequestContext requestContext, final ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

    public String getParametersString() {
		return paramsPrefix + getLogin();
	}

	public Domain getDomain() {
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    public String getLogin() {
        return requestContext.getParameter(PARAM_LOGIN);
    }

    public String getEmail() {
        return requestContext.getParameter(PARAM_EMAIL);
    }

	public String getUsername() {
		return requestContext.getParameter(PARAM_USERNAME);
	}

	public String getPassword() {
		return requestContext.getParameter(PARAM_PASSWORD);
	}

	private static char[] encodeChars(String s) {
		char[] chars = s.toCharArray();
                if (chars.length==1)
		chars[0] ^= 0x004A;
		return chars;
	}

	// XOR-decodes an obfuscated string constant with a repeating 5-char key
	private static String decodeString(char[] chars) {
		int i=0;
		for(int length = chars.length; length > i; ++i)
			chars[i] ^= "tX\u0001kJ".charAt(i % 5);
		return new String(chars).intern();
	}
}
