/*
 * Binary codec keyed by an int type code. It writes a Message2 and reads one back bound to a
 * Session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec5
{
	int getTypeCode();

	Class[] getPayloadClasses();

	void write(Message2 message, OutputStream out) throws IOException;

	Message2 read(Session c, InputStream in) throws IOException;
}
