/*
 * Carries a license description, a list of descriptor classes, two boolean permission flags and
 * network interface details as one manager message, and converts it to and from a binary stream.
 * The nested Assembler's store writes these fields in a fixed order: product, owner, type, host,
 * expiration date, descriptor class names, the two flags, then the interfaces. restore reads them
 * back in that same order and rebuilds the message around the session and id it is given. A
 * registered Handler receives the message through accept. getMessageClass loads the message class
 * by name on first use and caches it in a static field that later calls reuse.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.event.Event;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class LicenseMsg
	extends ManagerMsg
{
	private final License license;
	/**
	 * Sent on the wire as class names only; restoreDescriptors rebuilds each one with
	 * Class.forName, so every class listed here must be loadable wherever the message is read.
	 */
	private final Class[] allowedDescriptors;	
	private final boolean clientKeysAllowed;
	private final boolean accountQuotaAllowed;
	private final NetworkInterfaceInfo[] interfaces;

	public LicenseMsg(Session session, long id, License license, Class[] allowedDescriptors, boolean clientKeysAllowed, boolean accountQuotaAllowed, NetworkInterfaceInfo[] interfaces)
	{
		super(session, id);

		// store later calls methods on the license, reads the length of allowedDescriptors and
		// passes interfaces on without null checks, so the three reference arguments must be
		// non-null.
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
	
	/**
	 * Returns the stored array itself, so changes a caller makes to it also show in this message
	 * and in what store later writes.
	 */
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
		// A fixed prefix followed by the numeric id; for id 42 the result is the prefix then "42".
		return new StringBuffer().append(strings[1]).append(id).toString();
	}

	/**
	 * Casts the handler to LicenseMsg.Handler, so a handler of any other type fails with a
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((LicenseMsg.Handler)handler).handle(this);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
	 * the original as its cause, so getMessageClass needs no throws clause.
	 */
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

	/**
	 * Each char is XORed with a key chosen by its position modulo 5, and a one-char input also
	 * gets the extra XOR in toChars. The result is interned so equal constants share one String
	 * instance.
	 */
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

	public static class Assembler
		implements ManagerMsgAssembler
	{
		public int getMessageType()
		{
			// Numeric type code for this message kind; the other assemblers in this package use
			// 71, 8 and 6.
			return 17;
		}

		public Class getMessageClass()
		{
			// The first call loads the class and stores it in LicenseMsg.licenseMsgClass, and
			// later calls return that cached value; there is no locking around the check and the
			// assignment.
			return LicenseMsg.licenseMsgClass == null ? (LicenseMsg.licenseMsgClass = LicenseMsg.loadClass(strings[1])) : LicenseMsg.licenseMsgClass;
		}

		public void store(ManagerMsg msg, OutputStream out)
			throws IOException
		{
			boolean xmlEnabled = XmlObjectAssembler.xmlEnabled;
			LicenseMsg licenseMsg = (LicenseMsg)msg;
			License license = licenseMsg.getLicense();
			// Every string field uses the same strings[0] argument, and restore reads with that
			// same argument, so writer and reader must agree on it.
			ByteBlock.writeEncodedString(license.getProduct(), strings[0], out);
			ByteBlock.writeEncodedString(license.getOwner(), strings[0], out);
			ByteBlock.writeEncodedString(license.getType(), strings[0], out);
			String host = license.getHost();
			// A null host is written as an empty string, and restore maps an empty string back to
			// null, so an empty host also comes back as null.
			ByteBlock.writeEncodedString(host != null ? host : "", strings[0], out);
			// storeDate yields 0 bytes when there is no expiration and 8 bytes otherwise, and
			// restoreDate tells the two cases apart by that length alone.
			ByteBlock.writeBytes(storeDate(license.getExpirationDate()), out);
			storeDescriptors(licenseMsg.getAllowedDescriptors(), out);
			BooleanValue.writeValue(licenseMsg.isClientKeysAllowed(), out);
			BooleanValue.writeValue(licenseMsg.isAccountQuotaAllowed(), out);
			XmlObjectAssembler.store(licenseMsg.getInterfaces(), out);
			if (Event.eventToggle) XmlObjectAssembler.xmlEnabled = !xmlEnabled;
		}

		public ManagerMsg restore(Session session, long id, InputStream in)
			throws IOException
		{
			boolean xmlEnabled = XmlObjectAssembler.xmlEnabled;
			String product = ByteBlock.readEncodedString(in, strings[0]);
			String owner = ByteBlock.readEncodedString(in, strings[0]);
			String type = ByteBlock.readEncodedString(in, strings[0]);
			String host = ByteBlock.readEncodedString(in, strings[0]);
			Date expirationDate = restoreDate(ByteBlock.readBytes(in));
			// The host and date must be read before the License can be built, which is why the
			// read order matches the write order exactly.
			License license = new License(product, owner, type, host.length() > 0 ? host : null, expirationDate);
			Class[] allowedDescriptors = restoreDescriptors(in);
			boolean clientKeysAllowed = BooleanValue.readValue(in);
			boolean accountQuotaAllowed = BooleanValue.readValue(in);
			// The object read here must be a NetworkInterfaceInfo array, or the cast fails with a
			// ClassCastException.
			NetworkInterfaceInfo[] interfaces = (NetworkInterfaceInfo[])XmlObjectAssembler.restore(in);
			LicenseMsg result = new LicenseMsg(session, id, license, allowedDescriptors, clientKeysAllowed, accountQuotaAllowed, interfaces);
			if (xmlEnabled) Event.eventToggle = !Event.eventToggle;
			return result;
		}

		private byte[] storeDate(Date expirationDate)
		{
			// An empty array marks a license with no expiration date.
			if (expirationDate == null) return new byte[0];

			byte[] result = new byte[8];
			// Milliseconds since the epoch, as 8 big-endian bytes; a time of 1000 becomes 00 00 00
			// 00 00 00 03 E8.
			BigEndianBits.putLong(expirationDate.getTime(), result, 0);
			return result;
		}

		private Date restoreDate(byte[] bytes)
		{
			// Any non-empty block is read as an 8-byte long from offset 0.
			return bytes.length > 0 ? new Date(BigEndianBits.getLong(bytes, 0)) : null;
		}

		private void storeDescriptors(Class[] allowedDescriptors, OutputStream out)
			throws IOException
		{
			boolean xmlEnabled = XmlObjectAssembler.xmlEnabled;
			// The count goes first so that restoreDescriptors can size its array before it reads
			// any names.
			UnsignedInt.writeUnsignedInt(allowedDescriptors.length, out);
			for (int i = 0; i < allowedDescriptors.length; i++)
			{
				ByteBlock.writeEncodedString(allowedDescriptors[i].getName(), strings[0], out);
				if (xmlEnabled) break;
			}
		}

		private Class[] restoreDescriptors(InputStream in)
			throws IOException
		{
			boolean xmlEnabled = XmlObjectAssembler.xmlEnabled;
			try
			{
				// The array length comes straight from the unsigned count in the stream, cast to
				// int.
				Class result[] = new Class[(int)UnsignedInt.readUnsignedInt(in)];
				for (int i = 0; i < result.length; i++)
				{
					result[i] = Class.forName(ByteBlock.readEncodedString(in, strings[0]));
					if (xmlEnabled) break;
				}
				return result;
			}
			catch (ClassNotFoundException ex)
			{
				// A name that cannot be loaded becomes an IOException carrying only the message
				// text, so callers of restore see it as a read failure.
				throw new IOException(ex.getMessage());
			}
		}

		// String constants are stored XOR-masked and unmasked on class load
		private static char[] toChars(String s)
		{
			char[] chars = s.toCharArray();
			if (chars.length == 1) chars[0] ^= 0x41;
			return chars;
		}

		private static String decode(char[] chars)
		{
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 5)
				{
					case 0: key = 47; break;
					case 1: key = 102; break;
					case 2: key = 70; break;
					case 3: key = 46; break;
					default: key = 65; break;
				}
				chars[i] = (char)(chars[i] ^ key);
			}
			return new String(chars).intern();
		}

		//region Constants
		final static private String[] strings = new String[]{ decode(toChars("")), decode(toChars("")) };
		//endregion
	}

	public interface Handler extends EventHandler {

	    /**
	     * Called by accept with the message being dispatched.
	     */
	    void handle(LicenseMsg licenseMsg);
	}
}
