/*
 * Converts an ErrorMsg to and from a stream. store writes the code and then the message as encoded
 * strings with one shared encoding name, and restore reads them back in that order and rebuilds
 * the message with the caller's session and id. It reports type 4 and the ErrorMsg class so it can
 * be registered under both keys.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.ByteBlock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ErrorMsgAssembler implements ManagerMsgAssembler {
    static Class class$com$elrorio$inet$mft$management$common$ErrorMsg;
	
    private static final String wireNames[];

    static {
        wireNames = (new String[] {
        decode(toChars("")), decode(toChars(""))
    });
    }

    static Class class$(String s) {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
        return class1;
    }

    private static String decode(char ac[]) {
        int j = ac.length;
        for(int i = 0; i < j; i++)
            ac[i] ^= i % 5 == 0 ? 'a' : i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'J' : 't' : '2' : '1';

        return (new String(ac)).intern();
    }

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'J';
        return ac;
    }

	public int getMessageType() {
		return 4;
	}

	public Class getMessageClass() {
		// Resolves the ErrorMsg class by name on first use and caches it in the static field.
		return class$com$elrorio$inet$mft$management$common$ErrorMsg != null ? class$com$elrorio$inet$mft$management$common$ErrorMsg : (class$com$elrorio$inet$mft$management$common$ErrorMsg = class$(wireNames[0]));
	}

	public void store(ManagerMsg msg, OutputStream o) throws IOException {
		ErrorMsg errorMsg = (ErrorMsg) msg;
		// The write order, code then message, must match the read order in restore; the message is
		// never null because ErrorMsg replaces null with an empty string.
		ByteBlock.writeEncodedString(errorMsg.getCode(), wireNames[1], o);
		ByteBlock.writeEncodedString(errorMsg.getMessage(), wireNames[1], o);
	}

	public ManagerMsg restore(Session connection, long id, InputStream i) throws IOException {
		// The id is not read from the stream; the caller supplies it along with the session.
		String code = ByteBlock.readEncodedString(i, wireNames[1]);
		String message = ByteBlock.readEncodedString(i, wireNames[1]);
		
		return new ErrorMsg(connection, id, code, message);
	}

}
