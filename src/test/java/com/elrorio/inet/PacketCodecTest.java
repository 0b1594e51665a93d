/*
 * Before each test, connects a loopback client socket to a server socket and wraps each end in a
 * SessionContext with a LegacyPlugin registered. After each test, closes both sockets. The helpers
 * build one codec that encrypts and one that decrypts, from the same AES key and IV, each with an
 * HMAC-SHA1 digest whose key the test picks. The last test uses a bare PacketReader over an
 * in-memory stream and needs no sockets.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.SocketConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.crypto.NullCipher;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * A secure shell packet sent by one side's packet codec through an encrypting cipher and a message
 * authentication code, over a loopback socket, and read back by the other side's codec; and a length
 * field past the largest packet, which the packet reader refuses before reading the packet's body.
 */
public class PacketCodecTest {

    private static final String CIPHER = "AES/CBC/NoPadding";
    private static final String MAC = "HmacSHA1";

    /**
     * Fixed, seed-derived secrets let both codecs share a key and IV without any exchange. 16
     * bytes suits AES-128, and 20 bytes matches the HMAC-SHA1 output size.
     */
    private final byte[] key = bytes(16, 1);
    private final byte[] iv = bytes(16, 7);
    private final byte[] macKey = bytes(20, 3);

    private Socket clientSocket;
    private Socket serverSocket;
    private Session sender;
    private Session receiver;

    @Before
    public void connect() throws IOException {
        // Port 0 picks a free port. A backlog of one is enough for the single client, and the
        // listener is closed once the connected pair exists.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            clientSocket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
            serverSocket = listener.accept();
        } finally {
            listener.close();
        }
        // The packet is built on the client-side session and read back on the server-side one.
        sender = newSession(clientSocket);
        receiver = newSession(serverSocket);
    }

    @After
    public void close() throws IOException {
        clientSocket.close();
        serverSocket.close();
    }

    @Test
    public void packetComesThroughCipherAndMac() throws IOException {
        byte[] payload = "ssh-connection".getBytes("US-ASCII");
        sendingCodec(macKey).sendPacket(new DataCommand3(sender, payload));

        Message3 received = receivingCodec(macKey).receivePacket(receiver);

        Assert.assertTrue(received instanceof DataCommand3);
        Assert.assertArrayEquals(payload, ((DataCommand3) received).getData());
    }

    @Test(expected = IOException.class)
    public void packetWithWrongMacIsRefused() throws IOException {
        sendingCodec(macKey).sendPacket(new DataCommand3(sender, new byte[] {1, 2, 3}));

        // Same cipher key and IV, but the MAC key comes from seed 9 instead of 3, so the digests
        // differ and receivePacket must throw IOException.
        receivingCodec(bytes(20, 9)).receivePacket(receiver);
    }

    @Test
    public void oversizedPacketLengthIsRefusedBeforeItsBodyIsRead() {
        // 1,000,005 bytes in all. The final check expects exactly the first five to be consumed,
        // leaving 1,000,000, so reading any of the body or fewer header bytes fails it.
        byte[] stream = new byte[5 + 1000000];
        stream[1] = 0x10; // length field 0x00100000: one megabyte
        ByteArrayInputStream input = new ByteArrayInputStream(stream);
        // NullCipher passes bytes through unchanged, so the length field is read as written.
        PacketReader reader = new PacketReader(input, new ByteRangeCopier(), new NullCipher(), new MacImpl());
        try {
            reader.readPacket();
            Assert.fail("packet read");
        } catch (IOException expected) {
        }
        Assert.assertEquals(1000000, input.available());
    }

    /**
     * Encrypts with the shared key and IV. The HmacDigest is keyed with the given secret, so a
     * test can make the two sides disagree.
     */
    private PacketCodec sendingCodec(byte[] macSecret) {
        PacketCodec codec = new PacketCodec();
        codec.setSendCipher(CipherTransform.forEncryption(CIPHER, null, key, iv));
        codec.setReceiveCompressor(new HmacDigest(MAC, null, macSecret));
        return codec;
    }

    private PacketCodec receivingCodec(byte[] macSecret) {
        PacketCodec codec = new PacketCodec();
        codec.setReceiveCipher(CipherTransform.forDecryption(CIPHER, null, key, iv));
        codec.setSendCompressor(new HmacDigest(MAC, null, macSecret));
        return codec;
    }

    /**
     * Registers one LegacyPlugin under both its boxed message type number and the DataCommand3
     * class, so either key finds the same serializer.
     */
    private static Session newSession(Socket socket) {
        Session session = new SessionContext(null, new SocketConnection(socket), false);
        LegacyPlugin serializer = new LegacyPlugin();
        session.setOption(new Integer(serializer.getMessageType()), serializer);
        session.setOption(DataCommand3.class, serializer);
        return session;
    }

    /**
     * Each byte is seed * 31 + i truncated to a byte. Seed 1 gives 31, 32, 33 and so on. Seed 9
     * starts at 279, which wraps to 23, so seeds 3 and 9 give different MAC keys.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (seed * 31 + i);
        }
        return bytes;
    }
}
