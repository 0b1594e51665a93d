/*
 * Turns armored key text into a key pair. generateKeyPair hands the bytes to parseKeyData, which
 * uses readArmor to check the header and footer lines, reads two labelled header values with
 * findValue, hex-decodes an optional salt and Base64-decodes the remaining body into
 * SecureCredentials. When those credentials report encryption, they are decrypted with the
 * passphrase and the cipher parameters registered in the constructor. Only then does the
 * subclass's parseKeyPair build the result, so subclasses only supply the algorithm name used in
 * the armor lines and the decoding of key data.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for key readers that parse armored key data and build a key pair from it.
 * Subclasses supply the algorithm name and the parsing of the decoded key data.
 */
public abstract class KeyPairReader
implements KeyPairProvider
{

    private static final String headerPrefix;
	private static final String footerPrefix;
    private static final String headerSuffix;
	private static final String empty = "";

	private static final String keyLabel;
	private static final String valueLabel;
	private static final String emptyValue = "";
	private static final String charsetName;

	private final Base64 decoder = new Base64();
	/**
	 * Filled once per instance by the constructor and handed to decrypt for encrypted key data.
	 */
	private final CipherRegistry parameters = new CipherRegistry();

	/**
	 * Shared by all instances; while set, every loop in this class stops after its first pass.
	 */
	public static boolean loopBreakFlag;
	private static final String[] strings;

static
{
	valueLabel = decodeString(decodeChars(""));
	headerSuffix = decodeString(decodeChars(""));
	headerPrefix = decodeString(decodeChars(""));
	footerPrefix = decodeString(decodeChars(""));
	keyLabel = decodeString(decodeChars(""));
	charsetName = decodeString(decodeChars(""));

	String[] decoded = new String[4];
	decoded[0] = decodeString(decodeChars(""));
	decoded[1] = decodeString(decodeChars(""));
	decoded[2] = decodeString(decodeChars(""));
	decoded[3] = decodeString(decodeChars(""));
	strings = decoded;
}

	protected KeyPairReader()
	{
		// Runs before any generateKeyPair call can decrypt; the value 24 is passed through as
		// given.
		parameters.register(strings[3], strings[2], 24);
	}

    public KeyPair generateKeyPair(byte[] d, String passphrase)
    throws CryptoException
    {
        Assert.notNull(d);
        Assert.notNull(passphrase);

        // Parsing happens outside the try below, so its IllegalArgumentException is not turned
        // into CryptoException.
        SecureCredentials keyData = parseKeyData(d);
        try
        {
            // Unencrypted data goes straight to parseKeyPair and the passphrase is not used at
            // all.
            if (keyData.isEncrypted())
            {
                PassphraseSpec spec = new PassphraseSpec(passphrase, keyData.getSalt());
                keyData = keyData.decrypt(parameters, spec);
            }

            KeyPairBuilder keySpec = parseKeyPair(keyData);
            return keySpec.generateKeyPair();
        }
        catch (IOException io)
        {
            throw new CryptoException(io.getMessage());
        }
        catch (GeneralSecurityException sec)
        {
            throw new CryptoException(sec.getMessage());
        }
    }

	protected abstract String getAlgorithm();

	protected abstract KeyPairBuilder parseKeyPair(SecureCredentials data)
	throws IOException;

	private SecureCredentials parseKeyData(byte[] d)
	{
		try
		{
			// Header and footer lines are already stripped from the returned lines, so the lookups
			// below see only the inner lines.
			String[] lines = readArmor(new String(d, charsetName));
			String[] algoKeyValue = StringTools.split(findValue(keyLabel, lines), empty, false);

			// The algorithm part is taken only when the split value has at least two parts;
			// otherwise it stays empty.
			String algo = (algoKeyValue.length >= 2) ? algoKeyValue[0] : empty;
	        String[] algoValue = StringTools.split(findValue(valueLabel, lines), empty, false);

	        // With fewer than two parts, the scheme falls back to a fixed default and the salt is
	        // an empty array; with two parts, the second one is trimmed and hex-decoded as the
	        // salt.
	        String scheme = (algoValue.length >= 2) ? algoValue[0] : strings[1];
	        byte[] salt = (algoValue.length >= 2) ? hexToBytes(algoValue[1].trim()) : new byte[0];

	        byte[] body = decodeBody(lines);
	        return new SecureCredentials(getAlgorithm(), algo, scheme, salt, body);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(strings[0]);
		}
	}

	private String[] readArmor(String d)
	throws IOException
	{
		BufferedReader r = new BufferedReader(new StringReader(d));
		// On empty input readLine returns null, so this throws NullPointerException, which
		// parseKeyData also catches.
		Assert.isTrue(
			r.readLine().startsWith(headerPrefix + getAlgorithm() + headerSuffix),
			strings[0]);

		List lines = new ArrayList();
		String line = r.readLine();

		while (line != null)
		{
			lines.add(line);
			line = r.readLine();

            if (loopBreakFlag)
                break;
		}

		// With no lines after the header, remove(-1) throws IndexOutOfBoundsException; otherwise
		// the footer is removed before the check, so it never reaches the result.
		String lastLine = ((String)lines.remove(lines.size() - 1));
		Assert.isTrue(
			lastLine.startsWith(footerPrefix + getAlgorithm() + headerSuffix),
			strings[0]);

		return (String[])(lines.toArray(new String[lines.size()]));
	}

	/**
	 * Returns the trimmed rest of the first line that starts with the token, or empty when no line
	 * matches.
	 */
	private String findValue(String token, String[] lines)
	{
		int i = 0;

		while (i < lines.length)
		{
			if (lines[i].startsWith(token))
			{
				return lines[i].substring(token.length()).trim();
			}

			i++;

            if (loopBreakFlag)
                break;
		}

		return empty;
	}

	/**
	 * Two hex digits make one byte, so "0aff" gives {0x0a, (byte)0xff}; an odd length throws on
	 * the last substring and a non-hex digit throws NumberFormatException.
	 */
	private byte[] hexToBytes(String hex)
	{
		int i = 0;

		byte[] bytes = new byte[hex.length() / 2];

		while (i < hex.length())
		{
			byte b = (byte)Integer.parseInt(hex.substring(i, i + 2), 16);
			bytes[i / 2] = b;
			i += 2;

            if (loopBreakFlag)
                break;
		}

		return bytes;
	}
	
	/**
	 * Lines after the skipped ones are joined with no separator, so line breaks in the armored
	 * body never reach the Base64 decoder.
	 */
	private byte[] decodeBody(String[] s)
	{
		int i = 0;

		StringBuffer b = new StringBuffer();
		
		// skip leading lines that contain the marker
		while (i < s.length && s[i].indexOf(emptyValue) >= 0)
		{
			i++;

            if (loopBreakFlag)
                break;
		}

		while (i < s.length)
		{
			b.append(s[i]);
			i++;

            if (loopBreakFlag)
                break;
		}

		return decoder.decode(b.toString().toCharArray());
	}

	/**
	 * Returns true if the other object is this instance or an instance of the same class.
	 *
	 * @param another target object to compare this instance with, may be any object
	 * @return true if instances are equal
	 */
	public boolean equals(Object another)
	{
		if (this == another)
			return true;

		if (another == null)
			return false;

		// Any two instances of the same class compare equal, whatever their state.
		return getClass().equals(another.getClass());
	}

private static char[] decodeChars(String encodedString) {
    char[] chars;
    if ((chars = encodedString.toCharArray()).length == 1) {
        chars[0] ^= '`';
    }
    return chars;
}

/**
 * XORs each char in place with a factor that repeats every five positions, then interns the
 * result.
 */
private static String decodeString(char[] chars) {
    char[] result = chars;
    int i = 0;
    for (int len = chars.length, sLen = len; sLen > i; i++) {
        result[i] ^= getCharFactorForIteration(i);
    }
    return new String(result).intern();
}

private static int getCharFactorForIteration(int iteration) {
    switch (iteration % 5) {
        case 0:
            return (int) 'l';
        case 1:
            return (int) '[';
        case 2:
            return (int) '\n';
        case 3:
            return (int) ')';
    }
    return (int) '`';
}

}
