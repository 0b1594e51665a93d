/*
 * Builds and parses the packet that starts a key exchange, type 20: a 16-byte cookie, ten
 * algorithm or language lists, a flag telling whether a guessed exchange packet follows, and a
 * trailing four-byte field. readFrom and writeTo handle the fields in the same fixed order, and
 * the two must stay in step because the lists carry no labels. A packet built locally starts with
 * a random cookie and ten empty lists, and the setters replace lists but refuse null.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * Secure shell packet that starts a key exchange: a random cookie and the algorithms that its sender
 * supports for each purpose, in the order of preference.
 */
public class KexInitPacket extends AbstractMessage {

    public static final int TYPE_CODE = 20;
    private static final int COOKIE_LENGTH = 16;
    /**
     * A single generator shared by every packet built with the no-argument constructor.
     */
    private static final SecureRandom random = new SecureRandom();

    private final byte[] cookie;
    /**
     * Each list defaults to empty, so writeTo works on a packet whose setters were never called
     * and writes empty lists.
     */
    private TokenList kexAlgorithms = new TokenList(new String[0]);
    private TokenList serverHostKeyAlgorithms = new TokenList(new String[0]);
    private TokenList clientServerEncryptionAlgorithms = new TokenList(new String[0]);
    private TokenList serverClientEncryptionAlgorithms = new TokenList(new String[0]);
    private TokenList clientServerMacAlgorithms = new TokenList(new String[0]);
    private TokenList serverClientMacAlgorithms = new TokenList(new String[0]);
    private TokenList clientServerCompressionAlgorithms = new TokenList(new String[0]);
    private TokenList serverClientCompressionAlgorithms = new TokenList(new String[0]);
    private TokenList clientServerLanguages = new TokenList(new String[0]);
    private TokenList serverClientLanguages = new TokenList(new String[0]);
    /**
     * Defaults to false on a locally built packet; only readFrom sets it, so writeTo on such a
     * packet sends false.
     */
    private boolean firstKexPacketFollows;

    /**
     * Reads the cookie first, so the stream must already be past the type code; the constructor
     * still records TYPE_CODE through the parent.
     */
    public static KexInitPacket readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        byte[] cookie = new byte[COOKIE_LENGTH];
        com.elrorio.inet.io.ByteStreamReader.readFully(cookie, in);
        KexInitPacket packet = new KexInitPacket(cookie);
        packet.kexAlgorithms = TokenList.readTokenList(in);
        packet.serverHostKeyAlgorithms = TokenList.readTokenList(in);
        packet.clientServerEncryptionAlgorithms = TokenList.readTokenList(in);
        packet.serverClientEncryptionAlgorithms = TokenList.readTokenList(in);
        packet.clientServerMacAlgorithms = TokenList.readTokenList(in);
        packet.serverClientMacAlgorithms = TokenList.readTokenList(in);
        packet.clientServerCompressionAlgorithms = TokenList.readTokenList(in);
        packet.serverClientCompressionAlgorithms = TokenList.readTokenList(in);
        packet.clientServerLanguages = TokenList.readTokenList(in);
        packet.serverClientLanguages = TokenList.readTokenList(in);
        packet.firstKexPacketFollows = BooleanValue.readValue(in);
        // The trailing four-byte field is read and discarded, and its value has no effect on the
        // packet.
        UnsignedInt.readUnsignedInt(in);
        return packet;
    }

    /**
     * Creates a packet with a random cookie and empty lists.
     */
    public KexInitPacket() {
        this(newCookie());
    }

    /**
     * Keeps the given array itself; readFrom and newCookie each pass a fresh array, so no cookie
     * is shared between packets.
     */
    private KexInitPacket(byte[] cookie) {
        super(TYPE_CODE);
        this.cookie = cookie;
    }

    private static byte[] newCookie() {
        byte[] cookie = new byte[COOKIE_LENGTH];
        random.nextBytes(cookie);
        return cookie;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The cookie is written raw, with no length prefix, which is why readFrom reads a fixed 16
        // bytes.
        out.write(cookie);
        kexAlgorithms.write(out);
        serverHostKeyAlgorithms.write(out);
        clientServerEncryptionAlgorithms.write(out);
        serverClientEncryptionAlgorithms.write(out);
        clientServerMacAlgorithms.write(out);
        serverClientMacAlgorithms.write(out);
        clientServerCompressionAlgorithms.write(out);
        serverClientCompressionAlgorithms.write(out);
        clientServerLanguages.write(out);
        serverClientLanguages.write(out);
        BooleanValue.writeValue(firstKexPacketFollows, out);
        // Always writes zero in the trailing field, whatever value was read into a parsed packet.
        UnsignedInt.writeUnsignedInt(0L, out);
    }

    public TokenList getKexAlgorithms() {
        return kexAlgorithms;
    }

    public void setKexAlgorithms(TokenList list) {
        // Null is refused, so writeTo never meets a null list after a setter call.
        Assert.notNull(list);
        kexAlgorithms = list;
    }

    public TokenList getServerHostKeyAlgorithms() {
        return serverHostKeyAlgorithms;
    }

    public void setServerHostKeyAlgorithms(TokenList list) {
        Assert.notNull(list);
        serverHostKeyAlgorithms = list;
    }

    public TokenList getClientServerEncryptionAlgorithms() {
        return clientServerEncryptionAlgorithms;
    }

    public void setClientServerEncryptionAlgorithms(TokenList list) {
        Assert.notNull(list);
        clientServerEncryptionAlgorithms = list;
    }

    public TokenList getServerClientEncryptionAlgorithms() {
        return serverClientEncryptionAlgorithms;
    }

    public void setServerClientEncryptionAlgorithms(TokenList list) {
        Assert.notNull(list);
        serverClientEncryptionAlgorithms = list;
    }

    public TokenList getClientServerMacAlgorithms() {
        return clientServerMacAlgorithms;
    }

    public void setClientServerMacAlgorithms(TokenList list) {
        Assert.notNull(list);
        clientServerMacAlgorithms = list;
    }

    public TokenList getServerClientMacAlgorithms() {
        return serverClientMacAlgorithms;
    }

    public void setServerClientMacAlgorithms(TokenList list) {
        Assert.notNull(list);
        serverClientMacAlgorithms = list;
    }

    public TokenList getClientServerCompressionAlgorithms() {
        return clientServerCompressionAlgorithms;
    }

    public void setClientServerCompressionAlgorithms(TokenList list) {
        Assert.notNull(list);
        clientServerCompressionAlgorithms = list;
    }

    public TokenList getServerClientCompressionAlgorithms() {
        return serverClientCompressionAlgorithms;
    }

    public void setServerClientCompressionAlgorithms(TokenList list) {
        Assert.notNull(list);
        serverClientCompressionAlgorithms = list;
    }

    public TokenList getClientServerLnguages() {
        return clientServerLanguages;
    }

    public void setClientServerLnguages(TokenList list) {
        Assert.notNull(list);
        clientServerLanguages = list;
    }

    public TokenList getServerClientLanguages() {
        return serverClientLanguages;
    }

    public void setServerClientLanguages(TokenList list) {
        Assert.notNull(list);
        serverClientLanguages = list;
    }

    /**
     * Shows only the key exchange and host key lists; the other eight lists and the flag are left
     * out.
     */
    public String toString() {
        return "KEXINIT kex=" + kexAlgorithms + " hostkey=" + serverHostKeyAlgorithms;
    }
}
