/*
 * Runs a two-step public-key authentication over the destination channel. onStart registers a
 * result class for message code 60; execute then sends a request with a false flag, the algorithm
 * name and the encoded public key, and requires a PublicKeyInfo reply before sending a second
 * request that also carries a signature. The signed bytes are the session id, the byte 50, user
 * name, host, protocol name, a true flag, algorithm name and public key, signed with the
 * connection's private key.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Public key authentication task.
 */
public class KeyExchangeTask extends AbstractTransferTask {

    private static final char[] ENCODED_MASKS = { 108, 14, 46, 119, 14 };

    public static final String PROTOCOL_NAME;

    private static final String CHARSET;

    /**
     * Filled on the first onStart and then shared by every instance and clone, since the field is
     * static.
     */
    static Class resultClass;

    private static final String[] ENCODED_STRINGS;

    static {
        // decode reads ENCODED_MASKS, which is assigned earlier in textual order, so it is already
        // set when this block runs.
        CHARSET = decode(toXorChars(""));
        PROTOCOL_NAME = decode(toXorChars(""));
        ENCODED_STRINGS = new String[] { decode(toXorChars("")), decode(toXorChars("")) };
    }

    /**
     * Default constructor.
     */
    public KeyExchangeTask() {
    }

    /**
     * Copy constructor.
     * @param source source not null
     */
    public KeyExchangeTask(KeyExchangeTask source) {
        super(source);
    }

    /**
     * Creates a clone of the object.
     * @return a clone of the object.
    */
    public Object clone() {
        // Builds the clone through the copy constructor rather than Object.clone.
        return new KeyExchangeTask(this);
    }

    /**
     * On start event.
     */
    protected void onStart() {
        super.onStart();
        // the class is loaded by name once and cached
        destination.registerMessage(60, resultClass == null ? (resultClass = classForName(ENCODED_STRINGS[1])) : resultClass);
    }

    /**
     * Executes transfer.
     * @throws Exception in case of failure
     */
    protected void execute() throws Exception {
        // step 1
        AbstractMessage request = buildFirstMessage();
        destination.send(request);
        // A reply that is not a PublicKeyInfo throws ProtocolException here, so the signed second
        // request is never sent.
        final AbstractMessage firstResult = readResponse();
        checkResultType(firstResult);
        // step 2
        request = buildSecondMessage();
        destination.send(request);
        checkResponse(readResponse());
    }

    private AbstractMessage buildFirstMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The two requests differ only in this leading flag (FALSE here, TRUE in
        // buildSecondMessage) and in the signature appended to the second one.
        BooleanValue.FALSE.writeTo(out);
        final AbstractKeyCodec helper = createSignatureHelper();
        ByteBlock.writePrefixedBytes(helper.getAlgorithmName().getBytes(CHARSET), out);
        ByteBlock.writePrefixedBytes(helper.encodePublicKey(connection.getKeyPair().getPublic()), out);
        return new AuthenticationRequest(connection.getUserName(), host, PROTOCOL_NAME, out.toByteArray());
    }

    private AbstractMessage buildSecondMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BooleanValue.TRUE.writeTo(out);
        final AbstractKeyCodec helper = createSignatureHelper();
        ByteBlock.writePrefixedBytes(helper.getAlgorithmName().getBytes(CHARSET), out);
        ByteBlock.writePrefixedBytes(helper.encodePublicKey(connection.getKeyPair().getPublic()), out);
        ByteBlock.writePrefixedBytes(buildSignedPayload(), out);
        return new AuthenticationRequest(connection.getUserName(), host, PROTOCOL_NAME, out.toByteArray());
    }

    /**
     * Creates a new registry and codec on each call, chosen by the public key's algorithm name;
     * one execute calls it three times.
     */
    private AbstractKeyCodec createSignatureHelper() throws WrappedIOException {
        final AlgorithmRegistry registry = new AlgorithmRegistry();
        return registry.createAlias(connection.getKeyPair().getPublic().getAlgorithm());
    }

    private byte[] buildSignedPayload() throws IOException {
        ByteArrayOutputStream bufferedResponse = new ByteArrayOutputStream();
        ByteBlock.writePrefixedBytes(destination.getSessionId(), bufferedResponse);
        // The field order from here on fixes the exact bytes that get signed, so reordering these
        // writes changes the signature.
        UnsignedByte.writeUnsigned(50, bufferedResponse);
        ByteBlock.writePrefixedBytes(connection.getUserName().getBytes(CHARSET), bufferedResponse);
        ByteBlock.writePrefixedBytes(host.getBytes(CHARSET), bufferedResponse);
        ByteBlock.writePrefixedBytes(PROTOCOL_NAME.getBytes(CHARSET), bufferedResponse);
        BooleanValue.writeBoolean(true, bufferedResponse);
        final AbstractKeyCodec helper = createSignatureHelper();
        ByteBlock.writePrefixedBytes(helper.getAlgorithmName().getBytes(CHARSET), bufferedResponse);
        ByteBlock.writePrefixedBytes(helper.encodePublicKey(connection.getKeyPair().getPublic()), bufferedResponse);
        final byte[] signedMessage = bufferedResponse.toByteArray();
        // Signs the whole buffer with the private key of the same key pair whose public key was
        // written into it.
        return helper.sign(signedMessage, connection.getKeyPair().getPrivate());
    }

    private void checkResultType(final AbstractMessage result) throws ProtocolException {
        if (result instanceof PublicKeyInfo) {
            return;
        }
        // A null result also lands here, because instanceof is false for null, and it is appended
        // as "null".
        throw new ProtocolException(ENCODED_STRINGS[0] + result);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an error and keeps the original exception as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XORs each char in place with the mask at its index modulo the mask count, then returns the
     * interned string.
     */
    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= ENCODED_MASKS[i % ENCODED_MASKS.length];
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();

        // A one-char input gets an extra XOR with the last mask before decode runs.
        if(chars.length == 1) {
            chars[0] ^= ENCODED_MASKS[4];
        }

        return chars;
    }
}
