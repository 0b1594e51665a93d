/*
 * Dialog that hosts a KeystorePanel built from certificate, public-key and key-pair maps, an
 * algorithms source and extra type names. Its getters return the panel's current maps and
 * algorithms, so callers read them after the dialog closes. Each getter casts content to
 * KeystorePanel, which relies on the panel passed to the superclass staying the dialog's content.
 * The title is a static string resolved through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.AlgorithmsSource;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class KeyStoreDialog extends StandardDialog {
	public KeyStoreDialog(
		EventContext context,
		CertificateMap certificateMap,
		PublicKeyMap publicKeyMap,
		KeyPairMap keyPairMap,
		AlgorithmsSource config,
		String[] additionalTypes)
	{
		super(
			null,
			(new StringResource(context, title)).toString(),
			new KeystorePanel(context, certificateMap, publicKeyMap,
					keyPairMap, config, additionalTypes),	
			context);
		packed = false;
		setSize(700, 500);
	}
	
	public CertificateMap getCertificateMap()
	{
		return ((KeystorePanel) content).getCertificateMap();
	}

	public PublicKeyMap getPublicKeyMap()
	{
		return ((KeystorePanel) content).getPublicKeyMap();
	}

	public KeyPairMap getKeyPairMap()
	{
		return ((KeystorePanel) content).getKeyPairMap();
	}

	public AlgorithmsSource getConfig()
	{
		return ((KeystorePanel) content).getAlgorithms();
	}
	
	/**
	 * Set at class load, before the constructor's super() call reads it.
	 */
	private static final String title = decodeString(toCharArrayXor(""));

	// Decodes the XOR-masked string constants.
	private static char[] toCharArrayXor(final String input) {
		char[] toCharArray = input.toCharArray();

		int len = toCharArray.length;

		// A one-character input gets an extra XOR with 54 before decodeString applies its position
		// key.
		if (len == 1) {
			toCharArray[0] ^= (int) 54;
		}

		return toCharArray;
	}

	/**
	 * XORs each char in place by position mod 5 with 106, 74, 86, 107 and 54. For example, index 7
	 * uses 86. The input array is changed and the interned string is returned.
	 */
	private static String decodeString(final char[] chars) {
		char[] decryptedChars = chars;

		int k = 0;
		for (int len = decryptedChars.length; len > k; k++) {
			int char1 = 0;
			switch (k % 5) {

			case 0: {
				char1 = 106;
				break;
			}

			case 1: {
				char1 = 74;
				break;
			}

			case 2: {
				char1 = 86;
				break;
			}

			case 3: {
				char1 = 107;
				break;
			}

			default:

				char1 = 54;
			}

			decryptedChars[k] = (char) (decryptedChars[k] ^ char1);
		}

		return new String(decryptedChars).intern();
	}

}
