/*
 * Exception carrying the authentication list and partial-success flag copied from an
 * AuthenticationListResponse, whose string form becomes the message.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.util.Assert;

public class AuthenticationResult extends ProtocolException
{

	private String[] authenticationList;
	private boolean partialSuccess;

	public AuthenticationResult(AuthenticationListResponse packet) 
	{
		// The super call must come first, so the message is built before the null check below.
		super(String.valueOf(packet));
		Assert.notNull(packet);
		this.authenticationList = packet.getAuthenticationList();
		this.partialSuccess = packet.partialSuccess();
	}

	public String[] getAuthenticationList()
	{
		return authenticationList;
	}

	public boolean isPartialSuccess()
	{
		return partialSuccess;
	}
}
