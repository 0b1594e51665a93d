package com.elrorio.inet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Message authentication code computed with a JCE <code>Mac</code>.
 *
 */
public final class HmacDigest
    implements BufferAccess {

    private final Mac mac;

    /**
     * @param algorithm MAC algorithm
     * @param provider  JCE provider or <code>null</code> for the default one
     * @param key       key
     */
    public HmacDigest(final String algorithm,
                      final String provider,
                      final byte[] key) {

        try {
            mac = provider != null
                  ? Mac.getInstance(algorithm, provider)
                  : Mac.getInstance(algorithm);

            SecretKeySpec keySpec = new SecretKeySpec(key, mac.getAlgorithm());
            mac.init(keySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getPosition() {
        return mac.getMacLength();
    }

    // Feeds the int to the MAC in big-endian byte order.
    public void setPosition(int value) {
        mac.update((byte)(value >>> 24));
        mac.update((byte)(value >>> 16));
        mac.update((byte)(value >>> 8));
        mac.update((byte)value);
    }

    public void writeBytes(byte[] buffer,
                           int offset,
                           int length) {

        mac.update(buffer, offset, length);
    }

    public void writeBytesAt(byte[] buffer,
                                 int offset) {

        try {
            mac.doFinal(buffer, offset);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

}
