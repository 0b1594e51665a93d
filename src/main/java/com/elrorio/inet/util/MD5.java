package com.elrorio.inet.util;

/**
 * Provides MD5 message digest functions, plain and keyed.
 */
public class MD5 {

	int				a;
	int				b;
	int				c;
	int				d;
	int[]			ws;
	int				nw;

	byte			ipad		= 0x36;	//inner pad;
	byte			opad		= 0x5C;	//outer pad;
	byte[]			K;
	byte[]			M;
	byte[]			K_XOR_IPAD;
	byte[]			K_XOR_IPAD_HK;
	byte[] 			K_XOR_OPAD;

	private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

	/**
	 * Initializes MD5 and computes the message digest of the data in the
	 * string.
	 *
	 * @param key  string containing data for which digest is computed
	 */
	public MD5(String key) {
		byte[] M = new byte[key.length()];

		for(int i = 0; i < key.length(); i++)
			M[i] = (byte)(key.charAt(i) & 0xFF);

		initialize(M);
		seed();
	}

	/**
	 * Initializes MD5 and computes the message digest of the data in the
	 * byte array.
	 *
	 * @param key byte array containing data for which digest is computed
	 */
	public MD5(byte[] key) {
		initialize(key);
		seed();
	}

	/**
	 * Performs the keyed message digest function on the data.
	 *
	 * @param data		string containing data to be digested
	 * @param hashKey	string containing key to use in the hash operation
	 */
	public MD5(String data, String hashKey) {

		M = new byte[data.length()];

		K_XOR_IPAD = new byte[64 + data.length()];

		for (int i = 0; i < data.length(); i++)
			M[i] = (byte)(data.charAt(i) & 0xFF);

		if (hashKey == null) {
			initialize(M);
			seed();
			return;
		}

		K = new byte[((hashKey.length() > 64) ? (hashKey.length()) : 64)];

		if (hashKey.length() > 64) {
			for (int i = 0; i < hashKey.length(); i++)
				K[i] = (byte)(hashKey.charAt(i) & 0xFF);

			initialize(K);
			seed();

			byte[] c = fromHexString(getHash());

			for (int i = 0; i < c.length; i++)
				K[i] = c[i];
		}
		else {
			for (int i = 0; i < hashKey.length(); i++)
				K[i] = (byte)(hashKey.charAt(i) & 0xFF);
		}

		for (int i = ((hashKey.length() > 64) ? 16 : (hashKey.length())); i < 64; i++) {
			K[i] = 0x00;
		}

		for (int i = 0; i < 64; i++)
			K_XOR_IPAD[i] = (byte)(K[i] ^ ipad);

		{
			int j = 64;
			for (int i = 0; i < M.length; i++) {
				K_XOR_IPAD[j] = M[i];
				j++;
			}
		}

		initialize(K_XOR_IPAD);
		seed();

		/*
		 *	The hash of (K XOR ipad) || Message was now calculated.
		 */

		K_XOR_IPAD_HK = new byte[16];

		K_XOR_IPAD_HK = fromHexString(getHash());

		/*
		 *	Now append hash to (K ^ opad)
		 */

		K_XOR_OPAD = new byte[80];

		for (int i = 0; i < 64; i++)
			K_XOR_OPAD[i] = (byte)(K[i] ^ opad);

		{
			int k = 0;
			for (int i = 64; i < 80; i++) {
				K_XOR_OPAD[i] = K_XOR_IPAD_HK[k];	// bytes 64...79: inner hash bytes 0...15
				k++;
			}
		}
		initialize(K_XOR_OPAD);
		seed();
	}

	/**
	 * Performs the keyed message digest function on the data.
	 *
	 * @param data	Byte array containing data to be digested.
	 * @param hashKey Byte array of key to use with the hash operation.
	 */
	public MD5(byte[] data, byte[] hashKey) {

		M = new byte[data.length];

		K_XOR_IPAD = new byte[64 + data.length];

		if (hashKey == null) {
			initialize(data);
			seed();
			return;
		}
		if(hashKey.length == 0) {
			initialize(data);
			seed();
			return;
		}

		K = new byte[((hashKey.length > 64) ? (hashKey.length) : 64)];

		if (hashKey.length > 64) {
			initialize(hashKey);
			seed();

			byte[] c = fromHexString(getHash());

			for (int i = 0; i < c.length; i++)
				K[i] = c[i];
		}
		else {
			for (int i = 0; i < hashKey.length; i++)
				K[i] = (byte)(hashKey[i] & 0xFF);
		}

		for (int i = ((hashKey.length > 64) ? 16 : (hashKey.length)); i < 64; i++)
			K[i] = 0x00;

		for (int i = 0; i < 64; i++)
			K_XOR_IPAD[i] = (byte)(K[i] ^ ipad);

		{
			int j = 64;
			for (int i = 0; i < data.length; i++) {
				K_XOR_IPAD[j] = data[i];
				j++;
			}
		}

		initialize(K_XOR_IPAD);
		seed();

		/*
		 *	The hash of (K XOR ipad) || Message was now calculated.
		 */

		K_XOR_IPAD_HK = new byte[16];

		K_XOR_IPAD_HK = fromHexString(getHash());

		/*
		 *	Now append hash to (K ^ opad)
		 */

		K_XOR_OPAD = new byte[80];

		for (int i = 0; i < 64; i++)
			K_XOR_OPAD[i] = (byte)(K[i] ^ opad);

		{
			int k = 0;
			for (int i = 64; i < 80; i++) {
				K_XOR_OPAD[i] = K_XOR_IPAD_HK[k];	// bytes 64...79: inner hash bytes 0...15
				k++;
			}
		}
		initialize(K_XOR_OPAD);
		seed();
	}

	/**
	 * Pads the data, resets the digest state and loads the padded data as
	 * 4 byte words (low order byte first).
	 *
	 * @param byteArray data to be digested
	 */
	private void initialize(byte[] byteArray) {
		long n = byteArray.length * 8;
		long x = byteArray.length % 64;

		int fillLength;
		if (x < 56)
			fillLength = (64 - (int)x);
		else
			fillLength = 64 - (int)x + 64;

		byte fillBytes[] = new byte[fillLength + byteArray.length];

		for (int i = 0; i < byteArray.length; i++)
			fillBytes[i] = byteArray[i];

		fillBytes[byteArray.length] = (byte)0x80;

		/*  Here we fill the remaining 0 bytes with 0's */
		for (int i = (fillBytes.length + 1); i < ((fillBytes.length - 8)); i++)
			fillBytes[i] = (byte)0x00;

		for (int i = 0; i < 8; i++, n >>= 8)
			fillBytes[(fillBytes.length - 8) + i] = (byte)(n & 0xFF);

		a = 0x67452301;
		b = 0xefcdab89;
		c = 0x98badcfe;
		d = 0x10325476;

		nw = fillBytes.length / 4;
		ws = new int[nw];

		for (int i = 0; i < fillBytes.length; i += 4)
			ws[i / 4] = (fillBytes[i] & 0xFF)
				+ ((fillBytes[i + 1] & 0xFF) << 8)
				+ ((fillBytes[i + 2] & 0xFF) << 16)
				+ ((fillBytes[i + 3] & 0xFF) << 24);
	}

	/**
	 * Returns the current value of the message digest in hex-string format
	 *
	 * @return hex-string containing the current value of the message digest
	 */
	public String toString() {
		String hexString;

		hexString = "";

		hexString += tohex(a);
		hexString += tohex(b);
		hexString += tohex(c);
		hexString += tohex(d);

		return hexString;
	}

	/**
	 * Returns the current value of the message digest in hex-string format
	 *
	 * @return hex-string containing the current value of the message digest
	 */
	public String getHash() {
		return toString();
	}

	/**
	 * Converts string in hex to byte array.
	 *
	 * @param hexString string containing data in hex
	 *
	 * @return byte array
	 */
	public byte[] fromHexString(String hexString) {
		int n = hexString.length();
		if ((n & 0x01) != 0)
			throw new IllegalArgumentException(strings[1]);
		byte[] b = new byte[n / 2];
		for (int i = 0, j = 0; i < n; i += 2, j++)
			b[j] = (byte)((charToNibble(hexString.charAt(i)) << 4) | charToNibble(hexString.charAt(i + 1)));
		return b;
	}

	/**
	 * Convert a char (from the set 0..9, a..f, A..F) into it's int value
	 *
	 * @param c
	 * @return interger value of char
	 */
	private static int charToNibble(char c) {
		if ('0' <= c && c <= '9')
			return c - '0';
		if ('a' <= c && c <= 'f')
			return  c - 'a' + 0xA;
		if ('A' <= c && c <= 'F')
			return  c - 'A' + 0xA;
		throw new IllegalArgumentException(new StringBuffer().append(strings[0]).append(c).toString());
	}

	/**
	 * Performs the choice operation: bits of Y where X is set, else bits of Z
	 */
	private static int choose(int X, int Y, int Z) {
		return ((X & Y) | (~X & Z));
	}

	/**
	 * Performs the alternate choice operation: bits of X where Z is set, else bits of Y
	 */
	private static int chooseAlt(int X, int Y, int Z) {
		return ((X & Z) | (Y & ~Z));
	}

	/**
	 * Performs the parity operation
	 */
	private static int parity(int X, int Y, int Z) {
		return (X ^ Y ^ Z);
	}

	/**
	 * Performs the XOR mix operation
	 */
	private static int mixI(int X, int Y, int Z) {
		return (Y ^ (X | ~Z));
	}

	/**
	 * Performs the first 16 steps of the MD5 transform
	 */
	private void round1(int n) {
		int x = 16 * n;

		a = b + rotintlft(a + choose(b, c, d) +  ws[x] - 680876936/* 0xd76aa478 */, 7);

		d = a + rotintlft(d + choose(a, b, c) + ws[x +  1] - 389564586/* 0xe8c7b756 */, 12);

		c = d + rotintlft(c + choose(d, a, b) + ws[x +  2] + 606105819/* 0x242070db */, 17);

		b = c + rotintlft(b + choose(c, d, a) +  ws[x +  3] - 1044525330/* 0xC1BDCEEE */, 22);

		a = b + rotintlft(a + choose(b, c, d) + ws[x +  4] - 176418897/* 0xf57c0faf */, 7);

		d = a + rotintlft(d + choose(a, b, c) + ws[x +  5] + 1200080426/* 0x4787c62a */, 12);

		c = d + rotintlft(c + choose(d, a, b) + ws[x +  6] - 1473231341/* 0xa8304613 */, 17);

		b = c + rotintlft(b + choose(c, d, a) +  ws[x +  7] - 45705983/* 0xfd469501 */, 22);

		a = b + rotintlft(a + choose(b, c, d) + ws[x +  8] + 1770035416/* 0x698098d8 */, 7);

		d = a + rotintlft(d + choose(a, b, c) + ws[x +  9] - 1958414417/* 0x8b44f7af */, 12);

		c = d + rotintlft(c + choose(d, a, b) +  ws[x + 10] - 42063/* 0xffff5bb1 */, 17);

		b = c + rotintlft(b + choose(c, d, a) + ws[x + 11] - 1990404162/* 0x895cd7be */, 22);

		a = b + rotintlft(a + choose(b, c, d) + ws[x + 12] + 1804603682/* 0x6b901122 */, 7);

		d = a + rotintlft(d + choose(a, b, c) + ws[x + 13] - 40341101/* 0xfd987193 */, 12);

		c = d + rotintlft(c + choose(d, a, b) + ws[x + 14] - 1502002290/* 0xa679438e */, 17);

		b = c + rotintlft(b + choose(c, d, a) + ws[x + 15] + 1236535329/* 0x49b40821 */, 22);
	}

	/**
	 * Performs the second 16 steps of the MD5 transform
	 */
	private void round2(int n) {
		int x = 16 * n;

		a = b + rotintlft(a + chooseAlt(b, c, d) +  ws[x +  1] - 165796510/* 0xf61e2562 */, 5);

		d = a + rotintlft(d + chooseAlt(a, b, c) +  ws[x +  6] - 1069501632/* 0xc040b340 */, 9);

		c = d + rotintlft(c + chooseAlt(d, a, b) + ws[x + 11] + 643717713/* 0x265e5a51 */, 14);

		b = c + rotintlft(b + chooseAlt(c, d, a) + ws[x +  0] - 373897302/* 0xe9b6c7aa */, 20);

		a = b + rotintlft(a + chooseAlt(b, c, d) + ws[x +  5] - 701558691/* 0xd62f105d */, 5);

		d = a + rotintlft(d + chooseAlt(a, b, c) + ws[x + 10] + 38016083/* 0x2441453 */, 9);

		c = d + rotintlft(c + chooseAlt(d, a, b) + ws[x +  15] - 660478335/* 0xd8a1e681 */, 14);

		b = c + rotintlft(b + chooseAlt(c, d, a) + ws[x +  4] - 405537848/* 0xe7d3fbc8 */, 20);

		a = b + rotintlft(a + chooseAlt(b, c, d) + ws[x +  9] + 568446438/* 0x21e1cde6 */, 5);

		d = a + rotintlft(d + chooseAlt(a, b, c) + ws[x + 14] - 1019803690/* 0xc33707d6 */, 9);

		c = d + rotintlft(c + chooseAlt(d, a, b) +  ws[x +  3] - 187363961/* 0xf4d50d87 */, 14);

		b = c + rotintlft(b + chooseAlt(c, d, a) +  ws[x +  8] + 1163531501/* 0x455a14ed */, 20);

		a = b + rotintlft(a + chooseAlt(b, c, d) + ws[x + 13] - 1444681467/* 0xa9e3e905 */, 5);

		d = a + rotintlft(d + chooseAlt(a, b, c) +  ws[x +  2] - 51403784/* 0xfcefa3f8 */, 9);

		c = d + rotintlft(c + chooseAlt(d, a, b) + ws[x +  7] + 1735328473/* 0x676f02d9 */, 14);

		b = c + rotintlft(b + chooseAlt(c, d, a) + ws[x + 12] - 1926607734/* 0x8d2a4c8a */, 20);

	}

	/**
	 * Performs the third 16 steps of the MD5 transform
	 */
	private void round3(int n) {
		int x = 16 * n;

		a = b + rotintlft(a + parity(b, c, d) +  ws[x +  5] - 378558/* 0xfffa3942 */, 4);

		d = a + rotintlft(d + parity(a, b, c) +  ws[x +  8] - 2022574463/* 0x8771f681 */, 11);

		c = d + rotintlft(c + parity(d, a, b) + ws[x + 11] + 1839030562/* 0x6d9d6122 */, 16);

		b = c + rotintlft(b + parity(c, d, a) + ws[x + 14] - 35309556/* 0xfde5380c */, 23);

		a = b + rotintlft(a + parity(b, c, d) +  ws[x +  1] - 1530992060/* 0xa4beea44 */, 4);

		d = a + rotintlft(d + parity(a, b, c) +  ws[x +  4] + 1272893353/* 0x4bdecfa9 */, 11);

		c = d + rotintlft(c + parity(d, a, b) +  ws[x +  7] - 155497632/* 0xf6bb4b60 */, 16);

		b = c + rotintlft(b + parity(c, d, a) + ws[x + 10] - 1094730640/* 0xbebfbc70 */, 23);

		a = b + rotintlft(a + parity(b, c, d) + ws[x + 13] + 681279174/* 0x289b7ec6 */, 4);

		d = a + rotintlft(d + parity(a, b, c) +  ws[x +  0] - 358537222/* 0xeaa127fa */, 11);

		c = d + rotintlft(c + parity(d, a, b) +  ws[x +  3] - 722521979/* 0xd4ef3085 */, 16);

		b = c + rotintlft(b + parity(c, d, a) +  ws[x +  6] + 76029189/* 0x4881d05 */, 23);

		a = b + rotintlft(a + parity(b, c, d) +  ws[x +  9] - 640364487/* 0xd9d4d039 */, 4);

		d = a + rotintlft(d + parity(a, b, c) + ws[x + 12] - 421815835/* 0xe6db99e5 */, 11);

		c = d + rotintlft(c + parity(d, a, b) + ws[x + 15] + 530742520/* 0x1fa27cf8 */, 16);

		b = c + rotintlft(b + parity(c, d, a) +  ws[x +  2] - 995338651/* 0xc4ac5665 */, 23);
	}

	/**
	 * Performs the fourth 16 steps of the MD5 transform
	 */
	private void round4(int n) {
		int x = 16 * n;

		a = b + rotintlft(a + mixI(b, c, d) +  ws[x +  0] - 198630844/* 0xf4292244 */, 6);

		d = a + rotintlft(d + mixI(a, b, c) +  ws[x +  7] + 1126891415/* 0x432aff97 */, 10);

		c = d + rotintlft(c + mixI(d, a, b) + ws[x + 14] - 1416354905/* 0xab9423a7 */, 15);

		b = c + rotintlft(b + mixI(c, d, a) +  ws[x +  5] - 57434055/* 0xfc93a039 */, 21);

		a = b + rotintlft(a + mixI(b, c, d) + ws[x + 12] + 1700485571/* 0x655b59c3 */, 6);

		d = a + rotintlft(d + mixI(a, b, c) +  ws[x +  3] - 1894986606/* 0x8f0ccc92 */, 10);

		c = d + rotintlft(c + mixI(d, a, b) + ws[x + 10] - 1051523/* 0xffeff47d */, 15);

		b = c + rotintlft(b + mixI(c, d, a) +  ws[x +  1] - 2054922799/* 0x85845dd1 */, 21);

		a = b + rotintlft(a + mixI(b, c, d) +  ws[x +  8] + 1873313359/* 0x6fa87e4f */, 6);

		d = a + rotintlft(d + mixI(a, b, c) + ws[x + 15] - 30611744/* 0xfe2ce6e0 */, 10);

		c = d + rotintlft(c + mixI(d, a, b) +  ws[x +  6] - 1560198380/* 0xa3014314 */, 15);

		b = c + rotintlft(b + mixI(c, d, a) + ws[x + 13] + 1309151649/* 0x4e0811a1 */, 21);

		a = b + rotintlft(a + mixI(b, c, d) +  ws[x +  4] - 145523070/* 0xf7537e82 */, 6);

		d = a + rotintlft(d + mixI(a, b, c) + ws[x + 11] - 1120210379/* 0xbd3af235 */, 10);

		c = d + rotintlft(c + mixI(d, a, b) +  ws[x +  2] + 718787259/* 0x2ad7d2bb */, 15);

		b = c + rotintlft(b + mixI(c, d, a) +  ws[x +  9] - 343485551/* 0xeb86d391 */, 21);
	}

	/**
	 * Performs the 64 steps in the MD5 transform
	 */
	private void seed() {
		for (int k = 0; k < nw / 16; k++) {
			int aa = a;
			int bb = b;
			int cc = c;
			int dd = d;

			round1(k);
			round2(k);
			round3(k);
			round4(k);

			a += aa;
			b += bb;
			c += cc;
			d += dd;
		}
	}

	/**
	 * Performs the rotation left operation
	 */
	private static int rotintlft(int val, int numbits) {
		return ((val << numbits) | (val >>> (32 - numbits)));
	}

	/**
	 * Takes bytes 4 by 4 and converts them to hex
	 */
	private static String tohex(int nValue) {
		int i, j;
		String sOut;

		sOut = "";

		for (i = 0; i < 4; i++) {
			j = nValue;
			nValue >>= 8;
			sOut += Integer.toString((j >> 4) & 0x0F, 16);
			sOut += Integer.toString(j & 0x0f, 16);
		}

		return sOut;
	}


	/**
	 * First step of decoding an encoded string constant.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x58;
		}
		return chars;
	}

	/**
	 * Decodes an encoded string constant with a repeating five-value XOR key.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			char c = chars[i];
			int key;
			switch (i % 5) {
				case 0:
					key = 0x15;
					break;
				case 1:
					key = 0x19;
					break;
				case 2:
					key = 0x09;
					break;
				case 3:
					key = 0x72;
					break;
				default:
					key = 0x58;
					break;
			}
			chars[i] = (char) (c ^ key);
		}
		return new String(chars).intern();
	}

}
