package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.util.Assert;

/**
 * <b>RouteException</b> - Exception carrying a source and a target packet.
 */
public class RouteException extends ProtocolException {

    private final Packet source;

    private final Packet target;

    private static final String encodedString = decodeXor(toXorChars(""));

    /**
     * Creates a <i>RouteException</i> with the given packet and target packet.
     *
     * @param packet       the source packet, must not be <i>null</i>
     * @param targetPacket the target packet, must not be <i>null</i>
     */
    public RouteException(Packet packet, Packet targetPacket) {
        super(encodedString);

        Assert.notNull(packet);
        Assert.notNull(targetPacket);

        this.source = packet;
        this.target = targetPacket;
    }

    /**
     * Creates a <i>RouteException</i> with the given <i>message</i>, source and
     * target packets.
     *
     * @param message      the failure message
     * @param packet       the source packet, must not be <i>null</i>
     * @param targetPacket the target packet, must not be <i>null</i>
     */
    public RouteException(String message, Packet packet, Packet targetPacket) {
        super(message);

        Assert.notNull(packet);
        Assert.notNull(targetPacket);

        this.source = packet;
        this.target = targetPacket;
    }

    /**
     * Retrieves the source packet.
     *
     * @return the source packet
     */
    public Packet getSource() {
        return source;
    }

    /**
     * Retrieves the target packet.
     *
     * @return the target packet
     */
    public Packet getTarget() {
        return target;
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }

        return chars;
    }

    private static String decodeXor(char[] encoded) {
        int len = encoded.length;

        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 70;
                    break;
                case 1:
                    k = 2;
                    break;
                case 2:
                    k = 57;
                    break;
                case 3:
                    k = 43;
                    break;
                default:
                    k = 56;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ k);
        }

        return new String(encoded).intern();
    }
}
