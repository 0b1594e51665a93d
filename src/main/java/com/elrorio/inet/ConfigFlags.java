package com.elrorio.inet;

import com.elrorio.inet.records.ChannelDescriptor;
import com.elrorio.inet.records.MessageType;
import com.elrorio.inet.records.Metadata;
import com.elrorio.inet.records.Request2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConfigFlags extends RecordSet {

    private MessageType header;
    private String user;
    private String password;
    private long compressedCheck;
    private long encryptedValue;
    private long encryptedCheck;
    private long signedCheck;
    private ChannelDescriptor[] blocks;
    public static boolean strictMode;

    public ConfigFlags() {
        flags = new FlaggedMessage();
    }

    public static RecordSet readFrom2(InputStream in) throws IOException {
        boolean strict = ConfigFlags.strictMode;
        ConfigFlags traffic = new ConfigFlags();
        FlaggedMessage flags = (FlaggedMessage) FlaggedMessage.readFrom3(in);
        traffic.setHeader(MessageTypeCodes.readType(in));
        if (flags.isModified()) {
            traffic.setModified(UnsignedLong.readLongValue(in));
        }
        if (flags.isStreamed()) {
            traffic.setUser(ByteBlock.readString(in));
            traffic.setPassword(ByteBlock.readString(in));
        }
        if (flags.isMetadata()) {
            traffic.setMetadata(new Metadata(UnsignedInt.readInt(in)));
        }
        if (flags.isCompressed()) {
            traffic.setCreated(UnsignedLong.readLongValue(in));
            if (flags.isChecked()) {
                traffic.setCompressedCheck(UnsignedInt.readLong(in));
            }
        }
        if (flags.isEncrypted2()) {
            traffic.setEncryptedValue(UnsignedLong.readLongValue(in));
            if (flags.isChecked()) {
                traffic.setEncryptedCheck(UnsignedInt.readLong(in));
            }
        }
        if (flags.isSigned()) {
            traffic.setAccessed(UnsignedLong.readLongValue(in));
            if (flags.isChecked()) {
                traffic.setSignedCheck(UnsignedInt.readLong(in));
            }
        }
        if (flags.isAuthenticated()) {
            traffic.setBlocks(RecordCodec.readRecords(in));
        }
        if (flags.hasEntries()) {
            int fields = UnsignedInt.readInt(in);
            for (int i = 0; i < fields; i++) {
                traffic.put(ByteBlock.readString(in), ByteBlock.readPrefixedBytes(in));
                if (strict) {
                    break;
                }
            }
        }
        return traffic;
    }

    public static RecordSet fromLegacy(Request2 command) {
        Assert.notNull(command);
        ConfigFlags traffic = new ConfigFlags();
        try {
            traffic.setHeader(command.getHeader());
        } catch (Exception e) {
        }
        try {
            traffic.setModified(command.getModified());
        } catch (Exception e) {
        }
        try {
            traffic.setUser(command.getUser());
            traffic.setPassword(command.getPassword());
        } catch (Exception e) {
        }
        try {
            traffic.setMetadata(command.getMetadata());
        } catch (Exception e) {
        }
        try {
            traffic.setCreated(command.getCreated());
            traffic.setCompressedCheck(command.getCompressedCheck());
            traffic.setEncryptedValue(command.getEncryptedValue());
            traffic.setEncryptedCheck(command.getEncryptedCheck());
            traffic.setAccessed(command.getAccessed());
            traffic.setSignedCheck(command.getSignedCheck());
        } catch (Exception e) {
        }
        try {
            traffic.setBlocks(command.getBlocks());
        } catch (Exception e) {
        }
        return traffic;
    }

    public void setHeader(MessageType header) {
        Assert.notNull(header);
        this.header = header;
    }

    public MessageType getHeader() {
        return header;
    }

    public void setUser(String user) {
        this.user = user;
        ((FlaggedMessage) flags).setStreamed();
    }

    public String getUser() {
        return user;
    }

    public void setPassword(String password) {
        this.password = password;
        ((FlaggedMessage) flags).setStreamed();
    }

    public String getPassword() {
        return password;
    }

    public void setCreated(long created) {
        this.created = created;
        ((FlaggedMessage) flags).setCompressed();
    }

    public long getCreated() {
        return created;
    }

    public void setCompressedCheck(long compressedCheck) {
        this.compressedCheck = compressedCheck;
        ((FlaggedMessage) flags).setChecked();
    }

    public long getCompressedCheck() {
        return compressedCheck;
    }

    public void setEncryptedValue(long encryptedValue) {
        this.encryptedValue = encryptedValue;
        ((FlaggedMessage) flags).setEncrypted();
    }

    public long getEncryptedValue() {
        return encryptedValue;
    }

    public void setEncryptedCheck(long encryptedCheck) {
        this.encryptedCheck = encryptedCheck;
        ((FlaggedMessage) flags).setChecked();
    }

    public long getEncryptedCheck() {
        return encryptedCheck;
    }

    public void setAccessed(long accessed) {
        this.accessed = accessed;
        ((FlaggedMessage) flags).setSigned();
    }

    public long getAccessed() {
        return accessed;
    }

    public void setSignedCheck(long signedCheck) {
        this.signedCheck = signedCheck;
        ((FlaggedMessage) flags).setChecked();
    }

    public long getSignedCheck() {
        return signedCheck;
    }

    public void setBlocks(ChannelDescriptor[] blocks) {
        Assert.notNull(blocks);
        this.blocks = blocks;
        ((FlaggedMessage) flags).setAuthenticated();
    }

    public ChannelDescriptor[] getBlocks() {
        return blocks;
    }

    public void writeTo(OutputStream out) throws IOException {
        flags.write(out);
        MessageTypeCodes.writeType(header, out);
        FlaggedMessage flags = (FlaggedMessage) this.flags;
        if (flags.isModified()) {
            UnsignedLong.writeLongValue(modified, out);
        }
        if (flags.isStreamed()) {
            ByteBlock.writeString(user, out);
            ByteBlock.writeString(password, out);
        }
        if (flags.isMetadata()) {
            UnsignedInt.writeUnsigned(metadata.getValue(), out);
        }
        if (flags.isCompressed()) {
            UnsignedLong.writeLongValue(created, out);
            if (flags.isChecked()) {
                UnsignedInt.writeLong(compressedCheck, out);
            }
        }
        if (flags.isEncrypted2()) {
            UnsignedLong.writeLongValue(encryptedValue, out);
            if (flags.isChecked()) {
                UnsignedInt.writeLong(encryptedCheck, out);
            }
        }
        if (flags.isSigned()) {
            UnsignedLong.writeLongValue(accessed, out);
            if (flags.isChecked()) {
                UnsignedInt.writeLong(signedCheck, out);
            }
        }
        if (flags.isAuthenticated()) {
            RecordCodec.writeRecords(blocks, out);
        }
        writeEntries(out);
    }

    public void copyTo(Request2 legacy) {
        Assert.notNull(legacy);
        try {
            legacy.setUser(user);
            legacy.setPassword(password);
        } catch (Exception e) {
        }
        try {
            legacy.setMetadata(metadata);
        } catch (Exception e) {
        }
        try {
            legacy.setBlocks(blocks);
        } catch (Exception e) {
        }
    }
}
