/*
 * Carries a request to fetch an emailed file by an id taken from a request parameter, together
 * with the event context that a handler needs. Unlike most message classes here, it passes the
 * session to the three-argument base constructor. getParametersString is a label followed by the
 * id.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EmailFileDownloadMsg extends WebHttpMsg {
	private static final String PARAM_ID = decodeChars(seedChars(""));

	/**
	 * Final and set once in the constructor, after Assert.notNull has checked it.
	 */
	private final EventContext domain;

	private final static String[] labels = {decodeChars(seedChars("")),
			  decodeChars(seedChars(""))};

	public EmailFileDownloadMsg(
			Session session,
			RequestContext requestConext,
			ResponseContext responseContext,
			EventContext domain) {
		super(session, requestConext, responseContext);
		Assert.notNull(domain);
		this.domain = domain;
	}

	public String getName() {
		return labels[0];
	}

	/**
	 * Read from the request context on every call. It may be null when the parameter is missing;
	 * getParametersString then appends the text null.
	 */
	public String getId() {
		return requestContext.getParameter(PARAM_ID);
	}

	public EventContext getDomain() {
		return domain;
	}

	public String getParametersString() {
		return new StringBuffer(labels[1]).append(getId()).toString();
	}

	/**
	 * The cast to EmailFileDownloadMsg.Handler throws ClassCastException for any other handler
	 * type.
	 */
	protected void accept(EventHandler eventHandler) {
		((EmailFileDownloadMsg.Handler)eventHandler).handle(this);
	}


	/**
	 * Changes only a one-character input, before decodeChars applies its position keys to the
	 * result.
	 */
	private static char[] seedChars(String str) {
	    char[] chars = str.toCharArray();
	    if (chars.length == 1) {
	        chars[0] ^= 0x53;
	    }
	    
	    return chars;       
	}

	// XOR each character with a key chosen by its position
	private static String decodeChars(char[] chars) {
	    for (int i = 0, len = chars.length; i < len; i++) {
	        chars[i] ^= (i % 5 == 0) ? 124 :
	        		(i % 5 == 1) ? 56 :
                (i % 5 == 2) ? 91 :
                        (i % 5 == 3) ? 126 :
                                83;
	    }

	    return new String(chars).intern();      
	}

	public interface Handler extends EventHandler {
	    void handle(EmailFileDownloadMsg msg);
	}
}
