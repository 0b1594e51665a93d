/*
 * Holds FTP listener settings: welcome message, redirection address, port range, SSL shutdown and
 * client-auth flags, command and data timeouts, two blocking flags, cipher suites and socket
 * buffer sizes. An instance can be built from explicit values, copied from another instance, or
 * filled from an options map keyed by the public string constants. The map path applies only keys
 * that are present with non-null values; the rest keep Java field defaults. The value and map
 * constructors go through the setters, so their checks (non-null strings, non-negative timeouts)
 * apply there too.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.PortRange;
import com.elrorio.util.Assert;

import java.util.Map;

public final class FtpConfiguration implements Configuration {

    /**
     * Keys used by the map constructor. Each value is cast to a fixed type (String, PortRange,
     * Boolean or Long), and a value of another type throws ClassCastException.
     */
    public static final String WELCOME_MSG = decode(toChars(""));
    public static final String REDIRECTION_IP = decode(toChars(""));
    public static final String PORT_RANGE = decode(toChars(""));
    public static final String SHUTDOWN_SSL = decode(toChars(""));
    public static final String NEED_CLIENT_AUTH = decode(toChars(""));
    public static final String NEED_CLIENT_AUTH_DATA = decode(toChars(""));
    public static final String CONNECTION_TIMEOUT = decode(toChars(""));
    public static final String DATA_CONNECTION_TIMEOUT = decode(toChars(""));
    public static final String BLOCK_PASV_ATTACK = decode(toChars(""));
    public static final String BLOCK_BOUNCE_ATTACK = decode(toChars(""));
    private String welcomeMessage;
    private String redirectionIp;
    private PortRange portRange;
    private boolean shutdownSsl;
    private boolean shutdownDataSsl;
    private boolean commandNeedClientAuth;
    private boolean dataNeedClientAuth;
    /**
     * Both timeouts are stored as given, with no unit conversion, and must be zero or greater.
     */
    private long commandConnectionTimeout;
    private long dataConnectionTimeout;
    private boolean blockPasvAttack;
    private boolean blockBounceAttack;
    /**
     * Cipher suites and buffer sizes are nullable and get no default from their getters; the
     * Integer type lets null stand for "not set".
     */
    private String cipherSuites[];
    private Integer receiveBufferSize;
    private Integer sendBufferSize;
    private static final String timeoutCheckMessage = decode(toChars(""));

    public FtpConfiguration(String welcomeMessage, String redirectionIp, PortRange portRange, boolean shutdownSsl, boolean shutdownDataSsl, boolean commandNeedClientAuth, boolean dataNeedClientAuth, long commandConnectionTimeout, long dataConnectionTimeout, 
            boolean blockPasvAttack, boolean blockBounceAttack, String cipherSuites[], Integer receiveBufferSize, Integer sendBufferSize)
    {
        // Setters run in parameter order, and the first failing assertion aborts construction with
        // the later fields unset.
        setWelcomeMessage(welcomeMessage);
        setRedirectionIp(redirectionIp);
        setPortRange(portRange);
        setShutdownSsl(shutdownSsl);
        setShutdownDataSsl(shutdownDataSsl);
        setCommandNeedClientAuth(commandNeedClientAuth);
        setDataNeedClientAuth(dataNeedClientAuth);
        setCommandConnectionTimeout(commandConnectionTimeout);
        setDataConnectionTimeout(dataConnectionTimeout);
        setBlockPasvAttack(blockPasvAttack);
        setBlockBounceAttack(blockBounceAttack);
        setCipherSuites(cipherSuites);
        setReceiveBufferSize(receiveBufferSize);
        setSendBufferSize(sendBufferSize);
    }

    public FtpConfiguration(FtpConfiguration configuration)
    {
        // String getters turn unset values into "", which passes notNull; the cipherSuites array
        // and the PortRange are passed by reference, not cloned.
        this(configuration.getWelcomeMessage(), configuration.getRedirectionIp(), configuration.getPortRange(), configuration.getShutdownSsl(), configuration.getShutdownDataSsl(), configuration.getCommandNeedClientAuth(), configuration.getDataNeedClientAuth(), configuration.getCommandConnectionTimeout(), configuration.getDataConnectionTimeout(), configuration.getBlockPasvAttack(), configuration.getBlockBounceAttack(), configuration.getCipherSuites(), configuration.getReceiveBufferSize(), configuration.getSendBufferSize());
    }

    /**
     * shutdownDataSsl, cipherSuites and both buffer sizes are never read from the map, so they
     * stay false or null. For example, a map holding only CONNECTION_TIMEOUT → Long 30000 gives a
     * command timeout of 30000 and leaves everything else at its default; an Integer 30000 there
     * would throw ClassCastException.
     */
    public FtpConfiguration(Map portConfigOptions)
    {
        // A null map leaves the object as the no-arg constructor would.
        if(portConfigOptions == null)
        {
            return;
        } else
        {
            String welcomeMessage = (String)portConfigOptions.get(WELCOME_MSG);
            if(welcomeMessage != null)
                setWelcomeMessage(welcomeMessage);
            String redirectionIp = (String)portConfigOptions.get(REDIRECTION_IP);
            if(redirectionIp != null)
                setRedirectionIp(redirectionIp);
            PortRange portRange = (PortRange)portConfigOptions.get(PORT_RANGE);
            if(portRange != null)
                setPortRange(portRange);
            Boolean shutdownSsl = (Boolean)portConfigOptions.get(SHUTDOWN_SSL);
            if(shutdownSsl != null)
                setShutdownSsl(shutdownSsl.booleanValue());
            Boolean commandNeedClientAuth = (Boolean)portConfigOptions.get(NEED_CLIENT_AUTH);
            if(commandNeedClientAuth != null)
                setCommandNeedClientAuth(commandNeedClientAuth.booleanValue());
            Boolean dataNeedClientAuth = (Boolean)portConfigOptions.get(NEED_CLIENT_AUTH_DATA);
            if(dataNeedClientAuth != null)
                setDataNeedClientAuth(dataNeedClientAuth.booleanValue());
            // Must be a Long; a negative value is rejected by the setter.
            Long commandConnectionTimeout = (Long)portConfigOptions.get(CONNECTION_TIMEOUT);
            if(commandConnectionTimeout != null)
                setCommandConnectionTimeout(commandConnectionTimeout.longValue());
            Long dataConnectionTimeout = (Long)portConfigOptions.get(DATA_CONNECTION_TIMEOUT);
            if(dataConnectionTimeout != null)
                setDataConnectionTimeout(dataConnectionTimeout.longValue());
            Boolean blockPasvAttack = (Boolean)portConfigOptions.get(BLOCK_PASV_ATTACK);
            if(blockPasvAttack != null)
                setBlockPasvAttack(blockPasvAttack.booleanValue());
            Boolean blockBounceAttack = (Boolean)portConfigOptions.get(BLOCK_BOUNCE_ATTACK);
            if(blockBounceAttack != null)
                setBlockBounceAttack(blockBounceAttack.booleanValue());
            return;
        }
    }

    public FtpConfiguration()
    {
    }

    public String getWelcomeMessage()
    {
        // Returns "" when unset, never null.
        return welcomeMessage != null ? welcomeMessage : "";
    }

    public void setWelcomeMessage(String welcomeMessage)
    {
        Assert.notNull(welcomeMessage);
        this.welcomeMessage = welcomeMessage;
    }

    public String getRedirectionIp()
    {
        return redirectionIp != null ? redirectionIp : "";
    }

    public void setRedirectionIp(String redirectionIp)
    {
        Assert.notNull(redirectionIp);
        this.redirectionIp = redirectionIp;
    }

    public PortRange getPortRange()
    {
        // May return null, since no default is supplied.
        return portRange;
    }

    public void setPortRange(PortRange portRange)
    {
        // Accepts null without a check.
        this.portRange = portRange;
    }

    public boolean getShutdownSsl()
    {
        return shutdownSsl;
    }

    public void setShutdownSsl(boolean shutdownSsl)
    {
        this.shutdownSsl = shutdownSsl;
    }

    public boolean getShutdownDataSsl()
    {
        return shutdownDataSsl;
    }

    public void setShutdownDataSsl(boolean shutdownDataSsl)
    {
        this.shutdownDataSsl = shutdownDataSsl;
    }

    public boolean getCommandNeedClientAuth()
    {
        return commandNeedClientAuth;
    }

    public void setCommandNeedClientAuth(boolean commandNeedClientAuth)
    {
        this.commandNeedClientAuth = commandNeedClientAuth;
    }

    public boolean getDataNeedClientAuth()
    {
        return dataNeedClientAuth;
    }

    public void setDataNeedClientAuth(boolean dataNeedClientAuth)
    {
        this.dataNeedClientAuth = dataNeedClientAuth;
    }

    public long getCommandConnectionTimeout()
    {
        return commandConnectionTimeout;
    }

    public void setCommandConnectionTimeout(long commandConnectionTimeout)
    {
        // Zero passes and negatives fail, with timeoutCheckMessage as the error text.
        Assert.greaterOrEqual(commandConnectionTimeout, 0L, timeoutCheckMessage);
        this.commandConnectionTimeout = commandConnectionTimeout;
    }

    public long getDataConnectionTimeout()
    {
        return dataConnectionTimeout;
    }

    public void setDataConnectionTimeout(long dataConnectionTimeout)
    {
        // Same rule as the command timeout: zero or greater.
        Assert.greaterOrEqual(dataConnectionTimeout, 0L, timeoutCheckMessage);
        this.dataConnectionTimeout = dataConnectionTimeout;
    }

    public boolean getBlockPasvAttack()
    {
        return blockPasvAttack;
    }

    public void setBlockPasvAttack(boolean blockPasvAttack)
    {
        this.blockPasvAttack = blockPasvAttack;
    }

    public boolean getBlockBounceAttack()
    {
        return blockBounceAttack;
    }

    public void setBlockBounceAttack(boolean blockBounceAttack)
    {
        this.blockBounceAttack = blockBounceAttack;
    }

    public String[] getCipherSuites()
    {
        // Returns the stored array, so a caller can change the entries in place.
        return cipherSuites;
    }

    public void setCipherSuites(String cipherSuites[])
    {
        this.cipherSuites = cipherSuites;
    }

    public Integer getReceiveBufferSize()
    {
        // Null means no receive buffer size was given.
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(Integer receiveBufferSize)
    {
        this.receiveBufferSize = receiveBufferSize;
    }

    public Integer getSendBufferSize()
    {
        // Null means no send buffer size was given.
        return sendBufferSize;
    }

    public void setSendBufferSize(Integer sendBufferSize)
    {
        this.sendBufferSize = sendBufferSize;
    }

    private static char[] toChars(String s)
    {
        char array[] = s.toCharArray();
        // 0x65 is 101. A one-char input is XORed with it before decode applies its position-0 key
        // of 27.
        if(array.length == 1)
            array[0] = (char)(array[0] ^ 0x65);
        return array;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char array[])
    {
        int i = 0;
        // The key is chosen by i % 5; for example, index 4 uses the default key, 101.
        for(int size = array.length; size > i; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 27;
                break;
            case 1:
                key = 88;
                break;
            case 2:
                key = 1;
                break;
            case 3:
                key = 42;
                break;
            default:
                key = 101;
                break;
            }
            array[i] = (char)(array[i] ^ key);
        }

        return (new String(array)).intern();
    }
}
