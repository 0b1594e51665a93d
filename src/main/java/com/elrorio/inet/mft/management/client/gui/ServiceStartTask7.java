/*
 * Task that sends a StopDomainCommand for the given service name. Its title is a static string
 * resolved through StringResource. execute15 calls start and then assertSuccess, both from
 * TaskBase, and passes any Throwable on to its caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StopDomainCommand;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class ServiceStartTask7 extends TaskBase {
	public ServiceStartTask7(EventContext context, String serviceName) {
		super(context, new StringResource(context, title).toString(), new StopDomainCommand(context, serviceName));

	} 
	
    // ------------------------------------------------------------- Methods --
	public void execute15() throws Throwable {
        start();
		assertSuccess();
	}    
	
	/**
	 * Set at class load, before the constructor's super() call reads it.
	 */
	private static final String title = xorToString(xorChars(""));

	// Decodes the XOR-masked string constants.
	private static char[] xorChars(final String input) {
		char[] toDecrypt = input.toCharArray();

		int len = toDecrypt.length;
		// A one-character input gets an extra XOR with 70 before xorToString applies its position
		// key.
		if (len == 1) {
			toDecrypt[0] ^= (int) 70;
		}

		return toDecrypt;
	}

	/**
	 * XORs each char in place by position mod 5 with 40, 109, 66, 63 and 70. For example, index 6
	 * gives remainder 1 and uses 109. The input array is changed and the interned string is
	 * returned.
	 */
	private static String xorToString(final char[] decryptedChars) {

		int i = 0;
		for (int len = decryptedChars.length; len > i; i++) {
			int key = 0;

			int rem = (int) i % 5;
			switch (rem) {

			case 0: {
				key = 40;
				break;
			}

			case 1: {
				key = 109;
				break;
			}

			case 2: {
				key = 66;
				break;
			}

			case 3: {
				key = 63;
				break;
			}

			default:
				key = 70;
			}

			decryptedChars[i] = (char) (decryptedChars[i] ^ key);
		}

		return new String(decryptedChars).intern();
	}
}
