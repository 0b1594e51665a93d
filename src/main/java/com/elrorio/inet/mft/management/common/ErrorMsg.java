/*
 * Carries an error code and optional text for the management message with the given id, and
 * exposes them through getName and getParametersString.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ErrorMsg extends ManagerMsg {

	private final String code;
	private final String message;

	private static final String messageTexts[];

    static {
        messageTexts = (new String[] {
        decode(toChars("")), decode(toChars(""))
        , decode(toChars("")), decode(toChars(""))
    });
    }

    private static String decode(char ac[]) {
        int j = ac.length;
        for(int i = 0; i < j; i++)
            ac[i] ^= i % 5 == 0 ? '-' : i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'p' : '\035' : '}' : 'x';

        return (new String(ac)).intern();
    }

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'p';
        return ac;
    }

	public ErrorMsg(Session connection, long id, String code, String message) {
		super(connection, id);
		Assert.notNull(code);
		
		this.code = code;
		// Code is required, and a null message becomes an empty string, so the getters and
		// getParametersString never return or append null.
		this.message = message != null ? message : "";
	}
	
	public String getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Double dispatch: the handler must implement ErrorMsg.Handler, or the cast throws
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((ErrorMsg.Handler) handler).handle(this);
	}
	
	public String getName() {
		return messageTexts[0];
	}

	/**
	 * Concatenates id, code and message, each preceded by one of the decoded labels.
	 */
	public String getParametersString() {
		return new StringBuffer().append(
				messageTexts[1]).append(id).append(
				messageTexts[2]).append(code).append(
				messageTexts[3]).append(message).toString();
	}

	
	

    public interface Handler extends EventHandler {

        void handle(ErrorMsg errorMsg);
    }
}
