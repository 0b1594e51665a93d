package com.elrorio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileCodec
{
	public abstract void convertFile(File file, File file1) throws IOException;
	
	public abstract byte[] convertBytes(byte abyte0[]) throws IOException;
	
	public abstract void convertStream(InputStream inputstream, OutputStream outputstream) throws IOException;
}
