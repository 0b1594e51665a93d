/*
 * Models the SSH channel-open-failure message laid out in the class comment. readFrom parses the
 * recipient channel, reason code and two length-prefixed strings, and writeTo emits the same
 * fields in the same order after super.writeTo(output). Both strings are converted with the
 * charset named by labels[0], so reading and writing agree. accept hands the message to the
 * handler's visitChannelOpenFailure. All four data fields are final, so they cannot change after
 * construction.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <pre>
 * byte                  SSH_MSG_CHANNEL_OPEN_FAILURE
 * uint32                recipient channel
 * uint32                reason code
 * string                additional info
 * string                language tag
 * </pre>
 *
 */
public class ChannelOpenFailureMessage extends AbstractMessage implements ChannelMessageVisitor {
    /**
     * Type code passed to the AbstractMessage constructor for every instance.
     */
    public static final int MESSAGE_TYPE = 92;

    /**
     * Reason code values 1 through 4; readFrom does not check that a parsed reasonCode is one of
     * them.
     */
    public static final int REASON_1 = 1;
    public static final int REASON_2 = 2;
    public static final int REASON_3 = 3;
    public static final int REASON_4 = 4;

    /**
     * Reads no type code, so the stream must already be past it; fields are consumed in wire
     * order: channel, reason, info, language tag.
     */
    public static ChannelOpenFailureMessage readFrom(InputStream input) throws IOException {
        Assert.notNull(input);
        // Each uint32 is held in a long so values above 2147483647 stay positive.
        long recipientChannel = UnsignedInt.readUnsignedInt(input);
        long reasonCode = UnsignedInt.readUnsignedInt(input);
        String additionalInfo = new String(ByteBlock.readPrefixedBytes(input), labels[0]);
        String languageTag = new String(ByteBlock.readPrefixedBytes(input), labels[0]);
        return new ChannelOpenFailureMessage(recipientChannel, reasonCode, additionalInfo, languageTag);
    }

    /**
     * Performs no null checks; a null additionalInfo or languageTag only fails later, when writeTo
     * calls getBytes on it.
     */
    public ChannelOpenFailureMessage(long recipientChannel, long reasonCode, String additionalInfo, String languageTag) {
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.additionalInfo = additionalInfo;
        this.languageTag = languageTag;
    }

    /**
     * The field order here must match readFrom exactly, or a written message would not parse back.
     */
    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        UnsignedInt.writeUnsignedInt(recipientChannel, output);
        UnsignedInt.writeUnsignedInt(reasonCode, output);
        ByteBlock.writePrefixedBytes(additionalInfo.getBytes(labels[0]), output);
        ByteBlock.writePrefixedBytes(languageTag.getBytes(labels[0]), output);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    /**
     * Rejects a null visitor before dispatching to the failure-specific callback.
     */
    public void accept(ChannelMessageHandler visitor) {
        Assert.notNull(visitor);
        visitor.visitChannelOpenFailure(this);
    }

    public String toString() {
        int debug = ChannelOpenPacket.debugFlag;
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[2]);
        buffer.append(labels[3] + recipientChannel);
        buffer.append(labels[1] + reasonCode);
        buffer.append(labels[4] + additionalInfo);
        buffer.append("" + languageTag + "");
        String packetText = super.toString();
        // When ChannelOpenPacket.debugFlag is nonzero, each call flips the shared static
        // Event.eventToggle, so repeated calls alternate its value.
        if (debug != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
        return packetText;
    }

    /**
     * Alters only a one-character input, XORing it with 79; empty or longer input is returned
     * unchanged.
     */
    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 79;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants picked by index mod 5 (index 7 falls in
     * case 2 and uses 32), then interns the string so equal labels share one instance.
     */
    private static String xorDecode(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 47;
                    break;
                case 1:
                    chars[i] ^= 9;
                    break;
                case 2:
                    chars[i] ^= 32;
                    break;
                case 3:
                    chars[i] ^= 69;
                    break;
                default:
                    chars[i] ^= 79;
            }
        }
        return new String(chars).intern();
    }

    private final long recipientChannel;
    private final long reasonCode;
    private final String additionalInfo;
    private final String languageTag;
    /**
     * Built once at class initialization: labels[0] serves as a charset name, and the others
     * prefix toString output.
     */
    private static final String[] labels = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
}
