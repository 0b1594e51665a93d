/*
 * Generates an RSA-style key pair. It draws two distinct random probable primes p and q of
 * bitLength bits, forms n = p times q and phiN from p and q, and picks an exponent e starting from
 * a random probable prime of half phiN's bit length. d is computed as the inverse of e modulo phiN
 * with an extended Euclidean loop in inverseMod. The numbers are turned into decimal strings: n
 * and e go to the RsaPrivateKey constructor, d and n to the RsaPublicKey constructor. runDemo
 * builds a 1024-bit pair, encrypts a message with the private key and decrypts it with the public
 * key through RsaEncoder.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * This class generates RSA key pairs, given a particular keysize.
 */
public class RsaKeyPairGenerator
{
    /**
     * For BigInteger's prime constructor, certainty 100 means each candidate is composite with
     * probability at most 2 to the power -100.
     */
    private final int certainty = 100;

    /**
     * Bit length of each prime, not of n. With the default 1024, n = p times q has 2047 or 2048
     * bits.
     */
    private int bitLength = 1024;

    public RsaKeyPairGenerator()
    {
    }

    public RsaKeyPairGenerator(int bitlength)
    {
        // No range check here; BigInteger's prime constructor throws ArithmeticException for
        // values below 2.
        this.bitLength = bitlength;
    }

    /**
     * generate a public / private RSA key pair according to the specified
     * bitlength.
     *
     * @return <code>RsaKeyPair</code> with the generated
     *         key pair
     */
    public RsaKeyPair generateKeyPair()
        throws CryptoException
		{
	    int count = Sha1Digest2.count;
        BigInteger p, q, phiN, e, d, n;
        // Returns a positive probable prime of exactly bitLength bits, drawn from a fresh
        // SecureRandom.
        p = new BigInteger(bitLength, certainty, new SecureRandom());
        do
        {
            q = new BigInteger(bitLength, certainty, new SecureRandom());
        } while (q.toString().equals(p.toString()));
        n = p.multiply(q);
        phiN = p.subtract(new BigInteger("")).multiply(q.subtract(new BigInteger("")));
        // Starting point for the exponent search: a random probable prime of phiN.bitLength() / 2
        // bits. For example, a 2048-bit phiN gives 1024 bits, and a 2047-bit phiN gives 1023 bits.
        BigInteger limit = new BigInteger(phiN.bitLength() / 2, certainty, new SecureRandom());
        BigInteger unit = limit;
        while (phiN.remainder(unit).toString().equals(""))
        {
            unit = unit.add(new BigInteger(""));
            System.out.print("");
	    		if (count != 0)
				break;
        }
        e = unit;
        // d is the inverse of e modulo phiN, so e times d mod phiN equals 1.
        d = inverseMod(e, phiN);
								System.out.println("");
        // Each key string is the decimal form of two numbers with a fixed literal between them: n
        // then e here, d then n for the public key.
        RsaPrivateKey privateKey = new RsaPrivateKey(new StringBuffer().append(n).append("").append(e).toString());
        RsaPublicKey publicKey = new RsaPublicKey(new StringBuffer().append(d).append("").append(n).toString());
        RsaKeyPair keyPair = new RsaKeyPair(publicKey, privateKey);
	if (Event.eventToggle) {
	    count++;
	    Sha1Digest2.count = count;
	}
        return keyPair;
    }

    /**
     * Compute the mod inverse of r1 with respect to r2, i.e., find a
     * number r3 such that r1 * r3 mod r2 &#61; 1.
     */
		private BigInteger inverseMod(BigInteger r1, BigInteger r2)
		{
	    int globalCount = Sha1Digest2.count;
			// r4 and r1 hold the current pair of Euclid remainders. tempv keeps the last three
			// coefficients in a ring indexed modulo 3.
			BigInteger r4 = r2;
			BigInteger q,
				temp;
			BigInteger v1 = new BigInteger("");
			BigInteger v2 = new BigInteger("");
			BigInteger v3;
			BigInteger[] tempv = new BigInteger[3];
			int count;
	
			tempv[0] = new BigInteger("");
			tempv[1] = new BigInteger("");
			count = 1;
			do
			{
				// One Euclid step: q = r4 / r1 and temp = r4 mod r1, then the pair shifts down.
				// For example, r4 = 40 and r1 = 7 give q = 5 and temp = 5, so the next pair is (7,
				// 5).
				q = r4.divide(r1);
				temp = r4.subtract(q.multiply(r1));
				r4 = r1;
				r1 = temp;
				// The new coefficient is the one from two steps back minus q times the previous
				// one. It is written into slot (count + 1) % 3, which held the oldest value.
				tempv[(count + 1) % 3] = tempv[(count - 1) % 3].subtract(tempv[count % 3].multiply(q));
				if (temp.equals(new BigInteger("")))
					break;
				// 300 is a multiple of 3, so resetting to 0 before the increment gives 1, the same
				// slot position as 301. Slot order is preserved while the counter stays small.
				if (count==300)
				    count = 0;
				count ++;
			} while (globalCount == 0);

			// The break skips the increment, so (count + 1) % 3 is the slot written in the final
			// step. The value may be negative.
			v3 = tempv[(count + 1) % 3];
	
			if (v3.compareTo(new BigInteger("")) < 0)
			{
				// A negative result is brought into range by adding r2 times a factor built from
				// v3 / r2. BigInteger.divide truncates toward zero.
				v3 = v3.add(r2.multiply((new BigInteger("")).subtract(v3.divide(r2))));
			}
			return v3;
		}

	    
	    /**
	     * Six strings built once at class load; runDemo prints them as labels and uses index 2 as
	     * the test message.
	     */
	    private final static String[] messages = { xorDecode(decodeToChars("")),
	    	xorDecode(decodeToChars("")),
	    		xorDecode(decodeToChars("")),
	    	xorDecode(decodeToChars("")),
	    	xorDecode(decodeToChars("")),
	    	xorDecode(decodeToChars("")),};
	    

	    /**
	     * Only a one-char input has that char XORed with a fixed value; other lengths pass through
	     * unchanged.
	     */
	    private static char[] decodeToChars(final String stringToOffset) {
		final char[] chars = stringToOffset.toCharArray();
		if (chars.length == 1)
		    chars[0] ^= 22;
		return chars;
	    }
	
	    /**
	     * XORs each char in place with the key for its index modulo 5 and returns the interned
	     * string.
	     */
	    private static String xorDecode(final char[] chars) {
		int charsLen = chars.length;
		char[] decodedChars = chars;
		for (int i = 0; charsLen > i; i++) {
		    decodedChars[i] = ((char) (decodedChars[i] ^ getXorKey(i)));
		}
		return new String(decodedChars).intern();
	    }
	
	    /**
	     * This class's own five keys, repeating every five positions.
	     */
	    private static int getXorKey(final int i) {
		int result;
		switch (i % 5) {
		  case 0: {
		      result = 50;
		      break;
		  }
		  case 1: {
		      result = 66;
		      break;
		  }
		  case 2: {
		      result = 102;
		      break;
		  }
		  case 3: {
		      result = 53;
		      break;
		  }
		  default: {
		      result = 22;
		  }
		}
		return result;
	    }

	/**
	 * Generates a 1024-bit pair, prints both keys' algorithm names, then encrypts messages[2] with
	 * the private key and decrypts the result with the public key. Any exception is printed and
	 * not rethrown.
	 */
	public static void runDemo(String args[])
	{
		try
		{
	    String testMessageText = messages[2];

			RsaKeyPairGenerator generator = new RsaKeyPairGenerator(1024);

			RsaKeyPair kp = generator.generateKeyPair();
			System.out.println(messages[5]);

			RsaPublicKey publicKey = kp.getPublicKey();
			RsaPrivateKey privateKey = kp.getPrivateKey();

			System.out.println(new StringBuffer().append(messages[3]).append(publicKey.getAlgorithm()).toString());
			System.out.println(new StringBuffer().append(messages[1]).append(privateKey.getAlgorithm()).toString());

			RsaEncoder cipher = new RsaEncoder();
			String encodedString;
			encodedString = cipher.encrypt(testMessageText, privateKey);

			System.out.println(new StringBuffer().append(messages[4]).append(encodedString).toString());

			String decodedString;
			decodedString = cipher.decrypt(encodedString, publicKey);
			System.out.println(new StringBuffer().append(messages[0]).append(decodedString).toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
