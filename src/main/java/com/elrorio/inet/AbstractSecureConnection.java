/*
 * Runs an encrypted packet connection over a socket. The constructor wraps the socket streams in a
 * PacketReader and an EncryptedPacketWriter that start with NullCipher, and registers message
 * classes by type number. exchangeIdentification swaps identification headers and checks their
 * compatibility. A key exchange then starts either from rekey, which sends our algorithm offer and
 * reads the peer's, or from exchangeKeys, which already holds the peer's offer. performKeyExchange
 * negotiates algorithms, derives keys through subclass hooks and swaps the filter that receive
 * uses. I/O errors close the connection.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.LogWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;

public abstract class AbstractSecureConnection {
    protected final HeaderBlock localIdent;
    protected HeaderBlock remoteIdent;
    protected final Socket socket;
    protected final PacketReader reader;
    protected final EncryptedPacketWriter writer;
    /**
     * Set by the first key exchange and kept through later rekeys. It is volatile so that
     * getSessionId, which takes no lock, sees the value written by the exchanging thread.
     */
    protected volatile byte[] sessionId;
    /**
     * receive consults this filter for every incoming packet. While dispatch returns true, the
     * packet is consumed and the next one is read. It is replaced with a new SessionEventHandler8
     * at the start of each exchange and with a SafeEventHandler when the exchange finishes.
     */
    protected SessionEventHandler8 messageFilter = new SessionEventHandler8(this);
    protected final ProtocolLogger logger;
    /**
     * Set by close and never cleared. Once it is set, handleError and reportError return at once.
     */
    protected volatile boolean closed = false;
    protected final AlgorithmRegistry factory;
    /**
     * Null until performKeyExchange negotiates. The cipher and MAC factory methods dereference it,
     * so they must run only after negotiation.
     */
    protected AlgorithmNegotiator negotiated;
    /**
     * Read timeout applied only while identification headers are exchanged. The default of 0 means
     * setSoTimeout waits without limit.
     */
    protected int timeout;
    protected LogWriter peerInfo;

    protected AbstractSecureConnection(Socket socket, LoggerConfig settings) throws IOException {
        Assert.notNull(socket);
        Assert.notNull(settings);

        this.factory = settings.getFormatter();
        this.localIdent = settings.snapshot();
        this.socket = socket;
        this.logger = settings.createLogger();

        // Both directions start with NullCipher, so traffic before the first key exchange is not
        // encrypted.
        this.reader = new PacketReader(this.socket.getInputStream(), new ByteRangeCopier(), new NullCipher(), new MacImpl());
        this.reader.setCipher(new NullCipher());

        //setup all message types
        initMessageClasses();

        // The writer is created after message registration, which uses only the reader.
        this.writer = new EncryptedPacketWriter(this.socket.getOutputStream(), new ByteRangeCopier(), new NullCipher(), new MacImpl());

        this.peerInfo = settings.getWriter();
    }

    /**
     * Each static Class field is filled by loadClass the first time it is null, and later
     * connections reuse the cached value. A name that cannot be found throws NoClassDefFoundError
     * out of the constructor.
     */
    protected void initMessageClasses() {
        registerMessage(1, AbstractSecureConnection.messageType1 == null ? (AbstractSecureConnection.messageType1 = loadClass(AbstractSecureConnection.strings[0])) : AbstractSecureConnection.messageType1);
        registerMessage(4, AbstractSecureConnection.messageType4 == null ? (AbstractSecureConnection.messageType4 = loadClass(AbstractSecureConnection.strings[3])) : AbstractSecureConnection.messageType4);
        registerMessage(2, AbstractSecureConnection.messageType2 == null ? (AbstractSecureConnection.messageType2 = loadClass(AbstractSecureConnection.strings[4])) : AbstractSecureConnection.messageType2);
        registerMessage(3, AbstractSecureConnection.messageType3 == null ? (AbstractSecureConnection.messageType3 = loadClass(AbstractSecureConnection.strings[2])) : AbstractSecureConnection.messageType3);
        registerMessage(20, AbstractSecureConnection.messageType20 == null ? (AbstractSecureConnection.messageType20 = loadClass(AbstractSecureConnection.strings[6])) : AbstractSecureConnection.messageType20);
        registerMessage(21, AbstractSecureConnection.messageType21 == null ? (AbstractSecureConnection.messageType21 = loadClass(AbstractSecureConnection.strings[5])) : AbstractSecureConnection.messageType21);
        registerMessage(6, AbstractSecureConnection.messageType6 == null ? (AbstractSecureConnection.messageType6 = loadClass(AbstractSecureConnection.strings[7])) : AbstractSecureConnection.messageType6);
        registerMessage(5, AbstractSecureConnection.messageType5 == null ? (AbstractSecureConnection.messageType5 = loadClass(AbstractSecureConnection.strings[1])) : AbstractSecureConnection.messageType5);
    }

    public Socket getSocket() {
        return this.socket;
    }

    /**
     * Starts a key exchange from this side: sends a fresh offer, requires the next packet the
     * filter lets through to be the peer's KexInitPacket, then runs the shared exchange steps.
     * Holding the reader lock and then the writer lock keeps send and receive calls from other
     * threads out until the exchange ends.
     */
    public void rekey() throws IOException {
        KexInitPacket myKexInit = this.factory.buildAlgorithmConfig();
        synchronized (this.reader) {
            synchronized (this.writer) {
                // The filter is reset before our offer goes out, so packets that arrive during the
                // exchange are screened by a fresh handler.
                this.messageFilter = new SessionEventHandler8(this);
                this.send(myKexInit);
                final AbstractMessage remoteKexInitObj = this.receive();
                this.checkKexMessage(remoteKexInitObj);
                this.performKeyExchange(myKexInit, (KexInitPacket) remoteKexInitObj);
            }
        }
    }

    /**
     * Used when the peer's offer has already been received. It sends our offer and skips the read
     * that rekey performs, taking the locks in the same reader-then-writer order.
     */
    protected void exchangeKeys(KexInitPacket remoteKexInit) throws IOException {
        KexInitPacket myKexInit = this.factory.buildAlgorithmConfig();
        synchronized (this.reader) {
            synchronized (this.writer) {
                this.messageFilter = new SessionEventHandler8(this);
                this.send(myKexInit);
                this.performKeyExchange(myKexInit, remoteKexInit);
            }
        }
    }

    /**
     * Runs these steps in order: negotiate, create the key derivation, fix the session id, send an
     * empty message and require one back, let the subclass send and handle exchange data, then
     * install SafeEventHandler. If any step throws IOException, a reason 3 message is tried and
     * the connection is closed before the exception is rethrown.
     */
    protected void performKeyExchange(final KexInitPacket myKexInit, final KexInitPacket remoteKexInit) throws IOException {
        try {
            this.logger.logFooter();
            this.negotiated = this.negotiate(myKexInit, remoteKexInit);
            this.logger.logCommand(this.negotiated);
            final KeyDerivation keyExchange = this.createKeyExchange();
            // Only the first exchange sets the session id from the salt. Rekeys pass the original
            // id to setState.
            if (this.sessionId == null) {
                this.sessionId = keyExchange.getSalt();
            }
            keyExchange.setState(this.sessionId);
            this.send(new EmptyMessage());
            // Our empty message goes out before the peer's is read. Any other packet, including
            // null at end of stream, makes checkNewKeys throw.
            this.checkNewKeys(this.receive());
            this.sendKeyExchange(keyExchange);
            this.handleKeyExchange(keyExchange);
            this.messageFilter = new SafeEventHandler(this);
            this.logger.logDivider();
        } catch (IOException x) {
            this.reportError(x, 3);
            throw x;
        }
    }

    protected abstract AlgorithmNegotiator negotiate(final KexInitPacket p0, final KexInitPacket p1) throws WrappedIOException;

    protected abstract KeyDerivation createKeyExchange() throws IOException;

    protected abstract void sendKeyExchange(final KeyDerivation p0) throws WrappedIOException;

    protected abstract void handleKeyExchange(final KeyDerivation p0) throws WrappedIOException;

    /**
     * Key material lengths come from the negotiated cipher name. For example, with a block size of
     * 16 and a key size of 32, deriveLabelC supplies 16 IV bytes and deriveLabelA supplies 32 key
     * bytes before the registry builds the cipher in the given mode.
     */
    protected Cipher createCipher(final KeyDerivation kex, final int mode) throws WrappedIOException {
        final String type = this.negotiated.getClientServerEncryption();
        final int ivSize = this.factory.getCipherBlockSize(type);
        final byte[] IV_C = kex.deriveLabelC(ivSize);
        final int keySize = this.factory.getCipherKeySize(type);
        final byte[] Enc_C = kex.deriveLabelA(keySize);
        return this.factory.createCipher(type, IV_C, Enc_C, mode);
    }

    /**
     * Same steps as createCipher, but the IV comes from deriveLabelD and the key from
     * deriveLabelB.
     */
    protected Cipher createDecipher(final KeyDerivation kex, final int mode) throws WrappedIOException {
        final String type = this.negotiated.getClientServerEncryption();
        final int ivSize = this.factory.getCipherBlockSize(type);
        final byte[] IV_D = kex.deriveLabelD(ivSize);
        final int keySize = this.factory.getCipherKeySize(type);
        final byte[] Enc_D = kex.deriveLabelB(keySize);
        return this.factory.createCipher(type, IV_D, Enc_D, mode);
    }

    /**
     * The MAC key is as long as the registry's length for the negotiated MAC name. This method
     * uses label E, and createMacIn uses label F.
     */
    protected Mac createMacOut(final KeyDerivation kex) throws WrappedIOException {
        final String type = this.negotiated.getClientServerMac();
        final int length = this.factory.getMacLength(type);
        return this.factory.createMac(type, kex.deriveLabelE(length));
    }

    protected Mac createMacIn(final KeyDerivation kex) throws WrappedIOException {
        final String type = this.negotiated.getClientServerMac();
        final int length = this.factory.getMacLength(type);
        return this.factory.createMac(type, kex.deriveLabelF(length));
    }

    /**
     * The flag is set before any stream closes, so a nested call through handleError returns
     * immediately. Exceptions raised while closing are ignored, and logHeader runs in every case.
     */
    public void close() {
        if (this.isClosed()) {
            return;
        }
        this.closed = true;
        try {
            this.reader.close();
            this.writer.closeStream();
            this.socket.close();
        } catch (Exception ex) {
        } finally {
            this.logger.logHeader();
        }
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Writing and logging happen under the writer lock, so concurrent packets do not interleave. A
     * failed write closes the connection through handleError before the exception propagates.
     */
    public void send(final AbstractMessage message) throws IOException {
        try {
            synchronized (this.writer) {
                this.writer.writePacket(message);
                this.logger.logPacket(message);
            }
        } catch (IOException ex) {
            this.handleError(ex);
            throw ex;
        }
    }

    /**
     * Keeps reading while the current filter takes each packet, and returns the first packet it
     * does not take, or null when the reader yields null. A CodecException sends reason 6 and a
     * MacException sends reason 5 before closing. Other I/O errors only close the connection.
     */
    public AbstractMessage receive() throws IOException {
        try {
            AbstractMessage message = null;
            synchronized (this.reader) {
                message = this.reader.readPacket();
                while (message != null) {
                    this.logger.logPacketData(message);
                    if (!this.messageFilter.dispatch(message)) {
                        break;
                    }
                    message = this.reader.readPacket();
                }
            }
            return message;
        } catch (CodecException x) {
            this.reportError(x, 6);
            throw x;
        } catch (MacException x2) {
            this.reportError(x2, 5);
            throw x2;
        } catch (IOException x3) {
            this.handleError(x3);
            throw x3;
        }
    }

    /**
     * Only a KexInitPacket passes. Anything else, null included, becomes a WrappedIOException
     * whose text is a fixed prefix followed by the message.
     */
    protected void checkKexMessage(final AbstractMessage message) throws WrappedIOException {
        if (message instanceof KexInitPacket) {
            return;
        }
        throw new WrappedIOException(new StringBuffer().append(AbstractSecureConnection.strings[8]).append(message).toString());
    }

    public byte[] getSessionId() {
        return this.sessionId;
    }

    public long getBytesSent() {
        return this.writer.getByteCount();
    }

    public long getBytesReceived() {
        return this.reader.getByteCount();
    }

    public AlgorithmNegotiator getNegotiated() {
        return this.negotiated;
    }

    public void registerMessage(final int messageType, final Class messageClass) {
        this.reader.registerType(messageType, messageClass);
    }

    public void unregisterMessage(final int messageType) {
        this.reader.unregisterType(messageType);
    }

    public boolean isRegistered(final int messageType) {
        return this.reader.hasType(messageType);
    }

    public abstract HeaderBlock getLocalIdent();

    public abstract HeaderBlock getRemoteIdent();

    /**
     * Applies this.timeout while our header is written and the peer's is read, then restores the
     * socket's previous timeout. Version compatibility is checked only after both headers have
     * been logged.
     */
    protected void exchangeIdentification() throws IOException {
        try {
            final int timeout = this.socket.getSoTimeout();
            this.socket.setSoTimeout(this.timeout);
            this.localIdent.write(this.socket.getOutputStream());
            this.logger.logReply(this.localIdent);
            this.remoteIdent = HeaderBlock.read(this.socket.getInputStream());
            this.socket.setSoTimeout(timeout);
        } catch (IOException x) {
            this.handleError(x);
            throw x;
        }
        this.logger.logRawReply(this.remoteIdent);
        this.verifyIdentification();
    }

    /**
     * When versions do not match, reason 8 is sent with both version strings, the connection is
     * closed and the exception is thrown.
     */
    protected void verifyIdentification() throws IOException {
        if (this.localIdent.isCompatibleWith(this.remoteIdent)) {
            return;
        }
        final String msg = new StringBuffer().append(AbstractSecureConnection.strings[9]).append(this.localIdent.getVersion()).append("").append(this.remoteIdent.getVersion()).toString();
        final WrappedIOException x = new WrappedIOException(msg);
        this.reportError(x, 8);
        throw x;
    }

    protected void checkNewKeys(final AbstractMessage message) throws WrappedIOException {
        if (message instanceof EmptyMessage) {
            return;
        }
        throw new WrappedIOException(new StringBuffer().append(AbstractSecureConnection.strings[8]).append(message).toString());
    }

    /**
     * Logs and closes once. After close it does nothing, so repeated failures produce a single log
     * entry.
     */
    protected void handleError(final Exception error) {
        if (this.isClosed()) {
            return;
        }
        this.logger.error(error.getMessage());
        this.close();
    }

    /**
     * Tries to tell the peer the reason code and the error text. A failed send is ignored; send
     * has already called handleError, so the call in finally then returns at once.
     */
    protected void reportError(final IOException error, final int reason) throws IOException {
        if (this.isClosed()) {
            return;
        }
        try {
            this.send(new ReasonMessage(reason, error.getMessage(), ""));
        } catch (Exception x) {
        } finally {
            this.handleError(error);
        }
    }

    public LogWriter getInfo() {
        return this.peerInfo;
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the original exception as its cause, so
     * callers need not handle a checked exception.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * A one-character input is XORed with a fixed constant. Longer input is passed on unchanged.
     */
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-position repeating key and interns the result.
     */
    private static String decode(final char[] chars) {
        for (int length = chars.length, i = 0; length > i; ++i) {
            final int n = i % 5;
            char c;
            if (n == 0) {
                c = 51;
            } else if (n == 1) {
                c = 86;
            } else if (n == 2) {
                c = 74;
            } else if (n == 3) {
                c = 110;
            } else {
                c = 17;
            }
            chars[i] ^= c;
        }
        return new String(chars).intern();
    }

    /**
     * Lazily filled cache. The number in each name is the message type the class is registered
     * under.
     */
    static Class messageType1;
    static Class messageType4;
    static Class messageType2;
    static Class messageType3;
    static Class messageType20;
    static Class messageType21;
    static Class messageType6;
    static Class messageType5;
    /**
     * Indexes 0 to 7 are the class names that initMessageClasses loads. Index 8 is the prefix for
     * unexpected-message errors and index 9 the prefix for version mismatch errors.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};
}
