package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman Key Agreement is used to perform SSH key exchange.
 *
 */
public class DiffieHellmanExchange extends KeyAgreement {

    public static final String PROTOCOL_NAME;
    private static final String KEY_ALGORITHM;
    private static final String DIGEST_ALGORITHM;

    private static final BigInteger GENERATOR;
    private static final BigInteger PRIME;
    private static final DHParameterSpec PARAM_SPEC;

    private KeyPair keyPair = null;
    private BigInteger localPublic = null;
    private BigInteger remotePublic = null;
    private byte[] hostKey = null;
    private final MessageDigest digest;
    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;

    private static final String[] strings = {
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
            decodeString(toCharArray("")),
    };

    // Constants:
    static {
        KEY_ALGORITHM = decodeString(toCharArray(""));
        DIGEST_ALGORITHM = decodeString(toCharArray(""));
        PROTOCOL_NAME = decodeString(toCharArray(""));

        GENERATOR = BigInteger.valueOf(2);
        PRIME = new BigInteger(decodeString(toCharArray("")),16);
        PARAM_SPEC = new DHParameterSpec(PRIME, GENERATOR);
    }

    static Class classFor30;
    static Class classFor31;

    /**
     * Constructs a new instance of type <code>DiffieHellmanExchange</code>.
     *
     * @param connection connection with which this exchange is associated
     * @throws KeyExchangeException when a cryptography error occurs
     */
    public DiffieHellmanExchange(AbstractSecureConnection connection)
        throws KeyExchangeException {

        super(PROTOCOL_NAME, connection);

        try {
            digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }

        initKeys();
    }

    private void initKeys() {
        provider.registerMessage(30, classFor30 != null
                                     ? classFor30
                                     : (classFor30 = loadClass(strings[1])));
        provider.registerMessage(31, classFor31 != null
                                     ? classFor31
                                     : (classFor31 = loadClass(strings[0])));
    }

    /**
     * Creates a DH key exchange context.
     *
     * @param serverSide whether the server's signature over the exchange hash is verified
     * @param keyCodec   key codec for the resulting exchange
     * @return resulting key derivation
     * @throws IOException when an I/O error occurs
     */
    public synchronized KeyDerivation createContext(boolean serverSide,
                                                    AbstractKeyCodec keyCodec)
        throws IOException {

        int count = KeyAgreement.instanceCount;
        generateKeyPair();
        localPublic = ((DHPublicKey)keyPair.getPublic()).getY();

        // Send the 'e':
        DhInitMessage dhInit = new DhInitMessage(localPublic);
        provider.send(dhInit);

        AbstractMessage packet = provider.receive();
        checkReplyType(packet);

        KexDhReply dhReply = (KexDhReply)packet;
        remotePublic = dhReply.getF();
        computeSharedSecret(remotePublic);
        hostKey = dhReply.getServerHostKey();
        verifyHostKey();

        computeHash();
        if (serverSide) {
            keyCodec.verify(keyCodec.decodeSignature(dhReply.getSignature()), exchangeHash, keyCodec.decodePublicKey(hostKey));
        }

        KeyDerivation keyDerivation = new KeyDerivation(sharedSecret, exchangeHash, digest);
        if (Event.eventToggle) {
            count++;
            KeyAgreement.instanceCount = count;
        }
        return keyDerivation;
    }

    private void verifyHostKey()
        throws WrappedIOException {

        if (!provider.getInfo().
            isAllowed(provider.getSocket().getInetAddress(), hostKey)) {
            throw new HostKeyException(strings[5]);
        }
    }

    /**
     * Creates a DH key exchange context.
     *
     * @param keyPair the local key pair
     * @param keyCodec   key codec for the resulting exchange
     * @return resulting key derivation
     * @throws IOException when an I/O error occurs
     */
    public synchronized KeyDerivation createContext(KeyPair keyPair,
                                                    AbstractKeyCodec keyCodec)
        throws IOException {

        int count = KeyAgreement.instanceCount;
        generateKeyPair();
        remotePublic = ((DHPublicKey)this.keyPair.getPublic()).getY();

        // Receive the 'e':
        AbstractMessage packet = provider.receive();
        checkInitType(packet);

        DhInitMessage dhInit = (DhInitMessage)packet;
        localPublic = dhInit.getE();
        computeSharedSecret(localPublic);
        hostKey = keyCodec.encodePublicKey(keyPair.getPublic());
        computeHash();

        byte[] hostSignature = keyCodec.sign(exchangeHash, keyPair.getPrivate());
        KexDhReply dhReply = new KexDhReply(hostKey, remotePublic, hostSignature);
        provider.send(dhReply);
        KeyDerivation keyDerivation = new KeyDerivation(sharedSecret, exchangeHash, digest);
        if (count != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
        return keyDerivation;
    }

    /**
     * Generates a local DH key pair.
     *
     * @throws KeyExchangeException when the key pair's not generated
     */
    private void generateKeyPair()
        throws KeyExchangeException {

        int count = KeyAgreement.instanceCount;
        try {
            KeyPairGenerator keyPairGen = null;
            String provider = (System.getProperties().getProperty(strings[3]));
            keyPairGen = (provider != null && !provider.trim().equals(""))
                         ? KeyPairGenerator.getInstance(DiffieHellmanExchange.KEY_ALGORITHM, provider)
                         : KeyPairGenerator.getInstance(DiffieHellmanExchange.KEY_ALGORITHM);
            keyPairGen.initialize(PARAM_SPEC);

            BigInteger y = null;
            do {
                keyPair = keyPairGen.genKeyPair();

                // Check that y > 1 and y < p:
                y = ((DHPublicKey)keyPair.getPublic()).getY();
            } while ((y.compareTo(BigInteger.ONE) <= 0
                      || y.compareTo(PRIME) >= 0)
            && count == 0);

        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
    }


    /**
     * Verifies that the specified message is a key exchange reply.
     *
     * @param input message to verify
     * @throws KeyExchangeException when <code>input</code> is not a valid DH reply
     */
    private void checkReplyType(AbstractMessage input)
        throws KeyExchangeException {

        if (!(input instanceof KexDhReply)) {
            throw new KeyExchangeException(new StringBuffer().append(strings[2]).
                                           append(input.getType()).toString());
        }
    }

    /**
     * Verifies that the specified message is a key exchange init.
     *
     * @param input message to verify
     * @throws KeyExchangeException when <code>input</code> is not a valid DH init
     */
    private void checkInitType(AbstractMessage input)
        throws KeyExchangeException {

        if (!(input instanceof DhInitMessage)) {
            throw new KeyExchangeException(new StringBuffer().append(strings[2]).
                                           append(input.getType()).toString());
        }
    }

    /**
     * Computes a shared secret which is to be used to secure a connection.
     *
     * @param publicKey key used to compute the shared secret
     * @throws KeyExchangeException when the shared secret's not computed
     */
    private void computeSharedSecret(BigInteger publicKey)
        throws KeyExchangeException {

        // The remote value must satisfy 1 < y < p - 1, else the secret is predictable
        if (publicKey.compareTo(BigInteger.ONE) <= 0
            || publicKey.compareTo(PRIME.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value");
        }
        // (y ^ x) mod p, where y is the remote public value and x is the local private key
        BigInteger secret = ((publicKey.modPow(((DHPrivateKey)keyPair.
                                                getPrivate()).getX(), PRIME)));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            BigIntegerCodec.write(secret, stream);
            sharedSecret = stream.toByteArray();
        } catch (IOException ioe) {
            throw new KeyExchangeException(ioe);
        }
    }


    /**
     * Computes the exchange hash.
     *
     * @throws KeyExchangeException when the hash's not computed
     */
    private void computeHash()
        throws KeyExchangeException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        AlgorithmNegotiator algorithms = provider.getNegotiated();

        try {
            // 1). writing client version:
            ByteBlock.writePrefixedBytes(provider.getLocalIdent().toString().
                                         getBytes(strings[4]), stream);

            // 2). writing server version:
            ByteBlock.writePrefixedBytes(provider.getRemoteIdent().toString().
                                         getBytes(strings[4]), stream);

            // 3). writing client key init:
            ByteBlock.writePrefixedBytes(serialize(algorithms.getClientAlgorithms()), stream);

            // 4). writing server key init:
            ByteBlock.writePrefixedBytes(serialize(algorithms.getServerAlgorithms()), stream);

            // 5). writing server key blob:
            ByteBlock.writePrefixedBytes(hostKey, stream);

            // 6). writing local public key (e):
            BigIntegerCodec.write(localPublic, stream);

            // 7). writing remote public key (f):
            BigIntegerCodec.write(remotePublic, stream);

            // 8). writing shared secret:
            stream.write(sharedSecret);

            // 9). now compute fingerprint:
            digest.reset();

            exchangeHash = digest.digest(stream.toByteArray());
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    private byte[] serialize(KexInitPacket packet)
        throws IOException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        packet.writeTo(stream);
        return stream.toByteArray();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toCharArray(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'c';
        }
        return chars;
    }

    private static String decodeString(final char[] chars) {
        char[] buffer = chars;
        for (int i=0, length; ((length = chars.length) > i); i++) {
            char c = buffer[i];
            int key;
            switch (i % 5) {
                case 0: key = '\t'; break;
                case 1: key = '\u0014'; break;
                case 2: key = '/'; break;
                case 3: key = ']'; break;
                default: key = 'c';
            }
            buffer[i] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
