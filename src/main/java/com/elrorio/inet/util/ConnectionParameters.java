/*
 * Serializable holder for socket settings (host and port, connect and read timeouts, optional
 * buffer sizes and optional proxy details) that createSocket turns into a connected Socket through
 * TimedSocket. Constructors pass host, port and timeouts through the validating setters, while
 * buffer sizes and proxy fields are stored unchecked. createSocket takes the proxy path only when
 * proxyHost is set and then applies the read timeout to whichever socket comes back.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

public class ConnectionParameters implements Serializable
{

    private String host;
    private int port;
    private int connectionTimeout;
    private int soTimeout;
    /**
     * -1 marks a buffer size that was not given; it is passed to TimedSocket unchanged.
     */
    private int sendBuffer = -1;
    private int receiveBuffer = -1;
    private String proxyHost;
    /**
     * Every constructor starts this at 1080 and proxyType at messages[0], with no proxy host.
     */
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;
    /**
     * Also the read timeout the constructors set by default; Socket.setSoTimeout treats 0 as no
     * limit.
     */
    public static final int INFINITE_TIMEOUT = 0;
    /**
     * Default proxy type and assertion messages; index 2 serves both the port and the
     * connect-timeout checks.
     */
    private static final String messages[] = {
        decryptString(toScrambledChars("")), decryptString(toScrambledChars("")), decryptString(toScrambledChars(""))
    };

    
    
 
    
    
    /**
     * Read timeout starts at 0 and both buffer sizes stay at -1.
     */
    public ConnectionParameters(String host, int port, int connectionTimeout)
    {
        proxyHost = null;
        proxyPort = 1080;
        proxyUserId = null;
        proxyPassword = null;
        proxyType = messages[0];
        setHost(host);
        setPort(port);
        setConnectionTimeout(connectionTimeout);
        setSoTimeout(0);
    }
    
    
    
    /**
     * Same defaults as the three-argument form, plus buffer sizes that are stored without checks.
     */
    public ConnectionParameters(String host, int port, int connectionTimeout, int sendBuffer, int receiveBuffer)
    {
        proxyHost = null;
        proxyPort = 1080;
        proxyUserId = null;
        proxyPassword = null;
        proxyType = messages[0];    
        setHost(host);
        setPort(port);
        setConnectionTimeout(connectionTimeout);
        setSoTimeout(0);
        setSendBuffer(sendBuffer);
        setReceiveBuffer(receiveBuffer);
    }
    
    
    
        
    public ConnectionParameters(String host, int port)
    {
        this(host, port, 0);
    }
    
        
    public ConnectionParameters(String host, int port, int sendBuffer, int receiveBuffer)
    {
        this(host, port, 0, sendBuffer, receiveBuffer);
    }
    
    
    
    /**
     * Host, port, timeouts and buffer sizes are copied through the validating setters; the proxy
     * fields are copied only when the source has a proxy host, so otherwise the defaults set above
     * stay in place.
     */
    public ConnectionParameters(ConnectionParameters parameters)
    {
        proxyHost = null;
        proxyPort = 1080;
        proxyUserId = null;
        proxyPassword = null;
        proxyType = messages[0];
        setHost(parameters.host);
        setPort(parameters.port);
        setConnectionTimeout(parameters.connectionTimeout);
        setSoTimeout(parameters.soTimeout);
        setSendBuffer(parameters.sendBuffer);
        setReceiveBuffer(parameters.receiveBuffer);
        
        if(parameters.proxyHost != null)
        {
            setProxyHost(parameters.proxyHost);
            setProxyPort(parameters.proxyPort);
            setProxyUserId(parameters.proxyUserId);
            setProxyPassword(parameters.proxyPassword);
            setProxyType(parameters.proxyType);
        }
    }
    
    
    
    /**
     * Proxy values are assigned directly after the three-argument constructor runs, so nulls or a
     * zero port are kept exactly as passed.
     */
    public ConnectionParameters(String host, int port, int connectionTimeout, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType)
    {
        this(host, port, connectionTimeout);
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }
    
    
    
    /**
     * Buffer accessors are synchronized, unlike every other accessor in this class.
     */
    public synchronized int getSendBuffer()
    {
        return sendBuffer;
    }
    
    
    
    public synchronized void setSendBuffer(int sendBuffer)
    {
        this.sendBuffer = sendBuffer;
    }
    
    
    
    public synchronized int getReceiveBuffer()
    {
        return receiveBuffer;
    }
    
    
    
    public synchronized void setReceiveBuffer(int receiveBuffer)
    {
        this.receiveBuffer = receiveBuffer;
    }
    
    
    
    public String getHost()
    {
        return host;
    }
    
    
    
    public int getPort()
    {
        return port;
    }
    
    
    
    public int getConnectionTimeout()
    {
        return connectionTimeout;
    }

    
    
    public int getSoTimeout()
    {
        return soTimeout;
    }
    

    
    public void setHost(String value)
    {
        // Assert.isValidString decides which host values are rejected.
        Assert.isValidString(value);
        host = value;
    }

    
    
    public void setPort(int value)
    {
        // Accepts 0 through 65535 inclusive, so port 0 passes the check.
        Assert.inRangeInclusive(value, 0L, 65535L, messages[2]);
        port = value;
    }

    
    
    public void setConnectionTimeout(int value)
    {
        // Zero and positive values pass; zero is INFINITE_TIMEOUT.
        Assert.greaterOrEqual(value, 0L, messages[2]);
        connectionTimeout = value;
    }
    
        
    
    public void setSoTimeout(int value)
    {
        // Must be 0 or more; 0 means reads never time out.
        Assert.greaterOrEqual(value, 0L, messages[1]);
        soTimeout = value;
    }
    
    
        
    /**
     * Without a proxy host the buffer sizes go to TimedSocket; with one, the proxy overload is
     * used and sendBuffer and receiveBuffer are not passed. The read timeout is set only after the
     * socket is returned, so connecting is bounded by connectionTimeout alone.
     */
    public Socket createSocket()
        throws IOException
    {       
        Object socket = null;       
        if(proxyHost == null)
            socket = TimedSocket.getSocket(host, port, connectionTimeout, sendBuffer, receiveBuffer);
        else
            socket = TimedSocket.getSocket(host, port, connectionTimeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
        ((Socket) (socket)).setSoTimeout(soTimeout);            
        return ((Socket) (socket));
    }
    
    
    
    public String getProxyHost()
    {
        return proxyHost;
    }
    
    
    
    public void setProxyHost(String proxyHost)
    {
        this.proxyHost = proxyHost;
    }
    
    
    
    public String getProxyPassword()
    {
        return proxyPassword;
    }
    
    
    
    public void setProxyPassword(String proxyPassword)
    {
        this.proxyPassword = proxyPassword;
    }
    
    
    
    public int getProxyPort()
    {
        return proxyPort;
    }
    
    
    
    public void setProxyPort(int proxyPort)
    {
        this.proxyPort = proxyPort;
    }
    
    
    
    public String getProxyType()
    {
        return proxyType;
    }
    
    
    
    public void setProxyType(String proxyType)
    {
        this.proxyType = proxyType;
    }
    
    
    
    public String getProxyUserId()
    {
        return proxyUserId;
    }
    
    
    
    public void setProxyUserId(String proxyUserId)
    {
        this.proxyUserId = proxyUserId;
    }
    
    
    /**
     * XORs a lone character with a constant; longer or empty input is returned untouched.
     */
    private static char[] toScrambledChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x7d;
        return chars;
    }

	/**
	 * Every case of j % 5 sets its own key, so the initial ' ' is never used; each character is
	 * XORed with its key and the result is interned.
	 */
	private static String decryptString(char chars[])
    {
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            char c = buffer[j];
            char key = ' ';
            switch (j % 5)
            {
            case 4:
                key = '}';
                break;

            case 0:
                key = 'w';
                break;

            case 1:
                key = 'X';
                break;

            case 2:
                key = '^';
                break;

            case 3:
                key = '?';
                break;
            }
            buffer[j] = (char)(c ^ key);
        }

        return (new String(buffer)).intern();
    }
}
