package com.elrorio;

import com.elrorio.inet.ftp.ClientConfig;
import java.io.File;

public class SecureFileClient extends FileClient
{
	public SecureFileClient() throws FtpException
	{
		client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
	}

	
	public SecureFileClient(String s, String s1, String s2)
        throws FtpException
    {
		super(s, s1, s2);
		client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
    }

	public SecureFileClient(String s, String s1, String s2, int i)
        throws FtpException
    {
		super(s, s1, s2, i);
        client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
    }
	

	public SecureFileClient(String s, String s1, String s2, Integer integer)
        throws FtpException
    {
		super(s, s1, s2, integer);
        client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
    }

	public SecureFileClient(String s, String s1, String s2, File file)
	throws FtpException
	{
		super(s, s1, s2, file);
		client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
	}
		
}
