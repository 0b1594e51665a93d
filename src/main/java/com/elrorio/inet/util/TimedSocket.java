package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.Socket;
import java.net.ConnectException;
import java.net.SocketException;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS5;

/**
 * Provides a java.net.Socket with an associated user defined timeout.
 */
public 
class TimedSocket {

    /**
     * Used to raise a timeout exception if a java.net.Socket can't be 
     * created in (aTimeout / 1000) seconds.
     * 
     * @param anInetAddress The inet address used to establish the Socket
     * @param aPort The port used to establish the Socket
     * @param aLocalAddress The local host address to use when establishing the Socket
     * @param aLocalPort The port used on the local machine
     * @param aTimeout The number of milliseconds to wait before timeout
     * @return the Socket (if successful)
     * @throws IOException if any I/O errors are encountered
     */
    public static Socket getSocket(InetAddress anInetAddress, int aPort,
                                   InetAddress aLocalAddress, int aLocalPort,
                                   int aTimeout) throws IOException {

        Socket socket = null;
        
        String version = System.getProperty(encodedStrings[0]);
        if (versionWithThreads(version)) {
            socket = waitForANewSocket(aTimeout, new TimedSocket.SocketThread(anInetAddress, aPort, aLocalAddress, aLocalPort, aTimeout));
        } else {
            socket = createSpecialSocket(anInetAddress, aPort, aTimeout, 0, 0, aLocalAddress, aLocalPort);
        }
        return socket;
    }
    
    /**
     * checks whether the given version supports threads
     */
    private static boolean versionWithThreads(String version) {
        boolean status = false;
        if (version.startsWith(encodedStrings[8])
            || version.startsWith(encodedStrings[9])
            || version.startsWith(encodedStrings[11])
            || version.startsWith(encodedStrings[10])) {
            status = true;
        }
        return status;
    }
    
    /**
     * Used to raise a timeout exception if a java.net.Socket can't be 
     * created in (aTimeout / 1000) seconds.
     * 
     * @param anInetAddress The inet address used to establish the Socket
     * @param aPort The port used to establish the Socket
     * @param aLocalAddress The local host address to use when establishing the Socket
     * @param aLocalPort The port used on the local machine
     * @param aTimeout The number of milliseconds to wait before timeout
     * @param aSendBufferSize how may bytes to send at a time
     * @param aReceiveBufferSize how may bytes to receive at a time
     * @return the Socket (if successful)
     * @throws IOException if any I/O errors are encountered
     */
    public static Socket getSocket(InetAddress anInetAddress, int aPort,
                                   InetAddress aLocalAddress, int aLocalPort,
                                   int aTimeout, int aSendBufferSize,
                                   int aReceiveBufferSize) throws IOException {

        Socket socket = null;

        String version = System.getProperty(encodedStrings[0]);
        if (versionWithThreads(version)) {
            socket = waitForANewSocket(aTimeout, new TimedSocket.SocketThread(anInetAddress, aPort, aLocalAddress, aLocalPort, aTimeout, aSendBufferSize, aReceiveBufferSize));
        } else {
            socket = createSpecialSocket(anInetAddress, aPort, aTimeout, aSendBufferSize, aReceiveBufferSize, aLocalAddress, aLocalPort);
        }

        return socket;
    }
    
    /**
     * Used to raise a timeout exception if a java.net.Socket can't be 
     * created in (aTimeout / 1000) seconds.
     * 
     * @param anInetAddress The inet address used to establish a Socket
     * @param aPort The port used to establish the Socket
     * @param aTimeout The number of milliseconds to wait before timeout
     * @return the Socket (if successful)
     * @throws IOException if any I/O errors are encountered
     */
    public static Socket getSocket(InetAddress anInetAddress, int aPort,
                                   int aTimeout) throws IOException {

        Socket socket = null;
        
        String version = System.getProperty(encodedStrings[0]);
        if (versionWithThreads(version)) {
            socket = waitForANewSocket(aTimeout, new TimedSocket.SocketThread(anInetAddress, aPort, aTimeout));
        } else {
            socket = createSpecialSocket(anInetAddress, aPort, aTimeout, 0, 0, null, 0);
        }
        return socket;
    }
    
    /**
     * Waits for java.net.Socket to be created by the specified SocketThread
     * 
     * @param aTimeout The number of milliseconds to wait before timeout
     * @param aSocketThread The SocketThread which established the Socket
     * @return the Socket (if successful)
     * @throws IOException if any I/O errors are encountered
     */
    private final static Socket 
    waitForANewSocket (int aTimeout, TimedSocket.SocketThread aSocketThread) 
        throws IOException {
        
        int timeout = aTimeout;
        
        // create a sleeper thread that measures the timeout
        TimedSocket.SleepThread sleeper = new TimedSocket.SleepThread(false, timeout);
        aSocketThread.setSleepThread(sleeper);
        
        // start the sleeper and socket connect threads
        aSocketThread.start();
        sleeper.start();
        
        // busy-wait until the sleeper times out or the socket thread finishes
        while (!sleeper.getStop());
        
        // if we made it this far the aSocketThread might still be waiting
        // on a new Socket
        if (aSocketThread.isConnected()) {
            return aSocketThread.getSocket();
        } else {
            // now check for an Exception
            if (aSocketThread.isError()) {
                IOException e = aSocketThread.getException();
                aSocketThread.setRunning(false);
                throw e;
            } else {
                // okay it timed out so stop the aSocketThread and throw an exception
                aSocketThread.setRunning(false);
                throw  new InterruptedIOException(encodedStrings[12] + timeout + encodedStrings[13]);
            }
        }
    }

    /**
     * Used to raise a timeout exception if a java.net.Socket can't be 
     * created in (aTimeout / 1000) seconds.
     * 
     * @param anInetAddress The inet address used to establish a Socket
     * @param aPort The port used to establish the Socket
     * @param aTimeout The number of milliseconds to wait before timeout
     * @param aSendBufferSize how may bytes to send at a time
     * @param aReceiveBufferSize how may bytes to receive at a time
     * @return the Socket (if successful)
     * @throws IOException if any I/O errors are encountered
     */
    public static Socket getSocket(InetAddress anInetAddress, int aPort,
                                   int aTimeout, int aSendBufferSize,
                                   int aReceiveBufferSize)
                    throws IOException {

        Socket socket = null;

        String version = System.getProperty(encodedStrings[0]);
        if (versionWithThreads(version)) {
            socket = waitForANewSocket(aTimeout, new TimedSocket.SocketThread(anInetAddress, aPort, aTimeout, aSendBufferSize, aReceiveBufferSize));
        } else {
            socket = createSpecialSocket(anInetAddress, aPort, aTimeout, aSendBufferSize, aReceiveBufferSize, null, 0);
        }

        return socket;
    }

    /**
     * Used to raise a timeout exception if a java.net.Socket can't be created in
     * (aTimeout / 1000) seconds.
     *
     * @param aHost The String used to establish a Socket to a host
     * @param aPort The port used to establish the Socket
     * @param aTimeout The number of milliseconds to wait before timeout
     * @param aProxyHostname The DNS or IP address of the proxy
     * @param aProxyPort The port of the proxy
     * @param aProxyUsername The username required by the proxy
     * @param aProxyPassword The password required by the proxy
     * @param aProxyType The type of proxy to use
     * @return the new Socket (if successful)
     * @throws IOException if any I/O errors are encountered
     */
    public static Socket getSocket(String aHost, int aPort, int aTimeout,
                            String aProxyHostname, int aProxyPort,
                            String aProxyUsername, String aProxyPassword,
                            String aProxyType) throws IOException {
        Socket socket = null;
        String version = System.getProperty(encodedStrings[0]);

        if (versionWithThreads(version)) {
            TimedSocket.SocketThread socketThread = null;
            try {
                InetAddress anInetAddress = InetAddress.getByName(aHost);
                socketThread =  new TimedSocket.SocketThread(anInetAddress, aPort, aTimeout,
                                                 aProxyHostname, aProxyPort,
                                                 aProxyUsername, aProxyPassword,
                                                 aProxyType);
            } catch (Exception e) {
                socketThread = new TimedSocket.SocketThread(aHost, aPort, aTimeout,
                                                aProxyHostname, aProxyPort,
                                                aProxyUsername, aProxyPassword,
                                                aProxyType);
            }
            socket = waitForANewSocket(aTimeout, socketThread);
        } else {
            InetAddress anInetAddress = InetAddress.getByName(aHost);
            TimedSocket.SocketThread socketThread =
                new TimedSocket.SocketThread(anInetAddress, aPort, aTimeout,
                                 aProxyHostname, aProxyPort,
                                 aProxyUsername, aProxyPassword,
                                 aProxyType);
            try {
                socket = socketThread.getSocketUsingProxy();
                if (socket == null) {
                    throw new Exception(encodedStrings[1]);
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        return socket;
    }

    /**
     * Used to raise a timeout exception if a java.net.Socket can't be 
     * created in (aTimeout / 1000) seconds.
     * 
     * @param aHost The String used to establish a Socket to a host
     * @param aPort The port used to establish the Socket
     * @param aTimeout The number of milliseconds to wait before timeout
     * @return the new Socket (if successful)
     * @throws IOException if any I/O errors are encountered
     */
    public static Socket getSocket(String aHost, int aPort, int aTimeout) throws IOException {
        return getSocket(InetAddress.getByName(aHost), aPort, aTimeout);
    }
    
    /**
     * Used to raise a timeout exception if a java.net.Socket can't be 
     * created in (aTimeout / 1000) seconds.
     * 
     * @param aHost The String used to establish a Socket to a host
     * @param aPort The port used to establish the Socket
     * @param aTimeout The number of milliseconds to wait before timeout
     * @param aSendBufferSize how may bytes to send at a time
     * @param aReceiveBufferSize how may bytes to receive at a time
     * @return the new Socket (if successful)
     * @throws IOException if any I/O errors are encountered
     */
    public static Socket getSocket(String aHost, int aPort, int aTimeout,
                                   int aSendBufferSize, int aReceiveBufferSize) 
                    throws IOException {

        return getSocket(InetAddress.getByName(aHost), aPort, aTimeout, aSendBufferSize, aReceiveBufferSize);
    }

    /**
     * Creates a java.net.Socket using reflection
     * @param anInetAddress The inet address used to establish the Socket
     * @param aPort The port used to establish the Socket
     * @param aTimeout The number of milliseconds to wait before timeout
     * @param aSendBufferSize how may bytes to send at a time
     * @param aReceiveBufferSize how may bytes to receive at a time
     * @param aLocalAddress The local host address to bind to, or null
     * @param aLocalPort The port used on the local machine
     * @return the Socket (if successful)
     * @throws IOException if any I/O errors are encountered
     */
    private static Socket createSpecialSocket(InetAddress anInetAddress, int aPort, int aTimeout,
                                              int aSendBufferSize, int aReceiveBufferSize, InetAddress aLocalAddress, int aLocalPort) 
                                              throws IOException {
        Socket socket = null;
        try {
            Class sck = Class.forName(encodedStrings[6]);
            socket = (Socket) sck.newInstance();

            Class iaddr = Class.forName(encodedStrings[2]);
            Class cl_iaddrport[] = new Class[] {iaddr, int.class };
            
            Class sockaddr = Class.forName(encodedStrings[5]);
            Class cl_saddrint[] = new Class[] {sockaddr, int.class };
            Constructor ctors = Class.forName(encodedStrings[4]).getConstructor(cl_saddrint);
            Object prms[] = new Object[2];

            if (aLocalAddress != null) {
                prms[0] = aLocalAddress;
                prms[1] = new Integer(aLocalPort);
                Object laddr = ctors.newInstance(prms);

                Object bindPrms[] = new Object[] {laddr};
                Class cl_iaddr[] = new Class[] {iaddr};
                sck.getMethod(encodedStrings[3], cl_iaddr).invoke(socket, bindPrms);
            }

            prms[0] = anInetAddress;
            prms[1] = new Integer(aPort);
             Object raddr = ctors.newInstance(prms);
             prms = new Object[] {raddr, new Integer(aTimeout)};
            sck.getMethod(encodedStrings[7], cl_iaddrport).invoke(socket, prms);

             if (aSendBufferSize > 0) {
                socket.setSendBufferSize(aSendBufferSize);
             }

             if (aReceiveBufferSize > 0) {
                socket.setReceiveBufferSize(aReceiveBufferSize);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        return socket;
    }

    private static final String encodedStrings[] = {
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
    decrypt( charsOf("") ),
};

    static private char[] charsOf(String s) {  
        char [] chars = s.toCharArray();  
        if (chars.length == 1) chars[0] ^= 0x25;  
        return chars;  
    }

    static private String decrypt(char[] protox) {  
        int pl = protox.length;  
        char [] proto = protox;  
        for(int index=0;index<pl;index++) {  
            switch(index%5) {  
                case 0: proto[index] = (char)(proto[index] ^ (char)(40));break;  
                case 1: proto[index] = (char)(proto[index] ^ (char)(33));break;  
                case 2: proto[index] = (char)(proto[index] ^ (char)(29));break;  
                case 3: proto[index] = (char)(proto[index] ^ (char)(17));break;  
                case 4: proto[index] = (char)(proto[index] ^ (char)(37));break;  
            }  
        }  
        return new String(proto).intern();  
    }  

    /**
     * SleepThread measures the timeout of a {@link TimedSocket.SocketThread}: it sets
     * its stop flag once the timeout has passed, unless the socket thread set it first.
     * A timeout of zero or less sets no limit.
     */
    static class SleepThread extends Thread {

        private volatile boolean stop;
        private final int timeout;

        /**
         * @param stop initial value of the stop flag
         * @param timeout the number of milliseconds to sleep
         */
        public SleepThread(boolean stop, int timeout) {
            super();
            this.stop = stop;
            this.timeout = timeout;
            setDaemon(true);
        }

        public void run() {
            if (timeout <= 0) return;
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException ignored) {
            }
            stop = true;
        }

        public boolean getStop() {
            return stop;
        }

        public void setStop(boolean stop) {
            this.stop = stop;
        }

    }

    /**
     * SocketThread defines a thread used to create a java.net.Socket.
     */
    static class SocketThread extends Thread {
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

    	private TimedSocket.SleepThread sleepThread = null;

    	/**
    	 * Creates a SocketThread that will create a java.net.Socket (given
    	 * an InetAddress and port)
    	 *
    	 * @param  anInet The inet address used to establish a Socket
         * @param aPort The port used to establish the Socket
         * @param aTimeout The number of milliseconds wait for a Socket to connect
    	 */
    	public SocketThread (InetAddress anInet, int aPort,  int aTimeout) {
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
        public SocketThread (String aHost, int aPort,  int aTimeout) {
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
    	public SocketThread (InetAddress anInet, int aPort, 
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
    	public SocketThread (InetAddress anInet, int aPort, 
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
    	public SocketThread (InetAddress anInet, int aPort, 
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
        public SocketThread (InetAddress anInetAddress, int aPort,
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
        public SocketThread (String aHost, int aPort,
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
    	public void setRunning (boolean state) {
    		running = state;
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
    	void setSleepThread (TimedSocket.SleepThread sleepThread) {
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

    } // class TimedSocket.SocketThread
}
