package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * <p>
 * Class representing the state of a channel's window (how much data the sender is allowed to send over a
 * channel before waiting for some of it to be acknowledged). This class also contains the logic for
 * replenishing a window when some of it has been used up.
 * </p>
 */
public class ChannelWindow
{
    /**
     * The actual window size to use.
     */
    private static final int WINDOW_SIZE = 32368 * 4;

    /**
     * The number from which we should do a replenish of the window.
     */
    private static final int WINDOW_THRESHOLD = WINDOW_SIZE / 4;

    /**
     * The connection to use when replenishing the window.
     */
    private final Session source;

    /**
     * ID of the channel for which this window is used.
     */
    private final long channelId;

    /**
     * Current size of this window.
     */
    private int windowSize;

    /**
     * Creates a new channel window for a given channel ID on the given connection,
     * and with a given initial window size.
     *
     * @param source        The connection for the channel.
     * @param channelId     The ID of the channel to which this window pertains.
     * @param initialWindow The initial window size.
     */
    public ChannelWindow(Session source, long channelId, long initialWindow)
    {
        Assert.notNull(source);
        this.source = source;
        this.channelId = channelId;
        Assert.greaterOrEqual(initialWindow, 0L, message);

        windowSize = (int) initialWindow;
    }

    /**
     * @return The current window size.
     */
    public synchronized int getWindowSize()
    {
        return windowSize;
    }

    /**
     * Consumes the given number of bytes from this window. When enough bytes have been consumed
     * this class will automatically replenish the window.
     *
     * @param consumedBytes The number of bytes that have been consumed.
     */
    public synchronized void consume(int consumedBytes)
    {
        /**
         * Input validation.
         */
        Assert.greaterOrEqual(consumedBytes, 0L, message);

        windowSize -= consumedBytes;

        /**
         * See if we need to replenish.
         */
        replenish();
    }

    /**
     * Replenishes the underlying window once it has dropped to the threshold.
     */
    private void replenish()
    {
        if (windowSize > WINDOW_THRESHOLD)
        {
            /**
             * No need to replenish yet.
             */
            return;
        }

        /**
         * Request the number of bytes necessary to return window to its full size.
         */
        int bytesToAdd = WINDOW_SIZE - windowSize;

        /**
         * Send the request.
         */
        new RangeCommand(source, channelId, bytesToAdd).send();

        /**
         * Set new window size to the full window size.
         */
        windowSize = WINDOW_SIZE;
    }

    /**
     * Message used when a window size argument is negative.
     */
    private static final String message;
    static
    {
        message = unmask(prepare(""));
    }

    /**
     * Turns a masked string constant into its character array.
     */
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0xe;
        }
        return chars;
    }

    /**
     * Unmasks an embedded string constant.
     */
    private static String unmask(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
