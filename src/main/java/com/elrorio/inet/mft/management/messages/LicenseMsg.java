package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LicenseMsg
	extends ManagerMsg
{
	private final License license;
	private final Class[] allowedDescriptors;	
	private final boolean clientKeysAllowed;
	private final boolean accountQuotaAllowed;
	private final NetworkInterfaceInfo[] interfaces;

	public LicenseMsg(Session session, long id, License license, Class[] allowedDescriptors, boolean clientKeysAllowed, boolean accountQuotaAllowed, NetworkInterfaceInfo[] interfaces)
	{
		super(session, id);

		Assert.notNull(license);
		this.license = license;
		
		Assert.notNull(allowedDescriptors);
		this.allowedDescriptors = allowedDescriptors;
		
		this.clientKeysAllowed = clientKeysAllowed;
		this.accountQuotaAllowed = accountQuotaAllowed;
		
		Assert.notNull(interfaces);
		this.interfaces = interfaces;		
	}
	
	public License getLicense()
	{
		return license;
	}
	
	public Class[] getAllowedDescriptors()
	{
		return allowedDescriptors;
	}

	public boolean isClientKeysAllowed()
	{
		return clientKeysAllowed;
	}

	public boolean isAccountQuotaAllowed()
	{
		return accountQuotaAllowed;
	}

	public NetworkInterfaceInfo[] getInterfaces()
	{
		return interfaces;
	}

	public String getName()
	{
		return strings[0];
	}

	public String getParametersString()
	{
		return new StringBuffer().append(strings[1]).append(id).toString();
	}

	protected void accept(EventHandler handler)
	{
		((LicenseMsg$Handler)handler).handle(this);
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex)
		{
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}

	// String constants are stored XOR-masked and unmasked on class load
	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 0x68;
		return chars;
	}

	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 56; break;
				case 1: key = 59; break;
				case 2: key = 84; break;
				case 3: key = 72; break;
				default: key = 104; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	//region Constants
	static Class licenseMsgClass;
	private final static String[] strings = new String[]{ decode(toChars("")), decode(toChars("")) };
	//endregion
}
