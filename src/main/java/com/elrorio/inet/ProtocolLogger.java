/*
 * Writes protocol traffic to a Logger under fixed prefixes taken from strings. The five message
 * methods compare the current level with INFO and return early when it ranks above INFO. That
 * means the StringBuffer concatenation and the argument's toString run only when INFO output is
 * enabled. logHeader, logFooter and logDivider call info directly without that check. logError
 * always calls error, prefixing the throwable's toString.
 */
package com.elrorio.inet;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class ProtocolLogger extends Logger
{
    /**
     * Index 0 is the reply prefix, 1 raw reply, 2 command, 3 divider, 4 packet data, 5 packet, 6
     * error, 7 footer, and 8 header.
     */
    private static final String strings[] = {
        decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))
    };

    public ProtocolLogger(com.elrorio.util.Logger.Level pLevel, PrintStream pOut)
    {
        super(pLevel, pOut);
    }

    /**
     * No level check here. The info call itself decides whether this line is printed.
     */
    public void logHeader()
    {
        info(strings[8]);
    }

    public ProtocolLogger(PrintStream pOut)
    {
        super(pOut);
    }

    public void logFooter()
    {
        info(strings[7]);
    }

    public void logDivider()
    {
        info(strings[3]);
    }

    public void logCommand(AlgorithmNegotiator negotiator)
    {
        // A positive compareTo result means the configured level ranks above INFO, so the message
        // would be dropped anyway. Returning early avoids building it.
        if(getLevel().compareTo(com.elrorio.util.Logger.Level.INFO) > 0)
            return;
        // StringBuffer.append(Object) uses String.valueOf, so a null negotiator prints as "null"
        // instead of failing.
        info((new StringBuffer()).append(strings[2]).append(negotiator).toString());
    }

    public void logReply(HeaderBlock reply)
    {
        if(getLevel().compareTo(com.elrorio.util.Logger.Level.INFO) > 0)
            return;
        info((new StringBuffer()).append(strings[0]).append(reply).toString());
    }

    public void logRawReply(HeaderBlock reply)
    {
        if(getLevel().compareTo(com.elrorio.util.Logger.Level.INFO) > 0)
            return;
        // Same guard and format as logReply, but with the raw-reply prefix in strings[1].
        info((new StringBuffer()).append(strings[1]).append(reply).toString());
    }

    public void logPacket(AbstractMessage message)
    {
        if(getLevel().compareTo(com.elrorio.util.Logger.Level.INFO) > 0)
            return;
        info((new StringBuffer()).append(strings[5]).append(message).toString());
    }

    public void logPacketData(AbstractMessage message)
    {
        if(getLevel().compareTo(com.elrorio.util.Logger.Level.INFO) > 0)
            return;
        // Differs from logPacket only in the prefix, which is strings[4] instead of strings[5].
        info((new StringBuffer()).append(strings[4]).append(message).toString());
    }

    public void logError(Throwable throwable)
    {
        // There is no INFO check because error applies its own filtering. A null throwable makes
        // toString throw NullPointerException.
        error((new StringBuffer()).append(strings[6]).append(throwable.toString()).toString());
    }

    private static char[] prepare(String text)
    {
        char chars[] = text.toCharArray();
        // short strings get their first character masked separately
        if(chars.length == 1) {
            int index = 0;
            char first = chars[index];
            chars[index] = (char)(first ^ '\030');
        }
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String decode(char chars[])
    {
        int length = chars.length;
        for(int i = 0; length > i; length = chars.length)
        {
            char c = chars[i];
            // A byte key works because each value fits in a byte. The XOR promotes to int, and the
            // cast back to char keeps the low 16 bits.
            byte key;
            switch(i % 5)
            {
            case 0: // '\0'
                key = 5;
                break;

            case 1: // '\001'
                key = 29;
                break;

            case 2: // '\002'
                key = 5;
                break;

            case 3: // '\003'
                key = 111;
                break;

            default:
                key = 24;
                break;
            }
            chars[i] = (char)(c ^ key);
            i++;
        }

        return (new String(chars)).intern();
    }
}
