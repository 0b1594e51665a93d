/*
 * Holds a file-attribute record whose optional fields are each guarded by a bit in a
 * FlaggedMessage, and moves it to and from a stream and a Request2. Each setter for an optional
 * field also turns on its bit, so writeTo emits exactly the groups that were assigned. The field
 * order in writeTo must match the order readFrom2 consumes. The created, encryptedValue and
 * accessed timestamps share one checked bit, so setting any one check value makes writeTo emit a
 * check value after every timestamp that is present.
 */
package com.elrorio.inet;

import com.elrorio.inet.filesystem.ChannelDescriptor;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.localfs.FilePermissions;
import com.elrorio.inet.localfs.FileType;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConfigFlags extends RecordSet {

    private FileType header;
    private String user;
    private String password;
    /**
     * Check values paired with created, encryptedValue and accessed; each one crosses the stream
     * as an unsigned int only when its timestamp's bit and the shared checked bit are both set.
     */
    private long compressedCheck;
    private long encryptedValue;
    private long encryptedCheck;
    private long signedCheck;
    private ChannelDescriptor[] blocks;
    /**
     * Global switch; when true, readFrom2 reads only the first extended entry even if the count
     * announces more.
     */
    public static boolean strictMode;

    public ConfigFlags() {
        // Starts with an empty flag set; the setters below turn on the bits that writeTo later
        // checks.
        flags = new FlaggedMessage();
    }

    public static RecordSet readFrom2(InputStream in) throws IOException {
        // Read once at the start, so the whole parse uses a single value.
        boolean strict = ConfigFlags.strictMode;
        ConfigFlags traffic = new ConfigFlags();
        // These parsed flags only steer the reads below and are not stored; the returned record's
        // flags are the bits that its setters turn on.
        FlaggedMessage flags = (FlaggedMessage) FlaggedMessage.readFrom3(in);
        traffic.setHeader(MessageTypeCodes.readType(in));
        if (flags.isBinary()) {
            traffic.setModified(LongValue.readLong(in));
        }
        if (flags.isStreamed()) {
            traffic.setUser(ByteBlock.readString(in));
            traffic.setPassword(ByteBlock.readString(in));
        }
        if (flags.isGzipped()) {
            traffic.setMetadata(new FilePermissions(UnsignedInt.readInt(in)));
        }
        if (flags.isCompressed()) {
            traffic.setCreated(LongValue.readLong(in));
            // One checked bit covers all three timestamp groups: when it is set, an unsigned-int
            // check follows each timestamp that is present.
            if (flags.isChecked()) {
                traffic.setCompressedCheck(UnsignedInt.readUnsignedInt(in));
            }
        }
        if (flags.isEncrypted2()) {
            traffic.setEncryptedValue(LongValue.readLong(in));
            if (flags.isChecked()) {
                traffic.setEncryptedCheck(UnsignedInt.readUnsignedInt(in));
            }
        }
        if (flags.isSigned()) {
            traffic.setAccessed(LongValue.readLong(in));
            if (flags.isChecked()) {
                traffic.setSignedCheck(UnsignedInt.readUnsignedInt(in));
            }
        }
        if (flags.isAuthenticated()) {
            traffic.setBlocks(RecordCodec.readRecords(in));
        }
        if (flags.isExtended()) {
            // A count followed by that many name and byte-array pairs; a count of zero or less
            // reads no pairs.
            int fields = UnsignedInt.readInt(in);
            for (int i = 0; i < fields; i++) {
                traffic.put(ByteBlock.readString(in), ByteBlock.readPrefixedBytes(in));
                // In strict mode the loop ends after the first pair, and any remaining pairs stay
                // unread on the stream.
                if (strict) {
                    break;
                }
            }
        }
        return traffic;
    }

    /**
     * Each group is copied in its own try block, so a getter that throws skips only that group and
     * the other groups are still copied. A group's flag bit is set only if its setter actually
     * runs.
     */
    public static RecordSet fromLegacy(Request2 command) {
        Assert.notNull(command);
        ConfigFlags traffic = new ConfigFlags();
        try {
            traffic.setHeader(command.getKind());
        } catch (Exception e) {
        }
        try {
            traffic.setModified(command.getSize());
        } catch (Exception e) {
        }
        try {
            traffic.setUser(command.getOwnerId());
            traffic.setPassword(command.getGroupId());
        } catch (Exception e) {
        }
        try {
            traffic.setMetadata(command.getFileType());
        } catch (Exception e) {
        }
        try {
            // The mapping is positional: created takes getAccessTime, encryptedValue takes
            // getCreationTime and accessed takes getModifiedTime. A throw partway through leaves
            // the earlier values set and skips the later ones.
            traffic.setCreated(command.getAccessTime());
            traffic.setCompressedCheck(command.getLastAccessed());
            traffic.setEncryptedValue(command.getCreationTime());
            traffic.setEncryptedCheck(command.getLastChanged());
            traffic.setAccessed(command.getModifiedTime());
            traffic.setSignedCheck(command.getRevision());
        } catch (Exception e) {
        }
        try {
            traffic.setBlocks(command.getAttributes());
        } catch (Exception e) {
        }
        return traffic;
    }

    public void setHeader(FileType header) {
        // Null is refused because writeTo writes the header whatever the flags say.
        Assert.notNull(header);
        this.header = header;
    }

    public FileType getHeader() {
        return header;
    }

    /**
     * User and password share the streamed bit, so setting either one makes writeTo emit both,
     * even when the other was never assigned.
     */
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

    /**
     * Setting any of the three check values turns on the shared checked bit.
     */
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
        // Null is refused because the authenticated bit makes writeTo pass the blocks to
        // RecordCodec.
        Assert.notNull(blocks);
        this.blocks = blocks;
        ((FlaggedMessage) flags).setAuthenticated();
    }

    public ChannelDescriptor[] getBlocks() {
        return blocks;
    }

    public void writeTo(OutputStream out) throws IOException {
        // The flags are written first because readFrom2 reads them first to decide which fields
        // follow.
        flags.writeTo(out);
        MessageTypeCodes.writeType(header, out);
        // This local shadows the field only to hold the cast result.
        FlaggedMessage flags = (FlaggedMessage) this.flags;
        if (flags.isBinary()) {
            LongValue.writeLong(modified, out);
        }
        if (flags.isStreamed()) {
            ByteBlock.writeString(user, out);
            ByteBlock.writeString(password, out);
        }
        if (flags.isGzipped()) {
            UnsignedInt.writeUnsignedInt(metadata.toBits(), out);
        }
        if (flags.isCompressed()) {
            LongValue.writeLong(created, out);
            if (flags.isChecked()) {
                UnsignedInt.writeUnsignedInt(compressedCheck, out);
            }
        }
        if (flags.isEncrypted2()) {
            LongValue.writeLong(encryptedValue, out);
            if (flags.isChecked()) {
                UnsignedInt.writeUnsignedInt(encryptedCheck, out);
            }
        }
        if (flags.isSigned()) {
            LongValue.writeLong(accessed, out);
            if (flags.isChecked()) {
                UnsignedInt.writeUnsignedInt(signedCheck, out);
            }
        }
        if (flags.isAuthenticated()) {
            RecordCodec.writeRecords(blocks, out);
        }
        // The extended entries come last, matching the final section that readFrom2 reads.
        writeEntries(out);
    }

    /**
     * Copies only owner, group, file type and attributes back; the timestamps and check values are
     * not transferred. As in fromLegacy, each group fails on its own without stopping the others.
     */
    public void copyTo(Request2 legacy) {
        Assert.notNull(legacy);
        try {
            legacy.setOwnerId(user);
            legacy.setGroupId(password);
        } catch (Exception e) {
        }
        try {
            legacy.setFileType(metadata);
        } catch (Exception e) {
        }
        try {
            legacy.setAttributes(blocks);
        } catch (Exception e) {
        }
    }
}
