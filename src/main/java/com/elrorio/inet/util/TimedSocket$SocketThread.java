package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;

/**
 * SocketThread defines a thread used to create a java.net.Socket.
 */
class 
TimedSocket$SocketThread extends Thread {
	private volatile Socket connection = null;
	private InetAddress inet = null;
	private int port = 0;
	private IOException exception = null;
	private int timeout = 0;
	private InetAddress local = null;
	private int localPort = 0;
	private boolean running = false;
	private int sendBuffer = -1;
	private int receiveBuffer = -1;
    private boolean useProxy = false;
    private String proxyHostname;
    private int proxyPort = 1080;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyType = encodedStrings[0];
	private String host = null;

	private TimedSocket$SleepThread sleepThread = null;

	/**
	 * Creates a SocketThread that will create a java.net.Socket (given
	 * an InetAddress and port)
	 *
	 * @param  anInet The inet address used to establish a Socket
     * @param aPort The port used to establish the Socket
     * @param aTimeout The number of milliseconds wait for a Socket to connect
	 */
	public TimedSocket$SocketThread (InetAddress anInet, int aPort,  int aTimeout) {
		super();
		this.inet = anInet;
		this.port = aPort;
		this.timeout = aTimeout;
	}

    /**
     * Creates a SocketThread that will create a java.net.Socket (given
     * a host name String and port)
     *
     * @param aHost The String used to establish a Socket to a host
     * @param aPort The port used to establish the Socket
     * @param aTimeout The number of milliseconds to wait before timeout
     */
    public TimedSocket$SocketThread (String aHost, int aPort,  int aTimeout) {
        super();
        this.host = aHost;
        this.port = aPort;
        this.timeout = aTimeout;
    }

	/**
	 * Creates a SocketThread that will create a java.net.Socket (given
	 * an InetAddress and port). Socket buffer sizes are defined as well.
	 *
	 * @param  anInet The inet address used to establish a Socket
     * @param aPort The port used to establish the Socket
     * @param aTimeout The number of milliseconds wait for a Socket to connect
     * @param aSendBufferSize how may bytes to send at a time
     * @param aReceiveBufferSize how may bytes to receive at a time 
	 */
	public TimedSocket$SocketThread (InetAddress anInet, int aPort, 
                         int aTimeout, int aSendBufferSize, 
                         int aReceiveBufferSize) {
		super();
		this.inet = anInet;
		this.port = aPort;
		this.timeout = aTimeout;
		this.sendBuffer = aSendBufferSize;
		this.receiveBuffer = aReceiveBufferSize;
	}

	/**
	 * Creates a SocketThread that will create a java.net.Socket (given
	 * an InetAddress, port, local host address and local port).
	 *
	 * @param  anInet The inet address used to establish a Socket
     * @param aPort The port used to establish the Socket
     * @param aLocal The local address of this host
     * @param aLocalPort The port on the local host
     * @param aTimeout The number of milliseconds wait for a Socket to connect
	 */
	public TimedSocket$SocketThread (InetAddress anInet, int aPort, 
                         InetAddress aLocal, int aLocalPort, 
                         int aTimeout) {
		super();
		this.inet = anInet;
		this.port = aPort;
		this.local = aLocal;
		this.localPort = aLocalPort;
		this.timeout = aTimeout;
	}

	/**
	 * Creates a SocketThread that will create a java.net.Socket (given
	 * an InetAddress, port, local host address and local port).
     * Socket buffer sizes are defined as well.
	 *
	 * @param  anInet The inet address used to establish a Socket
     * @param aPort The port used to establish the Socket
     * @param aLocal The local address of this host
     * @param aLocalPort The port on the local host
     * @param aTimeout The number of milliseconds wait for a Socket to connect
     * @param aSendBufferSize how may bytes to send at a time
     * @param aReceiveBufferSize how may bytes to receive at a time 
	 */
	public TimedSocket$SocketThread (InetAddress anInet, int aPort, 
                         InetAddress aLocal, int aLocalPort, 
                         int aTimeout, int aSendBufferSize, 
                         int aReceiveBufferSize) {
		super();
		this.inet = anInet;
		this.port = aPort;
		this.local = aLocal;
		this.localPort = aLocalPort;
		this.timeout = aTimeout;
		this.sendBuffer = aSendBufferSize;
		this.receiveBuffer = aReceiveBufferSize;
	}

    /**
     * Create a socket through a http or socks proxy server
     * @param anInetAddress The inet address used to establish a Socket
     * @param aPort The port used to establish the Socket
     * @param aTimeout The number of milliseconds wait for a Socket to connect
    * @param aProxyHostname The DNS or IP address of the proxy
    * @param aProxyPort The port of the proxy
    * @param aProxyUsername The username required by the proxy
    * @param aProxyPassword The password required by the proxy
    * @param aProxyType The type of proxy to use
    */
    public TimedSocket$SocketThread (InetAddress anInetAddress, int aPort,
                         int aTimeout, String aProxyHostname,
                         int aProxyPort, String aProxyUsername,
                         String aProxyPassword, String aProxyType) {
         this(anInetAddress, aPort, aTimeout);
         this.useProxy = true;
         this.proxyHostname = aProxyHostname;
         this.proxyUsername = aProxyUsername;
         this.proxyPort = aProxyPort;
         this.proxyPassword = aProxyPassword;
         this.proxyType = aProxyType;
    }

    /**
    * Create a socket through a http or socks proxy server
    * @param aHost The String used to establish a Socket to a host
    * @param aPort The port used to establish the Socket
    * @param aTimeout The number of milliseconds wait for a Socket to connect
    * @param aProxyHostname The DNS or IP address of the proxy
    * @param aProxyPort The port of the proxy
    * @param aProxyUsername The username required by the proxy
    * @param aProxyPassword The password required by the proxy
    * @param aProxyType The type of proxy to use
    */
    public TimedSocket$SocketThread (String aHost, int aPort,
                         int aTimeout, String aProxyHostname,
                         int aProxyPort, String aProxyUsername,
                         String aProxyPassword, String aProxyType) {
         this(aHost, aPort, aTimeout);
         this.useProxy = true;
         this.proxyHostname = aProxyHostname;
         this.proxyUsername = aProxyUsername;
         this.proxyPort = aProxyPort;
         this.proxyPassword = aProxyPassword;
         this.proxyType = aProxyType;
    }

	 /**
	 * SocketThread's run method
	 */
	public void run () {
		Socket socket = null;
		running = true;

		while (running) {
            try {
                if (local == null) {
                    if (useProxy == false) {
                        socket = new java.net.Socket(inet, port);
                    } else {
                        socket = getSocketUsingProxy();
                    }
                    if (socket == null) {
                        // keep looping, try again
                    } else {
                        setBufferSizes(socket);
                        running = false;
                        break;
                    }
                } else {
                    socket = new java.net.Socket(inet, port, local, localPort);
                    setBufferSizes(socket);
                    running = false;
                    break;
                }
            } catch (ConnectException e) {
                // if there was a connection problem "( Connection refused )"
                // keep looping, try to ressurrect this socket(if possible)
                // in (timeout / 1000) seconds before raising an Exception
                continue;
            } catch (IOException e) {
                exception = e;
                // the show is over, lets bail out
                running = false;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                exception = new IOException(e.getMessage());
                running = false;
                break;
            }
		}
		connection = socket;
		sleepThread.setStop(true);
	}

    /**
     * Create a socket through a http or socks proxy server
     * @return the newly created socket, or null if the connection failed
     * @throws Exception if any errors are encountered
     */
    public Socket getSocketUsingProxy()
        throws Exception {
        Socket socket = null;
        Proxy proxy = null;
        if (proxyType == null) {
            proxyType = encodedStrings[0];
        }
        if (proxyType.equals(encodedStrings[1])) {
            proxy = new ProxyHTTP(proxyHostname, proxyPort);
            ((ProxyHTTP)proxy).setUserPasswd(proxyUsername, proxyPassword);
        } else if (proxyType.equals(encodedStrings[0])) {
            proxy = new ProxySOCKS5(proxyHostname, proxyPort);
            ((ProxySOCKS5)proxy).setUserPasswd(proxyUsername, proxyPassword);
        } else {
            throw new Exception(encodedStrings[2]);
        }
        String server = null;
        if (inet == null) {
            server = host;
        } else {
            server = inet.getHostAddress();
        }
        try {
            proxy.connect(null, server, port, timeout);
            socket = proxy.getSocket();
        } catch (Exception e) { }
        return socket;
    }

	/**
	 * Returns true if the SocketThread has created a java.net.Socket,
	 * otherwise return false
	 *
	 * @return true or false depending if the SocketThread has a Socket ready
	 */
	public boolean isConnected() {
		if (connection == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns whether or not the SocketThread is running
	 */
	public boolean isRunning () {
		return  running;
	}

	/**
	 * Sets the running state of the SocketThread
	 */
	public void setRunning (boolean flag) {
		running = flag;
	}

	/**
	 * Returns true if a IOException exception has occurred
	 */
	public boolean isError() {
		return (exception != null);
	}

	/**
	 * Get the newly created java.net.Socket
	 */
	public Socket getSocket() {
		return (connection);
	}

	/**
	 * Get the IOException exception
	 */
	public IOException getException() {
		return (exception);
	}

    private void setBufferSizes(Socket socket)
        throws SocketException {

        if (sendBuffer > 0) {
            socket.setSendBufferSize(sendBuffer);
        }

        if (receiveBuffer > 0) {
            socket.setReceiveBufferSize(receiveBuffer);
        }
    }

	/**
	 * Sets the sleep thread used to sleep for user specified timeout
	 */
	void setSleepThread (TimedSocket$SleepThread sleepThread) {
		this.sleepThread = sleepThread;
	}

    static private char[] charsOf(String s) {  
        char [] chars = s.toCharArray();  
        if (chars.length == 1) chars[0] ^= 0x46;  
        return chars;  
    }

    static private String decrypt(char[] protox) {  
        int pl = protox.length;  
        char [] proto = protox;  
        for(int index=0;index<pl;index++) {  
            switch(index%5) {  
                case 0: proto[index] = (char)(proto[index] ^ (char)(5));break;  
                case 1: proto[index] = (char)(proto[index] ^ (char)(48));break;  
                case 2: proto[index] = (char)(proto[index] ^ (char)(24));break;  
                case 3: proto[index] = (char)(proto[index] ^ (char)(94));break;  
                case 4: proto[index] = (char)(proto[index] ^ (char)(70));break;  
            }  
        }  
        return new String(proto).intern();  
    }  

    private static final String encodedStrings[] = {
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
    };

} // class TimedSocket$SocketThread
