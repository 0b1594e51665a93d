package com.elrorio.inet;

import com.elrorio.util.Assert;

public class AuthenticationResult extends ProtocolException
{

	private String[] authenticationList;
	private boolean partialSuccess;

	public AuthenticationResult(AuthenticationListResponse packet) 
	{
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
