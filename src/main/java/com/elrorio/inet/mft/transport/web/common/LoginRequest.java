/*
 * Wraps a WebRequest for login handling. It builds a RequestContext and a ResponseContext once
 * from the servlet request and response and reads the login fields through fixed parameter names.
 * Every accessor delegates to those two contexts. Only the password is turned from a missing value
 * into an empty string; the other field getters return whatever getParameter gives.
 */
package com.elrorio.inet.mft.transport.web.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginRequest {

	private static final String DOMAIN_PARAM = unscramble(toScrambledChars(""));
	private static final String LOGIN_PARAM = unscramble(toScrambledChars(""));
	private static final String PASSWORD_PARAM = unscramble(toScrambledChars(""));
	private static final String UI_PARAM = unscramble(toScrambledChars(""));
	private static final String APPLET_UI = unscramble(toScrambledChars(""));
	private static final String URL_PARAM = unscramble(toScrambledChars(""));

	private final RequestContext requestContext;
	private final ResponseContext responseContext;

	public LoginRequest(WebRequest webRequest) {
		// Both contexts are created once here, so every getter sees the same instances.
		requestContext = new RequestContext(webRequest.getRequest());
		responseContext = new ResponseContext(webRequest.getResponse());
	}

	public RequestContext getRequestContext() {
		return requestContext;
	}

	public HttpServletRequest getRequest() {
		return requestContext.getRequest();
	}

	public ResponseContext getResponseContext() {
		return responseContext;
	}

	public HttpServletResponse getResponse() {
		return responseContext.getResponse();
	}

	public ResponseResult getResponseResult() {
		return responseContext.getResult();
	}

	public String getDomain() {
		return requestContext.getParameter(DOMAIN_PARAM);
	}

	public String getLogin() {
		return requestContext.getParameter(LOGIN_PARAM);
	}

	public String getPassword() {
		String password = requestContext.getParameter(PASSWORD_PARAM);
		// A missing password parameter yields "" rather than null.
		return password != null ? password : ""; //NON-NLS
	}

	public String getUiType() {
		return requestContext.getParameter(UI_PARAM);
	}

	public boolean isAppletUi() {
		// Calling equals on the constant means a missing UI parameter gives false instead of
		// throwing.
		return APPLET_UI.equals(getUiType());
	}

	public String getUrl() {
		return requestContext.getParameter(URL_PARAM);
	}

	private static char[] toScrambledChars(String source) {
		char[] result = source.toCharArray();
		// A one-character source is XORed with 56 before unscramble runs.
		if (result.length == 1) result[0] ^= 56;
		return result;
	}

	private static String unscramble(char[] string) {
		for (int x = 0, n = string.length; x < n; x++) {
			// Each character is XORed with one of five values chosen by index mod 5, and the
			// result is interned.
			string[x] ^= (int) (x % 5 == 0 ? 79 :
					x % 5 == 1 ? 86 :
					x % 5 == 2 ? 94 :
					x % 5 == 3 ? 65 :
					56);
		}
		return new String(string).intern();
	}
}
