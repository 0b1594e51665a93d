package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * Base class for WEB HTTP storage messages.
 */
abstract class WebHttpMsg extends WebMsg {

    public static final String PARAM_PATH = decodeChars(seedChars(""));

    /**
     * Creates web-http message instance.
     *
     * @param connection      connection
     * @param requestContext  request itself
     * @param responseContext response to be created and sent
     */
    protected WebHttpMsg(Session connection, RequestContext requestContext, ResponseContext responseContext) {
        super(connection, requestContext, responseContext);
    }

    /**
     * Creates web-http message instance.
     *
     * @param requestContext  request itself
     * @param responseContext response to be created and sent
     */
    protected WebHttpMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        return "";
    }


    public String getPath() {
        return requestContext.getParameter(PARAM_PATH);
    }

    public String[] getPathes() {
        return requestContext.getParameters(PARAM_PATH);
    }


	private static final String decodeChars(char[] charsForDecode) {
		for (int i = 0, length = charsForDecode.length; i < length; i++) {
			charsForDecode[i] ^= (i % 5 == 0) ? 0x21 :
								 (i % 5 == 1) ? 0x74 :
								 (i % 5 == 2) ? 0x4b :
								 (i % 5 == 3) ? 0x42 :
								 0x47;
		}
		return new String(charsForDecode).intern();
	}
	
	private static final char[] seedChars(String seedString) {
		char[] seedStringCharseed = seedString.toCharArray(); 
		if (seedStringCharseed.length == 1) { seedStringCharseed[0] ^= 0x47; }
		return seedStringCharseed;
	}
	
}
