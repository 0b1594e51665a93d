/*
 * Declares one conversion in three forms, file to file, byte array to byte array and stream to
 * stream, each able to fail with IOException.
 */
package com.elrorio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileCodec
{
	public abstract void convertFile(File inputFile, File outputFile) throws IOException;
	
	public abstract byte[] convertBytes(byte data[]) throws IOException;
	
	public abstract void convertStream(InputStream in, OutputStream out) throws IOException;
}
