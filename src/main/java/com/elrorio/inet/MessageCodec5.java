package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec5
{
	int getTypeCode();

	Class[] getPayloadClasses();

	void write(DataEvent message, OutputStream out) throws IOException;

	DataEvent read(Connection2 c, InputStream in) throws IOException;
}
