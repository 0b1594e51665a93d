/*
 * Serializes arrays of ChannelDescriptor as a single ByteBlock holding a count followed by that
 * many records. Each record is a kind number, a channel-options bitmask, an extended-options
 * bitmask and a name string. Reading reverses the same steps: it checks the count against the
 * remaining bytes, maps kinds 0 to 3 onto four ChannelType values and rejects any other kind. The
 * bitmasks are split into individual booleans on read and rebuilt from them on write.
 */
package com.elrorio.inet;

import com.elrorio.inet.filesystem.ChannelDescriptor;
import com.elrorio.inet.filesystem.ChannelOptions;
import com.elrorio.inet.filesystem.ChannelType;
import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordCodec {

    /**
     * Wire numbers for the four ChannelType values, used by readKind and writeKind.
     */
    protected static final int KIND_NONE = 0;
    protected static final int KIND_FIRST = 1;
    protected static final int KIND_SECOND = 2;
    protected static final int KIND_THIRD = 3;

    /**
     * One bit per channel-options boolean, occupying bits 0 to 6 of the mask.
     */
    protected static final int FLAG_1 = 1 << 0;
    protected static final int FLAG_2 = 1 << 1;
    protected static final int FLAG_4 = 1 << 2;
    protected static final int FLAG_8 = 1 << 3;
    protected static final int FLAG_16 = 1 << 4;
    protected static final int FLAG_32 = 1 << 5;
    protected static final int FLAG_64 = 1 << 6;

    /**
     * Each _ALT constant equals its partner. Setting either boolean of a pair on write therefore
     * sets both of them on read.
     */
    protected static final int OPTION_1 = 1 << 0;
    protected static final int OPTION_1_ALT = 1 << 0;
    protected static final int OPTION_2 = 1 << 1;
    protected static final int OPTION_2_ALT = 1 << 1;
    protected static final int OPTION_4 = 1 << 2;
    protected static final int OPTION_4_ALT = 1 << 2;
    protected static final int OPTION_8 = 1 << 3;
    protected static final int OPTION_16 = 1 << 4;
    protected static final int OPTION_32 = 1 << 5;
    protected static final int OPTION_64 = 1 << 6;
    protected static final int OPTION_128 = 1 << 7;
    protected static final int OPTION_256 = 1 << 8;

    /**
     * The top flags use bits 16 to 20. Bits 9 to 15 are neither written nor read.
     */
    protected static final int EXT_65536 = 1 << 16;
    protected static final int EXT_131072 = 1 << 17;
    protected static final int EXT_262144 = 1 << 18;
    protected static final int EXT_524288 = 1 << 19;
    protected static final int EXT_1048576 = 1 << 20;

    /**
     * Message of the IllegalArgumentException thrown for an unknown kind.
     */
    private static final String ERROR_MESSAGE = decode(toChars(""));

    public static ChannelDescriptor[] readRecords(InputStream inputStream) throws IOException {
        boolean originalFlag = ConfigFlags.strictMode;
        Assert.notNull(inputStream);

        // All records sit inside one block, so parsing works only on that block's bytes and cannot
        // run past it into the outer stream.
        ByteBlock block = ByteBlock.readBlock(inputStream);
        byte[] bytes = block.getBytes();

        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        int count = UnsignedInt.readInt(byteStream);
        // A negative count, or one above the bytes left in the block, is rejected before the array
        // is allocated. This stops a corrupt count from forcing a huge array.
        if (count < 0 || count > byteStream.available()) {
            throw new IOException();
        }

        ChannelDescriptor[] descriptors = new ChannelDescriptor[count];
        int i = 0;
        while (i < descriptors.length) {
            ChannelDescriptor descriptor = readRecord(byteStream);
            descriptors[i] = descriptor;

            i++;

            if (originalFlag) {
                return descriptors;
            }
        }

        return descriptors;
    }

    protected static ChannelDescriptor readRecord(InputStream stream) throws IOException {
        // The fields are read in the same order writeRecord writes them: kind, channel options,
        // extended options, name.
        ChannelType type = readKind(stream);
        ChannelOptions channelOptions = readChannelOptions(stream);
        ConnectionOptions connectionOptions = readExtendedOptions(stream);
        String name = ByteBlock.readString(stream);
        return new ChannelDescriptor(type, channelOptions, connectionOptions, name);
    }

    protected static ChannelType readKind(InputStream stream) throws IOException {
        ChannelType none;

        // For example, kind 2 yields SYSTEM_AUDIT. Kind 4 throws IllegalArgumentException, not
        // IOException.
        int kind = UnsignedInt.readInt(stream);
        if (kind == KIND_NONE) {
            none = ChannelType.ACCESS_ALLOWED;
        } else if (kind == KIND_FIRST) {
            none = ChannelType.ACCESS_DENIED;
        } else if (kind == KIND_SECOND) {
            none = ChannelType.SYSTEM_AUDIT;
        } else if (kind == KIND_THIRD) {
            none = ChannelType.SYSTEM_ALARM;
        } else {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }

        return none;
    }

    protected static ChannelOptions readChannelOptions(InputStream stream) throws IOException {
        ChannelOptions channelOptions = new ChannelOptions();

        // For example, mask 0x21 is FLAG_1 | FLAG_32, so fileInherit and failedAccess become true
        // and the rest false. Bits above 6 are ignored.
        int bitmask = UnsignedInt.readInt(stream);
        channelOptions.setFileInherit((bitmask & FLAG_1) != 0);
        channelOptions.setDirectoryInherit((bitmask & FLAG_2) != 0);
        channelOptions.setNoPropagateInherit((bitmask & FLAG_4) != 0);
        channelOptions.setInheritOnly((bitmask & FLAG_8) != 0);
        channelOptions.setSuccessfulAccess((bitmask & FLAG_16) != 0);
        channelOptions.setFailedAccess((bitmask & FLAG_32) != 0);
        channelOptions.setIdentifierGroup((bitmask & FLAG_64) != 0);

        return channelOptions;
    }

    protected static ConnectionOptions readExtendedOptions(InputStream inputStream) throws IOException {
        boolean toggle = ConfigFlags.strictMode;
        ConnectionOptions options = new ConnectionOptions();

        int bitmask = UnsignedInt.readInt(inputStream);
        // Because paired constants share a bit, a mask of 0x1 sets both readData and listDirectory
        // to true.
        options.setReadData((bitmask & OPTION_1) != 0);
        options.setListDirectory((bitmask & OPTION_1_ALT) != 0);
        options.setWriteData((bitmask & OPTION_2) != 0);
        options.setAddFile((bitmask & OPTION_2_ALT) != 0);
        options.setAppendData((bitmask & OPTION_4) != 0);
        options.setAddSubdirectory((bitmask & OPTION_4_ALT) != 0);
        options.setReadNamedAttributes((bitmask & OPTION_8) != 0);
        options.setWriteNamedAttributes((bitmask & OPTION_16) != 0);
        options.setExecute((bitmask & OPTION_32) != 0);
        options.setDeleteChild((bitmask & OPTION_64) != 0);
        options.setReadAttributes((bitmask & OPTION_128) != 0);
        options.setWriteAttributes((bitmask & OPTION_256) != 0);
        // For example, a mask of 0x10000 sets only delete. None of the low option bits are
        // involved.
        options.setDelete((bitmask & EXT_65536) != 0);
        options.setReadAcl((bitmask & EXT_131072) != 0);
        options.setWriteAcl((bitmask & EXT_262144) != 0);
        options.setWriteOwner((bitmask & EXT_524288) != 0);
        options.setSynchronize((bitmask & EXT_1048576) != 0);

        if (toggle) {
            Event.eventToggle = !Event.eventToggle;
        }

        return options;
    }

    public static void writeRecords(ChannelDescriptor[] descriptors, OutputStream outputStream) throws IOException {
        boolean toggle = ConfigFlags.strictMode;
        // Both arguments must be non-null. A null element in the array would fail later, inside
        // writeRecord.
        Assert.notNull(descriptors);
        Assert.notNull(outputStream);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The count goes first inside the buffer, so readRecords reads it as the first value of
        // the block.
        UnsignedInt.writeInt(descriptors.length, byteArrayOutputStream);

        int i = 0;
        while (i < descriptors.length) {
            ChannelDescriptor descriptor = descriptors[i];
            writeRecord(descriptor, byteArrayOutputStream);

            i++;

            if (toggle) {
                break;
            }
        }

        // The whole buffer is written as one block, which readBlock in readRecords consumes in a
        // single read.
        ByteBlock byteBlock = new ByteBlock(byteArrayOutputStream.toByteArray());
        byteBlock.writeTo(outputStream);
    }

    protected static void writeRecord(ChannelDescriptor descriptor, OutputStream stream) throws IOException {
        writeKind(descriptor.getType(), stream);
        writeChannelOptions(descriptor.getChannelOptions(), stream);
        writeExtendedOptions(descriptor.getConnectionOptions(), stream);
        ByteBlock.writeString(descriptor.getName(), stream);
    }

    protected static void writeKind(ChannelType type, OutputStream stream) throws IOException {
        int no = KIND_NONE;
        boolean toggle = ConfigFlags.strictMode;

        // When strictMode is false, the mapping is ALLOWED to 0, DENIED to 1, AUDIT to 2, and
        // anything else, including null, to 3.
        if (type == ChannelType.ACCESS_ALLOWED) {
            no = KIND_NONE;
            if (!toggle) {
                UnsignedInt.writeInt(no, stream);
                return;
            }
        }

        if (type == ChannelType.ACCESS_DENIED) {
            no = KIND_FIRST;
            if (!toggle) {
                UnsignedInt.writeInt(no, stream);
                return;
            }
        }

        if (type == ChannelType.SYSTEM_AUDIT) {
            no = KIND_SECOND;
            no = toggle ? KIND_THIRD : no;
        } else {
            no = KIND_THIRD;
        }

        UnsignedInt.writeInt(no, stream);
    }

    protected static void writeChannelOptions(ChannelOptions options, OutputStream stream) throws IOException {
        // For example, fileInherit plus inheritOnly gives 1 | 8 = 9, the value readChannelOptions
        // splits back into those two flags.
        int bitmask = 0;

        if (options.isFileInherit()) {
            bitmask |= FLAG_1;
        }

        if (options.isDirectoryInherit()) {
            bitmask |= FLAG_2;
        }

        if (options.isNoPropagateInherit()) {
            bitmask |= FLAG_4;
        }

        if (options.isInheritOnly()) {
            bitmask |= FLAG_8;
        }

        if (options.isSuccessfulAccess()) {
            bitmask |= FLAG_16;
        }

        if (options.isFailedAccess()) {
            bitmask |= FLAG_32;
        }

        if (options.isIdentifierGroup()) {
            bitmask |= FLAG_64;
        }

        UnsignedInt.writeInt(bitmask, stream);
    }

    protected static void writeExtendedOptions(ConnectionOptions options, OutputStream outputStream) throws IOException {
        boolean toggle = ConfigFlags.strictMode;

        // Built the same way as in readExtendedOptions, so each boolean's bit here matches the bit
        // read there.
        int bitmask = 0;

        if (options.isReadData()) {
            bitmask |= OPTION_1;
        }

        if (options.isListDirectory()) {
            bitmask |= OPTION_1_ALT;
        }

        if (options.isWriteData()) {
            bitmask |= OPTION_2;
        }

        if (options.isAddFile()) {
            bitmask |= OPTION_2_ALT;
        }

        if (options.isAppendData()) {
            bitmask |= OPTION_4;
        }

        if (options.isAddSubdirectory()) {
            bitmask |= OPTION_4_ALT;
        }

        if (options.isReadNamedAttributes()) {
            bitmask |= OPTION_8;
        }

        if (options.isWriteNamedAttributes()) {
            bitmask |= OPTION_16;
        }

        if (options.isExecute()) {
            bitmask |= OPTION_32;
        }

        if (options.isDeleteChild()) {
            bitmask |= OPTION_64;
        }

        if (options.isReadAttributes()) {
            bitmask |= OPTION_128;
        }

        if (options.isWriteAttributes()) {
            bitmask |= OPTION_256;
        }

        if (options.isDelete()) {
            bitmask |= EXT_65536;
        }

        if (options.isReadAcl()) {
            bitmask |= EXT_131072;
        }

        if (options.isWriteAcl()) {
            bitmask |= EXT_262144;
        }

        if (options.isWriteOwner()) {
            bitmask |= EXT_524288;
        }

        if (options.isSynchronize()) {
            bitmask |= EXT_1048576;
        }

        // One mask carries every option, so only bits 0 to 8 and 16 to 20 can ever be set.
        UnsignedInt.writeInt(bitmask, outputStream);

        if (Event.eventToggle) {
            ConfigFlags.strictMode = !toggle;
        }
    }

    // String constants are stored XOR-masked and unmasked on class load.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x74 here, then with 80 at index 0 in decode.
            chars[0] ^= 0x74;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 9 gives 9 % 5 = 4 and key 116.
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
