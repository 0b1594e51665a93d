package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.Socket;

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
            socket = waitForANewSocket(aTimeout, new TimedSocket$SocketThread(anInetAddress, aPort, aLocalAddress, aLocalPort, aTimeout));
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
            socket = waitForANewSocket(aTimeout, new TimedSocket$SocketThread(anInetAddress, aPort, aLocalAddress, aLocalPort, aTimeout, aSendBufferSize, aReceiveBufferSize));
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
            socket = waitForANewSocket(aTimeout, new TimedSocket$SocketThread(anInetAddress, aPort, aTimeout));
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
    waitForANewSocket (int aTimeout, TimedSocket$SocketThread aSocketThread) 
        throws IOException {
        
        int timeout = aTimeout;
        
        // create a sleeper thread that measures the timeout
        TimedSocket$SleepThread sleeper = new TimedSocket$SleepThread(false, timeout);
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
            socket = waitForANewSocket(aTimeout, new TimedSocket$SocketThread(anInetAddress, aPort, aTimeout, aSendBufferSize, aReceiveBufferSize));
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
            TimedSocket$SocketThread socketThread = null;
            try {
                InetAddress anInetAddress = InetAddress.getByName(aHost);
                socketThread =  new TimedSocket$SocketThread(anInetAddress, aPort, aTimeout,
                                                 aProxyHostname, aProxyPort,
                                                 aProxyUsername, aProxyPassword,
                                                 aProxyType);
            } catch (Exception e) {
                socketThread = new TimedSocket$SocketThread(aHost, aPort, aTimeout,
                                                aProxyHostname, aProxyPort,
                                                aProxyUsername, aProxyPassword,
                                                aProxyType);
            }
            socket = waitForANewSocket(aTimeout, socketThread);
        } else {
            InetAddress anInetAddress = InetAddress.getByName(aHost);
            TimedSocket$SocketThread socketThread =
                new TimedSocket$SocketThread(anInetAddress, aPort, aTimeout,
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
}
