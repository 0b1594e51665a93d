/*
 * Serializes a PublicKeyMap to a stream and reads one back. The layout is an unsigned 32-bit
 * count, then for each alias the alias written with label followed by the key's X.509 encoding,
 * then, after all entries, one creation date per alias in the same order. read consumes the stream
 * in exactly that order and decodes each key by trying the supported algorithms in turn. Both
 * methods close the stream they are given and rethrow any failure as an IOException.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Represents public-key map assembler.
 * 
 */
public class PublicKeyMapAssembler {

    //---------------------------------------------------------------------
    // Public instance methods
    //---------------------------------------------------------------------

    /**
     * Writes public-key map to stream.
     * @param publicKeyMap public-key map
     * @param output output stream
     * @throws IOException on I/O exception
     */
    public static void write(PublicKeyMap publicKeyMap, OutputStream output) throws IOException {
        try {
            // DateAssembler.write fetches the aliases again later. While the map is unchanged,
            // HashMap iteration yields the same order, which keeps the dates aligned with the
            // keys.
            String[] aliases = publicKeyMap.getAliases();

            // The count comes first so that read can size its record array before reading any
            // entries.
            Uint32.writeValue(aliases.length, output);

            for (int $ = 0; $ < aliases.length; $ ++) {
                String alias = aliases[$];
                Data.writeValue(alias, label, output);

                // get asserts that the alias exists, which holds here because the alias came from
                // getAliases.
                KeyAssembler.write(publicKeyMap.get(alias).getKey(), output);
            }

            // The dates follow all the keys instead of being interleaved with them, so read must
            // consume them last.
            DateAssembler.write(publicKeyMap, output);

        } catch (Throwable err) {
            // Every Throwable, including errors, is wrapped, and only its message survives.
            throw new IOException(err.getMessage());
        } finally {
            // The caller's stream is closed even on success, so nothing more can be written to it
            // afterwards.
            IOTools.close(output);
        }
    }

    /**
     * Reads public-key map from stream.
     * @param input input stream
     * @return public-key map
     * @throws IOException on I/O exception
     */
    public static PublicKeyMap read(InputStream input) throws IOException {
        try {
            // The count is read as an unsigned 32-bit value and cast to int.
            int numberOfKeys = (int)Uint32.readValue(input);

            PublicKeyMap publicKeyMap = new PublicKeyMap();

            // Records are kept in read order so that DateAssembler.read can assign the trailing
            // dates by position.
            PublicKeyRecord[] publicKeys = new PublicKeyRecord[numberOfKeys];

            for (int $ = 0; $ < publicKeys.length; $ ++) {
                String alias = Data.readValue(input, label);
                PublicKey key = KeyAssembler.read(input);

                publicKeys[$] = new PublicKeyRecord(key);
                // set asserts the alias is new, so a stream with a repeated alias fails and
                // surfaces as an IOException.
                publicKeyMap.set(alias, publicKeys[$]);
            }

            DateAssembler.read(publicKeys, input);

            return publicKeyMap;

        } catch (Throwable err) {
            throw new IOException(err.getMessage());
        } finally {
            IOTools.close(input);
        }
    }

    //---------------------------------------------------------------------
    // Helper methods
    //---------------------------------------------------------------------

    private PublicKeyMapAssembler() {
        // block instantiation
    }

    //---------------------------------------------------------------------
    // Class attributes
    //---------------------------------------------------------------------

    private static final String label = decodeString(toKeyChars(""));
    /**
     * Holds the algorithm names that KeyAssembler.read tries, in this order.
     */
    private static final String[] SUPPORTED_ALGORITHMS = new String[] { decodeString(
            toKeyChars("")), decodeString(toKeyChars("")), decodeString(
            toKeyChars("")) };
    
    /**
     * XORs with 0x2f only for a one-character string; any other string passes through unchanged.
     */
    private static char[] toKeyChars(String string) {
    	char[] chars = string.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x2f;
		return chars;
	}

	/**
	 * Same five-value XOR cycle by position mod 5 as the other classes, but with this class's own
	 * key values.
	 */
	private static String decodeString(char[] s) {
		char[] k = s;
		for (int n = s.length, $ = 0; n>$; $++) {
			int keyChar;

			switch ($ % 5) {
			case 0:
				keyChar = 17;
				break;
			case 1:
				keyChar = 26;
				break;
			case 2:
				keyChar = 69;
				break;
			case 3:
				keyChar = 92;
				break;
			default:
				keyChar = 47;
			}
			k[$] ^= keyChar;
		}
		return new String(k).intern();
	}
    
    //---------------------------------------------------------------------
    // Inner classes
    //---------------------------------------------------------------------

    public static class DateAssembler {

        /**
         * Writes the creation dates of the records, in the order of the aliases.
         */
        public static void write(PublicKeyMap publicKeyMap, OutputStream output) throws IOException {
            // Writes one date per alias, in the order getAliases returns them.
            String[] aliases = publicKeyMap.getAliases();
            for (int $ = 0; $ < aliases.length; $++) {
                Data.writeDate(publicKeyMap.get(aliases[$]).getCreationDate(), output);
            }
        }

        /**
         * Reads the creation dates written by {@link #write} into the records.
         */
        public static void read(PublicKeyRecord[] publicKeys, InputStream input) throws IOException {
            // Assigns one date per record in array order, so the array must be in the order the
            // keys were written.
            for (int $ = 0; $ < publicKeys.length; $++) {
                publicKeys[$].setCreationDate(Data.readDate(input));
            }
        }

        private DateAssembler() {
            // block instantiation
        }

    }

    public static class KeyAssembler {
        //---------------------------------------------------------------------
        // Public instance methods
        //---------------------------------------------------------------------

        /**
         * Write public-key to stream.
         *
         * @param publicKey public-key
         * @param output stream
         * @throws IOException on I/O error
         */
        public static void write(PublicKey publicKey, OutputStream output) throws IOException {
            // The X.509 encoding is written with Data.writeValue and read back with the matching
            // Data.readValue.
            Data.writeValue(publicKey.getEncoded(), output);
        }

        /**
         * Reads public-key from stream.
         *
         * @param input stream
         * @return public-key
         * @throws IOException on I/O error
         */
        public static PublicKey read(InputStream input) throws IOException {
            byte[] encodedKey = Data.readValue(input);
            try {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
                // The first algorithm whose factory accepts the encoding wins, so the order of
                // SUPPORTED_ALGORITHMS decides which one is used when several accept it.
                for (int $ = 0; $ < SUPPORTED_ALGORITHMS.length; $++) {
                    PublicKey publicKey = generateKey(keySpec, SUPPORTED_ALGORITHMS[$]);
                    if (null != publicKey) {
                        return publicKey;
                    }
                }
                // Reached only when no supported algorithm accepted the encoding.
                throw new Exception(errorMessage);
            } catch (Exception err) {
                throw new IOException(err.getMessage());
            }
        }

        private static PublicKey generateKey(KeySpec keySpec, String algorithm) {
            try {
                // Uses the default provider. Any failure returns null so that the loop tries the
                // next algorithm.
                return KeyFactory.getInstance(algorithm).generatePublic(keySpec);
            } catch (Exception err) {
                return null;
            }
        }

        //---------------------------------------------------------------------
        // Helper methods
        //---------------------------------------------------------------------

        private KeyAssembler() {
            // block instantiation
        }

        //---------------------------------------------------------------------
        // Class attributes
        //---------------------------------------------------------------------

        private static final String errorMessage = decodeString(toKeyChars(
                ""));

		/**
		 * XORs with 0x4a only for a one-character string; any other string passes through
		 * unchanged.
		 */
		private static char[] toKeyChars(String string) {
	    	char[] chars = string.toCharArray();
	    	if (chars.length == 1)
	    		chars[0] ^= 0x4a;
			return chars;
		}

		/**
		 * XORs each character with a key chosen by its position mod 5, using this class's own five
		 * values.
		 */
		private static String decodeString(char[] s) {
			char[] k = s;
			for (int n = s.length, $ = 0; n>$; $++) {
				int keyChar;

				switch ($ % 5) {
				case 0:
					keyChar = 115;
					break;
				case 1:
					keyChar = 77;
					break;
				case 2:
					keyChar = 98;
					break;
				case 3:
					keyChar = 9;
					break;
				default:
					keyChar = 74;
				}
				k[$] ^= keyChar;
			}
			return new String(k).intern();
		}
        
    }

}
