/*
 * Task that sends a SetRestrictionServicesRequest for one domain and a set of service descriptors.
 * Its title is a static string resolved through StringResource. execute16 calls start and then
 * assertSuccess, both from TaskBase, and passes any Throwable they raise on to its caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetRestrictionServicesRequest;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceCreateTask extends TaskBase {

    // ------------------------------------------------------------- Methods --
	public ServiceCreateTask(EventContext context, String domainName, ServiceDescriptor[] serviceDescriptor) {
		super(context, new StringResource(context, title).toString(), new SetRestrictionServicesRequest(context, domainName, serviceDescriptor));
	}
	
	public void execute16() throws Throwable {
		start();
		assertSuccess();
	}
	
	/**
	 * Set at class load, before the constructor's super() call reads it.
	 */
	private static final String title = decodeString(toChars(""));

	// Decodes the XOR-masked string constants.
	private static char[] toChars(final String chArr) {
		char[] toDecrypt = chArr.toCharArray();

		int length = toDecrypt.length;
		// A one-character input gets an extra XOR with 63 before decodeString applies its position
		// key.
		if (length == 1) {
			toDecrypt[0] ^= (int) 63;
		}

		return toDecrypt;
	}

	/**
	 * XORs each char in place by position mod 5 with 43, 101, 102, 25 and 63. For example, index 5
	 * wraps to 43. The input array is changed and the interned string is returned.
	 */
	private static String decodeString(final char[] decryptedChars) {
		char[] charArray = decryptedChars;

		int i = 0;
		for (int length = charArray.length; length > i; i++) {
			int key = 0;

			switch (i % 5) {

			case 0: {
				key = 43;
				break;
			}

			case 1: {
				key = 101;
				break;
			}

			case 2: {
				key = 102;
				break;
			}

			case 3: {
				key = 25;
				break;
			}

			default:
				key = 63;
			}

			decryptedChars[i] = (char) (decryptedChars[i] ^ key);
		}

		return new String(decryptedChars).intern();
	}
}
