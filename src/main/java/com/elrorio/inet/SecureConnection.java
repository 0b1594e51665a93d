/*
 * A secure connection whose constructor exchanges identification and then rekeys, so a new object
 * is ready to use. sendKeyExchange fits the reader with a compression-based object, a decipher and
 * an inbound MAC for direction 2. handleKeyExchange fits the writer with the matching objects for
 * direction 1, using client-to-server compression. sendMessage sends a ServiceNameMessage2 and
 * requires a ServiceNameMessage in reply.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class SecureConnection extends AbstractSecureConnection {

    protected final boolean clientMode;
    private static final String xorLabel = xorDecode(xorToChars(""));

    public SecureConnection(ConnectionParameters parameters, LoggerConfig role) throws IOException {
        // Socket and timeout both come from the same parameters object.
        this(parameters.createSocket(), role, parameters.getConnectionTimeout());
    }

    protected SecureConnection(Socket socket, LoggerConfig role, int timeout) throws IOException {
        super(socket, role);
        // Taken from role.isTimestamps() and later passed to createContext as the client flag.
        clientMode = role.isTimestamps();
        // Assigned before exchangeIdentification and rekey run, so both calls see it.
        this.timeout = timeout;
        exchangeIdentification();
        rekey();
    }

    public HeaderBlock getLocalIdent() {
        return localIdent;
    }

    public HeaderBlock getRemoteIdent() {
        return remoteIdent;
    }

    public String getHost() {
        return remoteIdent.getKind();
    }

    public void sendMessage(String message) throws IOException {
        Assert.notNull(message);
        ServiceNameMessage2 command = new ServiceNameMessage2(message);
        // The reader lock is taken before the writer lock, so no other thread can interleave
        // between this send and its receive. Other code that holds both locks should take them in
        // the same order to avoid deadlock.
        synchronized(reader) {
            synchronized(writer) {
                send(command);
                checkReply(receive());
            }
        }
    }

    protected void checkReply(AbstractMessage message) throws WrappedIOException {
        if(!(message instanceof ServiceNameMessage))
            throw new WrappedIOException(new StringBuffer().append(xorLabel).append(message).toString());
    }

    protected AlgorithmNegotiator negotiate(KexInitPacket local, KexInitPacket remote) throws WrappedIOException {
        return new AlgorithmNegotiator(local, remote);
    }

    protected KeyDerivation createKeyExchange() throws IOException {
        // The agreement comes from the negotiated kex algorithm, and the codec from the host key
        // algorithm.
        KeyAgreement agreement = factory.createHostKey(negotiated.getKexAlgorithm(), this);
        AbstractKeyCodec keyCodec = factory.createCompression(negotiated.getHostKeyAlgorithm());
        return agreement.createContext(clientMode, keyCodec);
    }

    protected void sendKeyExchange(KeyDerivation derivation) throws WrappedIOException {
        // Incoming (reader) settings use the server-to-client compression and direction 2.
        AbstractCipher algorithm = factory.createKeyExchange(negotiated.getServerClientCompression(), 2);
        Cipher decipher = createDecipher(derivation, 2);
        Mac mac = createMacIn(derivation);
        reader.setKey(algorithm);
        reader.setCipher(decipher);
        reader.setMac(mac);
    }

    protected void handleKeyExchange(KeyDerivation derivation) throws WrappedIOException {
        // Outgoing (writer) settings use the client-to-server compression and direction 1.
        AbstractCipher algorithm = factory.createKeyExchange(negotiated.getClientServerCompression(), 1);
        Cipher cipher = createCipher(derivation, 1);
        Mac mac = createMacOut(derivation);
        writer.setKey(algorithm);
        writer.setCipher(cipher);
        writer.setMac(mac);
    }

    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 99;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] result = chars;
        for(int i = 0, length = result.length; i < length; i++) {
            char[] current;
            int index = i;
            char c = (current = result)[index];
            current[index] = (char)(c ^ new int[] {12, 86, 9, 94, 99}[i % 5]);
        }
        return new String(result).intern();
    }
}
