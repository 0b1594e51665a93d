package com.elrorio.inet;


import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.logging.Level;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

/**
 * Server side of the Diffie-Hellman key exchange over a fixed group: answers the client's public
 * value (e) with the host key, its own public value (f) and the signed exchange hash, and hands the
 * shared secret and the exchange hash to the transport for key derivation.
 */
public class KeyExchangeHandler extends AbstractDiffieHellman implements RecordEventHandler {

    /** Generator of the default group. */
    public static final int DEFAULT_MODULUS_LENGTH = TWO.intValue();

    /** Prime of the default group, in hexadecimal. */
    public static final String DEFAULT_CHANNEL_TYPE = PRIME_HEX.toString(16);

    /**
     * @param generator the group's generator
     * @param prime the group's prime, in hexadecimal
     * @param provider the security provider for key generation, or <code>null</code> for the default
     */
    public KeyExchangeHandler(int generator, String prime, String provider) {
        super(BigInteger.valueOf(generator), new BigInteger(prime, 16), provider);
    }

    /**
     * Binds this handler to the session for BinaryDataCommand packets, which carry the client's
     * public value e; without this binding onRecord is never called.
     */
    protected void onProcessed(Session session) {
        session.bind(BinaryDataCommand.class, this);
    }

    /**
     * Any failure is logged and closes the session. The packet is marked handled in every case,
     * failure included.
     */
    public void onRecord(BinaryDataCommand init) {
        Session session = init.getConnection();
        try {
            // The host key pair is needed first: its public key goes into the exchange hash and
            // its private key signs that hash.
            KeyPair hostKeys = new KeyPairTask(session).dispatch().getKeyPair();
            byte[] hostKey = new PublicKeyEvent2(session, hostKeys.getPublic()).awaitResponse().getResponse();

            // A fresh Diffie-Hellman pair is made for each exchange; f is its public value and its
            // private value combines with e into the shared secret.
            BigInteger e = init.getAsBigInteger();
            KeyPair keys = generateKeyPair();
            BigInteger f = ((DHPublicKey)keys.getPublic()).getY();
            byte[] secret = computeSharedSecret(((DHPrivateKey)keys.getPrivate()).getX(), e);

            ChannelBuffer digest = new ByteDigest();
            // The same digest instance is passed to KeyExchangeEvent below, so key derivation uses
            // the hash function that made this hash.
            byte[] hash = exchangeHash(session, digest, hostKey, e, f, secret);
            // The signature covers the exchange hash, not the individual values.
            byte[] signature = new SignCommand(session, hostKeys.getPrivate(), hash).process().getSignature();

            // f is written as two's complement bytes, so a value whose top bit is set gets a
            // leading zero byte.
            new BinaryTripletCommand(session, hostKey, f.toByteArray(), signature).send();
            // Key derivation is started only after the reply has been sent.
            new KeyExchangeEvent(session, secret, hash, digest).dispatch();
        } catch (Exception x) {
            logger.log(Level.WARNING, x.getMessage(), x);
            session.close();
        } finally {
            init.setHandled();
        }
    }

    /**
     * Computes the exchange hash over the identification lines, the key exchange init packets,
     * the host key, both public values and the shared secret.
     */
    protected byte[] exchangeHash(Session session, ChannelBuffer digest, byte[] hostKey, BigInteger e, BigInteger f, byte[] secret)
            throws Exception {
        // Both sides must hash exactly these fields in exactly this order; any change gives a
        // different hash, and the signature no longer verifies on the other side.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBlock.writePrefixedBytes(ConnectionOptions.getSecondaryOption(session).toString().getBytes("US-ASCII"), out);
        ByteBlock.writePrefixedBytes(ConnectionOptions.getPrimaryOption(session).toString().getBytes("US-ASCII"), out);
        ByteBlock.writePrefixedBytes(SessionOptions.getSecondaryKey(session), out);
        ByteBlock.writePrefixedBytes(SessionOptions.getPrimaryKey(session), out);
        ByteBlock.writePrefixedBytes(hostKey, out);
        BigIntegerCodec.write(e, out);
        BigIntegerCodec.write(f, out);
        // The secret is written without a length prefix added here, so it must already be in the
        // form the hash expects.
        out.write(secret);
        // Reset drops anything left in the digest from an earlier use.
        digest.reset();
        digest.write(out.toByteArray());
        return digest.toByteArray();
    }
}
