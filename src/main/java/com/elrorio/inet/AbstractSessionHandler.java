/*
 * Runs a key exchange for a Session and installs the resulting ciphers, compressors and MACs on
 * the connection's PacketCodec. Five OptionRegistry instances hold the algorithm names, and the
 * handlers behind them, that a KeyExchangeRequest offers. beginSession sends our request and
 * records it under pendingKey. onKeyExchangeRequest takes the peer's request, marks the session
 * active, opens a message queue and runs initSession followed by the selected ConnectHandlers.
 * While activeKey is set, outgoing messages whose class is not in unhandledClasses are held in
 * that queue. onData installs one half of the new codec parts and sends KeyExchangeFinish, and
 * handleFinish installs the other half, clears the exchange state and flushes the queue. All
 * per-connection state lives in Session options under the static keys, and the Session object
 * itself is the lock.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSessionHandler extends BaseCommandContext implements TransferEventHandler5, ResultEventHandler2, KeyExchangeRequestHandler, ConnectionEventHandler, DataEventHandler2, FileEventHandler2, CommandEventHandler, ShutdownEventHandler, ProtocolEventHandler2, ResultHandler, RawMessageHandler, SessionEventHandler5 {
    protected static final int errorStateCode = 2;
    protected static final int idleStateCode = 0;
    /**
     * Session option key for the connection's PacketCodec. initOptions stores it, and every send
     * and receive path casts what is stored there.
     */
    protected static final String handlerKey;
    /**
     * Set to Boolean.TRUE while an exchange is running. Its presence alone, checked against null,
     * decides whether messages are queued and whether finish and data events are accepted.
     */
    protected static final String activeKey;
    /**
     * Holds the KeyExchangeRequest we sent, so onKeyExchangeRequest does not send a second one.
     */
    protected static final String pendingKey;
    protected static final String requestKey;
    protected static final String primaryKey;
    protected static final String secondaryKey;
    /**
     * Key, IV and parameters from the latest KeyExchangeEvent are stored under keyMaterialA,
     * keyMaterialB and cipherStateKey. handleFinish removes them.
     */
    protected static final String stateKey;
    protected static final String seedKey;
    protected static final String sessionKey;
    protected static final String clientKey;
    protected static final String serverKey;
    protected static final String cipherKey;
    protected static final String nonceKey;
    protected static final String saltKey;
    protected static final String keyMaterialA;
    protected static final String keyMaterialB;
    /**
     * Holds the IV of the first exchange on this connection. onData sets it only when it is absent
     * and handleFinish never removes it, so later exchanges keep deriving keys from the first
     * value.
     */
    protected static final String checksumKey;
    protected static final String cipherStateKey;
    protected static final String queueKey;
    /**
     * Characters 'A' through 'F'. deriveKey writes its marker argument as a single byte between
     * the key material and the checksum.
     */
    protected static final char markerA = 65;
    protected static final char markerB = 66;
    protected static final char markerC = 67;
    protected static final char markerD = 68;
    protected static final char markerE = 69;
    protected static final char markerF = 70;
    protected static final PacketSerializer[] handlers;
    /**
     * Five registries, each mapping an algorithm name to its factory in the order set by setOrder.
     * Their keys() feed createSessionEvent, and get() looks up the name a subclass selected.
     */
    protected final OptionRegistry primaryOptions = new OptionRegistry();
    protected final OptionRegistry secondaryOptions = new OptionRegistry();
    protected final OptionRegistry tertiaryOptions = new OptionRegistry();
    protected final OptionRegistry quaternaryOptions = new OptionRegistry();
    protected final OptionRegistry quinaryOptions = new OptionRegistry();
    protected final List excludedClassNames;
    /**
     * Message classes that are sent at once even during an exchange. Every other outgoing message
     * is queued until handleFinish.
     */
    protected final List unhandledClasses;
    protected final Logger logger;
    /**
     * Classes loaded by name on first use in bindClasses and then reused by every later
     * connection.
     */
    static Class cachedClass0;
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;
    static Class cachedClass10;
    private static final String[] stringTable;

    static {
        String[] array = new String[23];
        activeKey = xorDecode(prepareChars(""));
        cipherKey = xorDecode(prepareChars(""));
        keyMaterialB = xorDecode(prepareChars(""));
        sessionKey = xorDecode(prepareChars(""));
        cipherStateKey = xorDecode(prepareChars(""));
        nonceKey = xorDecode(prepareChars(""));
        handlerKey = xorDecode(prepareChars(""));
        pendingKey = xorDecode(prepareChars(""));
        keyMaterialA = xorDecode(prepareChars(""));
        serverKey = xorDecode(prepareChars(""));
        stateKey = xorDecode(prepareChars(""));
        requestKey = xorDecode(prepareChars(""));
        checksumKey = xorDecode(prepareChars(""));
        clientKey = xorDecode(prepareChars(""));
        secondaryKey = xorDecode(prepareChars(""));
        primaryKey = xorDecode(prepareChars(""));
        queueKey = xorDecode(prepareChars(""));
        seedKey = xorDecode(prepareChars(""));
        saltKey = xorDecode(prepareChars(""));
        array[0] = xorDecode(prepareChars(""));
        array[1] = xorDecode(prepareChars(""));
        array[2] = xorDecode(prepareChars(""));
        array[3] = xorDecode(prepareChars(""));
        array[4] = xorDecode(prepareChars(""));
        array[5] = xorDecode(prepareChars(""));
        array[6] = xorDecode(prepareChars(""));
        array[7] = xorDecode(prepareChars(""));
        array[8] = xorDecode(prepareChars(""));
        array[9] = xorDecode(prepareChars(""));
        array[10] = xorDecode(prepareChars(""));
        array[11] = xorDecode(prepareChars(""));
        array[12] = xorDecode(prepareChars(""));
        array[13] = xorDecode(prepareChars(""));
        array[14] = xorDecode(prepareChars(""));
        array[15] = xorDecode(prepareChars(""));
        array[16] = xorDecode(prepareChars(""));
        array[17] = xorDecode(prepareChars(""));
        array[18] = xorDecode(prepareChars(""));
        array[19] = xorDecode(prepareChars(""));
        array[20] = xorDecode(prepareChars(""));
        array[21] = xorDecode(prepareChars(""));
        array[22] = xorDecode(prepareChars(""));
        stringTable = array;
        handlers = new PacketSerializer[]{new PacketCodec2(), new EmptyMessageCodec3(), new ByteMessageSerializer(), new ChecksumCodec(), new EmptyPayloadCodec(), new Packet3Codec()};
    }

    /**
     * The list is a fixed-size view backed by the caller's array, so later changes to that array
     * show through in the bypass check in handle.
     */
    public AbstractSessionHandler(Class[] unhandledClasses) {
        this.excludedClassNames = new ArrayList();
        this.unhandledClasses = Arrays.asList(unhandledClasses);
        this.logger = Logger.getLogger(stringTable[5]);
    }

    public String[] getPrimaryOptions() {
        return this.primaryOptions.keys();
    }

    public void setKexes(String[] options) {
        this.primaryOptions.setOrder(options);
    }

    /**
     * The overloads pick a registry by handler type. A ConnectHandler goes to primaryOptions, a
     * CipherFactory to tertiaryOptions, a PayloadFactory to quaternaryOptions and a Transformer to
     * quinaryOptions. addHostKey is the only way into secondaryOptions.
     */
    public void addAlgorithm(String option, ConnectHandler handler) {
        this.primaryOptions.put(option, handler);
    }

    public void removePrimaryOption(String option) {
        this.primaryOptions.remove(option);
    }

    public String[] getSecondaryOptions() {
        return this.secondaryOptions.keys();
    }

    public void setSecondaryOptions(String[] options) {
        this.secondaryOptions.setOrder(options);
    }

    public void addHostKey(String option, ConnectHandler handler) {
        this.secondaryOptions.put(option, handler);
    }

    public void removeSecondaryOption(String option) {
        this.secondaryOptions.remove(option);
    }

    public String[] getTertiaryOptions() {
        return this.tertiaryOptions.keys();
    }

    public void setCiphers(String[] options) {
        this.tertiaryOptions.setOrder(options);
    }

    public void addAlgorithm(String option, CipherFactory handler) {
        this.tertiaryOptions.put(option, handler);
    }

    public void removeTertiaryOption(String option) {
        this.tertiaryOptions.remove(option);
    }

    public String[] getQuaternaryOptions() {
        return this.quaternaryOptions.keys();
    }

    public void setCompressions(String[] options) {
        this.quaternaryOptions.setOrder(options);
    }

    public void addAlgorithm(String option, PayloadFactory factory) {
        this.quaternaryOptions.put(option, factory);
    }

    public void removeQuaternaryOption(String option) {
        this.quaternaryOptions.remove(option);
    }

    public String[] getQuinaryOptions() {
        return this.quinaryOptions.keys();
    }

    public void setMacs(String[] options) {
        this.quinaryOptions.setOrder(options);
    }

    public void addAlgorithm(String option, Transformer factory) {
        this.quinaryOptions.put(option, factory);
    }

    public void removeQuinaryOption(String option) {
        this.quinaryOptions.remove(option);
    }

    /**
     * Returns a new array, so callers cannot change the stored list through it.
     */
    public String[] getExcludedClassNames() {
        return (String[])this.excludedClassNames.toArray(new String[this.excludedClassNames.size()]);
    }

    public void setExcludedClassNames(String[] names) {
        // The list is cleared before addAll, so a null argument throws from Arrays.asList and
        // leaves the list empty.
        this.excludedClassNames.clear();
        this.excludedClassNames.addAll(Arrays.asList(names));
    }

    /**
     * Outgoing path. The activeKey check and the queueing run under the connection lock, the same
     * lock handleFinish holds while it clears activeKey and flushes. A message therefore either
     * joins the queue before the flush or is sent afterwards. Any failure closes the connection,
     * and the finally marks the command handled even after the early return.
     */
    public void handle(HandledCommand command) {
        Session conn = command.getConnection();

        try {
            synchronized(conn) {
                // While a key exchange is running, messages not allowed through are queued
                if (conn.getOption(activeKey) != null && !this.unhandledClasses.contains(command.getTarget().getClass())) {
                    this.queueEvent(command.getTarget());
                    if (BaseCommandContext.flags == 0) {
                        return;
                    }
                }
                ((PacketCodec)conn.getOption(handlerKey)).sendPacket((Message3)command.getTarget());
                (new SessionEvent(conn, command.getTarget())).dispatch();
                return;
            }
        } catch (Throwable t) {
            this.logger.log(Level.INFO, stringTable[19], t);
            conn.close();
        } finally {
            command.setHandled();
        }

    }

    /**
     * Incoming path. It reads one packet through the connection's codec, dispatches it as a
     * TargetEvent, then hands it back on the event. A read failure logs the error and closes the
     * connection.
     */
    public void handle(HandlerEvent event) {
        Session conn = event.getConnection();

        try {
            Message3 packet = ((PacketCodec)conn.getOption(handlerKey)).receivePacket(conn);
            (new TargetEvent(conn, packet)).dispatch();
            event.setHandler(packet);
        } catch (Throwable t) {
            this.logger.log(Level.INFO, stringTable[6], t);
            conn.close();
        }

    }

    public void onEvent(ProtocolEvent event) {
        Session conn = event.getConnection();
        this.logger.log(Level.WARNING, stringTable[18]);
        conn.close();
    }

    /**
     * Starts our side of an exchange only when none is already active, so repeated result events
     * do not send duplicate requests.
     */
    public void handleResult(HandledEvent2 event) {
        Session conn = event.getConnection();
        if (conn.getOption(activeKey) == null) {
            this.beginSession(conn);
        }

        event.setHandled();
    }

    /**
     * Handles the peer's request. A request that arrives while one is active is refused with
     * runCommand code 2. Otherwise the exchange state and the serialized peer request are stored.
     * Our own request is sent only if pendingKey shows we have not sent one yet.
     */
    public void onKeyExchangeRequest(KeyExchangeRequest event) {
        Session conn = event.getConnection();

        synchronized(conn) {
            if (conn.getOption(activeKey) != null) {
                this.runCommand(conn, 2, stringTable[2]);
                event.setHandled();
                return;
            }

            conn.setOption(activeKey, Boolean.TRUE);
            conn.setOption(queueKey, new LinkedList());
            conn.setOption(requestKey, event);
            SessionOptions.setSecondaryKey(conn, this.serialize(event));
            if (conn.getOption(pendingKey) == null) {
                this.beginSession(conn);
            }
        }

        try {
            // Runs outside the lock. initSession must leave names under secondaryKey and
            // primaryKey, and the secondary handler is initialized before the primary. Any
            // exception here is reported with runCommand code 3 and the event is still marked
            // handled.
            this.initSession(conn);
            ((ConnectHandler)this.secondaryOptions.get((String)conn.getOption(secondaryKey))).initialize(conn);
            ((ConnectHandler)this.primaryOptions.get((String)conn.getOption(primaryKey))).initialize(conn);
        } catch (Exception e) {
            this.logger.log(Level.WARNING, stringTable[4], e);
            this.runCommand(conn, 3, stringTable[3]);
            return;
        } finally {
            event.setHandled();
        }

    }

    /**
     * Completes the exchange on the receiving side. Without an active exchange it answers with
     * runCommand code 2, the same code a duplicate request gets.
     */
    public void handleFinish(KeyExchangeFinish event) {
        Session conn = event.getConnection();
        if (conn.getOption(activeKey) == null) {
            this.runCommand(conn, 2, stringTable[2]);
            event.setHandled();
            return;
        }

        try {
            // Builds the receive cipher, send compressor and receive MAC from the stored key
            // material. onData installs the other three parts.
            BlockCopierInterface cipher = this.createPrimaryKey(conn);
            BufferAccess compressor = this.createPrimarySpec(conn);
            Mac2 hMac = this.createFirstParams(conn);
            PacketCodec handler = (PacketCodec)conn.getOption(handlerKey);
            handler.setReceiveCipher(cipher);
            handler.setSendCompressor(compressor);
            handler.setReceiveMac(hMac);
            synchronized(conn) {
                // Clears the exchange state and flushes the queue in one locked block, so a
                // message sent by handle cannot overtake the messages already queued. checksumKey
                // is left in place on purpose for later exchanges.
                conn.removeOption(activeKey);
                conn.removeOption(pendingKey);
                conn.removeOption(requestKey);
                conn.removeOption(keyMaterialA);
                conn.removeOption(keyMaterialB);
                conn.removeOption(cipherStateKey);
                this.flushQueuedEvents(conn);
            }
        } catch (Exception e) {
            this.logger.log(Level.WARNING, stringTable[20], e);
            this.runCommand(conn, 11, stringTable[0]);
            return;
        } finally {
            event.setHandled();
        }

    }

    /**
     * Events that arrive with no exchange active are dropped silently.
     */
    public void onData(KeyExchangeEvent event) {
        Session conn = event.getConnection();
        if (conn.getOption(activeKey) == null) {
            return;
        }

        try {
            // The first IV seen on this connection becomes the stored checksum and is also passed
            // to SessionOptions.setTertiaryKey. Later exchanges skip this step.
            if (conn.getOption(checksumKey) == null) {
                conn.setOption(checksumKey, event.getIv());
                SessionOptions.setTertiaryKey(conn, event.getIv());
            }

            conn.setOption(keyMaterialA, event.getKey());
            conn.setOption(keyMaterialB, event.getIv());
            conn.setOption(cipherStateKey, event.getParameters());
            BlockCopierInterface cipher = this.createSecondaryKey(conn);
            BufferAccess compressor = this.createSecondarySpec(conn);
            Mac2 hMac = this.createSecondParams(conn);
            (new KeyExchangeFinish(conn)).send();
            PacketCodec handler = (PacketCodec)conn.getOption(handlerKey);
            handler.setSendCipher(cipher);
            handler.setReceiveCompressor(compressor);
            handler.setSendMac(hMac);
        } catch (Exception e) {
            this.logger.log(Level.WARNING, stringTable[1], e);
            this.runCommand(conn, 11, stringTable[0]);
        }

    }

    public void handleNoop(NoopEvent event) {
        event.setHandled();
    }

    public void onCommandEvent(CommandEvent2 event) {
        Session conn = event.getConnection();
        conn.close();
        event.setHandled();
    }

    public void onResult(BinaryPayload event) {
        event.setHandled();
    }

    /**
     * Answers a raw message with a LongParamEvent carrying that message's sequence number.
     */
    public void handleRawMessage(RawMessage event) {
        Session conn = event.getConnection();
        (new LongParamEvent(conn, event.getSequence())).send();
        event.setHandled();
    }

    protected void initOptions(Session conn) {
        // Each connection gets its own PacketCodec. This must run before handle or any exchange
        // step reads handlerKey.
        PacketCodec handler = new PacketCodec();
        conn.setOption(handlerKey, handler);
    }

    protected void bindClasses(Session conn) {
        int flags = BaseCommandContext.flags;
        // Registers this handler for eleven classes resolved by name from stringTable. Each class
        // is loaded once into its static cache field.
        conn.bind(cachedClass0 == null ? (cachedClass0 = loadClass(stringTable[16])) : cachedClass0, this);
        conn.bind(cachedClass1 == null ? (cachedClass1 = loadClass(stringTable[14])) : cachedClass1, this);
        conn.bind(cachedClass2 == null ? (cachedClass2 = loadClass(stringTable[7])) : cachedClass2, this);
        conn.bind(cachedClass3 == null ? (cachedClass3 = loadClass(stringTable[11])) : cachedClass3, this);
        conn.bind(cachedClass4 == null ? (cachedClass4 = loadClass(stringTable[15])) : cachedClass4, this);
        conn.bind(cachedClass5 == null ? (cachedClass5 = loadClass(stringTable[13])) : cachedClass5, this);
        conn.bind(cachedClass6 == null ? (cachedClass6 = loadClass(stringTable[8])) : cachedClass6, this);
        conn.bind(cachedClass7 == null ? (cachedClass7 = loadClass(stringTable[17])) : cachedClass7, this);
        conn.bind(cachedClass8 == null ? (cachedClass8 = loadClass(stringTable[10])) : cachedClass8, this);
        conn.bind(cachedClass9 == null ? (cachedClass9 = loadClass(stringTable[9])) : cachedClass9, this);
        conn.bind(cachedClass10 == null ? (cachedClass10 = loadClass(stringTable[12])) : cachedClass10, this);
        if (flags != 0) {
            Event.flag = !Event.flag;
        }

    }

    /**
     * Sends our request, then records it under pendingKey and stores its serialized form with
     * SessionOptions.setPrimaryKey. The peer's request goes to setSecondaryKey, so both serialized
     * requests are kept.
     */
    protected void beginSession(Session conn) {
        KeyExchangeRequest event = this.createSessionEvent(conn);
        event.send();
        conn.setOption(pendingKey, event);
        SessionOptions.setPrimaryKey(conn, this.serialize(event));
    }

    protected KeyExchangeRequest createSessionEvent(Session conn) {
        // The tertiary, quinary, quaternary and excluded-name lists are each passed twice, so both
        // slots carry identical names. The last two arguments are fixed at false and 0L.
        return new KeyExchangeRequest(conn, this.getPrimaryOptions(), this.getSecondaryOptions(), this.getTertiaryOptions(), this.getTertiaryOptions(), this.getQuinaryOptions(), this.getQuinaryOptions(), this.getQuaternaryOptions(), this.getQuaternaryOptions(), this.getExcludedClassNames(), this.getExcludedClassNames(), false, 0L);
    }

    protected abstract void initSession(Session conn);

    /**
     * The client's order wins. For client {a, b, c} and server {c, b}, the loop checks a, then b,
     * and returns b. An empty client list or no common entry either throws or returns an empty
     * string, depending on throwOnError.
     */
    protected String findMatch(String[] client, String[] server, boolean throwOnError) {
        int flags = BaseCommandContext.flags;
        List list = Arrays.asList(server);

        for(int i = 0; i < client.length; ++i) {
            if (list.contains(client[i])) {
                return client[i];
            }

            if (flags != 0) {
                break;
            }
        }

        if (throwOnError) {
            throw new IllegalArgumentException(stringTable[21]);
        } else {
            return "";
        }
    }

    protected abstract BlockCopierInterface createPrimaryKey(Session conn);

    protected abstract BlockCopierInterface createSecondaryKey(Session conn);

    protected abstract BufferAccess createPrimarySpec(Session conn);

    protected abstract BufferAccess createSecondarySpec(Session conn);

    protected abstract Mac2 createFirstParams(Session conn);

    protected abstract Mac2 createSecondParams(Session conn);

    // Derives key bytes of the given size from the exchanged key material, the marker and the stored checksum
    protected byte[] deriveKey(Session conn, int size, char marker) {
        // The ChannelBuffer is shared per connection, so it is reset before reuse. For example, if
        // its output is 20 bytes and size is 32, expandKey extends the output to 40 bytes and the
        // first 32 are copied out. A size of 0 gives an empty array.
        ChannelBuffer tmp = (ChannelBuffer)conn.getOption(cipherStateKey);
        tmp.reset();
        tmp.write((byte[])conn.getOption(keyMaterialA));
        tmp.write((byte[])conn.getOption(keyMaterialB));
        tmp.write((byte)marker);
        tmp.write((byte[])conn.getOption(checksumKey));
        byte[] temp = tmp.toByteArray();
        if (temp.length < size) {
            temp = this.expandKey(conn, size, temp);
        }

        byte[] key = new byte[size];
        System.arraycopy(temp, 0, key, 0, key.length);
        return key;
    }

    // Appends further digests of the key material and the bytes so far until the size is reached
    protected byte[] expandKey(Session conn, int size, byte[] temp) {
        int flags = BaseCommandContext.flags;
        ChannelBuffer tmp = (ChannelBuffer)conn.getOption(cipherStateKey);
        tmp.reset();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        try {
            buf.write(temp);

            // Each round feeds both key materials plus every byte produced so far and appends the
            // new output. The result can overshoot size, and deriveKey trims it.
            while(buf.size() < size) {
                tmp.reset();
                tmp.write((byte[])conn.getOption(keyMaterialA));
                tmp.write((byte[])conn.getOption(keyMaterialB));
                tmp.write(buf.toByteArray());
                buf.write(tmp.toByteArray());
                if (flags != 0) {
                    break;
                }
            }

            return buf.toByteArray();
        } catch (Exception e) {
            // Failures are rethrown unchecked, and deriveKey and its callers do not catch them.
            throw new RuntimeException(e);
        }
    }

    protected byte[] serialize(KeyExchangeRequest event) {
        // Writes the message-type byte from PacketCodec2 and then the packet body. The result is
        // the byte form stored through SessionOptions.
        Buffer buf = new Buffer(100);
        BufferOutputStream out = new BufferOutputStream(buf);
        PacketCodec2 handler = new PacketCodec2();

        try {
            UnsignedByte.writeByte(handler.getMessageType(), out);
            handler.writePacket(event, out);
            return buf.toByteArray();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, stringTable[22], e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller must make sure an exchange has created the list under queueKey. Outside an
     * exchange, this lookup finds no list.
     */
    protected void queueEvent(HandledEvent event) {
        Session conn = event.getConnection();
        synchronized(conn) {
            List queue = (List)conn.getOption(queueKey);
            queue.add(event);
        }

    }

    protected void flushQueuedEvents(Session conn) {
        int flags = BaseCommandContext.flags;
        synchronized(conn) {
            // The queue is removed before sending, and messages go out in the order they were
            // queued.
            List queue = (List)conn.getOption(queueKey);
            conn.removeOption(queueKey);

            for(int i = 0; i < queue.size(); ++i) {
                ((Message3)queue.get(i)).send();
                if (flags != 0) {
                    break;
                }
            }

        }
    }

    /**
     * A ClassNotFoundException is turned into a NoClassDefFoundError that carries it as the cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input gets an extra XOR with 0x20 on top of the key that xorDecode applies
     * at index 0. An empty input gives an empty array.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    // Decodes a string with a repeating five-value XOR key
    private static String xorDecode(char[] chars) {
        // The key index is i % 5, so index 7 uses case 2. The array is changed in place before the
        // String is built and interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
