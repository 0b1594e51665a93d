/*
 * Extends FileClient so that each constructor, after the superclass has built the config and
 * registered its listener, switches the config's connection factory to
 * ClientConfig.SECURE_FACTORY; all operations are otherwise inherited unchanged.
 */
package com.elrorio;

import com.elrorio.inet.ftp.ClientConfig;
import java.io.File;

public class SecureFileClient extends FileClient
{
	/**
	 * The implicit no-argument super() runs first, so client is already non-null here.
	 */
	public SecureFileClient() throws FtpException
	{
		client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
	}

	
	public SecureFileClient(String host, String username, String password)
        throws FtpException
    {
		super(host, username, password);
		client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
    }

	public SecureFileClient(String host, String username, String password, int port)
        throws FtpException
    {
		super(host, username, password, port);
        client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
    }
	

	public SecureFileClient(String host, String username, String password, Integer port)
        throws FtpException
    {
		// Passes the Integer to the matching superclass constructor, so a null port fails there
		// with NullPointerException before the factory is set.
		super(host, username, password, port);
        client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
    }

	public SecureFileClient(String host, String username, String password, File directory)
	throws FtpException
	{
		super(host, username, password, directory);
		client.setConnectionFactory(ClientConfig.SECURE_FACTORY);
	}
		
}
