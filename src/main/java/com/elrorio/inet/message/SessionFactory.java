/*
 * Holds connection settings and a registry from protocol version numbers to SessionClient classes,
 * and opens sessions with them. connect picks a secure or plain codec from the secure flag and
 * opens a connection through ConnectionOpener. It then asks SessionClient.create to build the
 * class registered for the chosen version. With no fixed protocolVersion it first tries
 * versionSelector, and on a PositionException it retries once on a fresh connection. Log level and
 * stream are kept both here, for the PacketLogger each session gets, and in the connection cache.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.ConnectionFailedException;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.codec.ConnectionFactory;
import com.elrorio.inet.codec.ConnectionOpener;
import com.elrorio.inet.codec.ConnectionStrategy;
import com.elrorio.inet.codec.ConnectionWrapper;
import com.elrorio.inet.codec.PlainStrategy;
import com.elrorio.inet.codec.SecureStrategy;
import com.elrorio.inet.io.ConnectionSettings;
import com.elrorio.inet.filesystem.FileSession;
import com.elrorio.inet.localfs.FileSystemProvider;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SessionFactory{
    /**
     * Defaults for the codec buffers built in connect; the setters accept any value without
     * checking.
     */
    private static final int DEFAULT_SEND_BUFFER_SIZE = 32368;
    private static final int DEFAULT_RECEIVE_BUFFER_SIZE = 32368;
    /**
     * Version tried first when no protocolVersion is set.
     */
    private static final UnsignedInt versionSelector = new UnsignedInt(3L);
    
    /**
     * Means the version is negotiated rather than fixed; this is the initial state.
     */
    public static final int NO_VERSION = -1;
    
    private ConnectionFactory cache = new ConnectionFactory();
    private Logger.Level logLevel = Logger.Level.OFF;
    private PrintStream logStream = System.out;
    private String label = "";
    private FileSession sessionHandler = FileSystemProvider.getDefault();
    private Map options = new HashMap();
    private int sendBufferSize = DEFAULT_SEND_BUFFER_SIZE;
    private int receiveBufferSize = DEFAULT_RECEIVE_BUFFER_SIZE;
    /**
     * Keys are UnsignedInt wrappers built anew on every lookup, so matching relies on UnsignedInt
     * equality. Values are passed to SessionClient.create, so each class needs a public
     * (Connection, SessionFactory) constructor.
     */
    private final Map messageClasses = Collections.synchronizedMap(new HashMap());
    private int protocolVersion = NO_VERSION;
    private boolean secure = true;
    static Class handshakeClass;
    static Class authClass;
    static Class dataClass;
    static Class statusClass;
    static Class closeClass;
    private static final String[] strings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    /**
     * Registers versions 0 to 4, loading each class by name once and caching it in the static
     * fields.
     */
    public SessionFactory(){
        registerMessageClass(
            0,
            handshakeClass == null ? (handshakeClass = loadClass(strings[4])) : handshakeClass
        );
        registerMessageClass(
            1,
            authClass == null ? (authClass = loadClass(strings[0])) : authClass
        );
        registerMessageClass(
            2,
            dataClass == null ? (dataClass = loadClass(strings[1])) : dataClass
        );
        registerMessageClass(
            3,
            statusClass == null ? (statusClass = loadClass(strings[3])) : statusClass
        );
        registerMessageClass(
            4,
            closeClass == null ? (closeClass = loadClass(strings[2])) : closeClass
        );
    }

    public Logger.Level getLogLevel(){
        return logLevel;
    }

    /**
     * The cache receives the level at once, while sessions receive it through createLogger when
     * they are built. Sessions already open keep the level they were created with.
     */
    public void setLogLevel(Logger.Level level){
        cache.setLogLevel(level);
        logLevel = level;
    }

    public PrintStream getLogStream(){
        return logStream;
    }

    public void setLogStream(PrintStream stream){
        cache.setLogStream(stream);
        logStream = stream;
    }

    public PacketLogger createLogger(){
        return new PacketLogger(logLevel, logStream);
    }

    public ConnectionFactory getCache(){
        return cache;
    }

    /**
     * A replacement cache does not receive the log level or stream already set here.
     */
    public void setCache(ConnectionFactory cache){
        Assert.notNull(cache);
        this.cache = cache;
    }

    public String getLabel(){
        return label;
    }
    
    public void setLabel(String label){
        Assert.notNull(label);
        this.label = label;
    }
    
    public FileSession getSessionHandler(){
        return sessionHandler;
    }

    public void setSessionHandler(FileSession handler){
        sessionHandler = handler;
    }
    
    /**
     * Returns a copy, so changes to the result do not reach the factory; setOptions copies its
     * argument for the same reason.
     */
    public Map getOptions(){
        return new HashMap(options);
    }
    
    public void setOptions(Map options){
        Assert.notNull(options);
        this.options = new HashMap(options);
    }
    
    public int getSendBufferSize(){
         return sendBufferSize;
    }
    
    public void setSendBufferSize(int size){
        sendBufferSize = size;
    }
    
    public int getReceiveBufferSize(){
         return receiveBufferSize;
    }
    
    public void setReceiveBufferSize(int size){
        receiveBufferSize = size;
    }

    /**
     * A later registration for the same id replaces the earlier class.
     */
    public void registerMessageClass(int id, Class type){
        Assert.notNull(type);
        messageClasses.put(new UnsignedInt(id), type);
    }

    public void unregisterMessageClass(int id){
        messageClasses.remove(new UnsignedInt(id));
    }

    public boolean hasMessageClass(int id){
        return messageClasses.containsKey(new UnsignedInt(id));
    }

    public boolean isSecure(){
        return secure;
    }

    public void setSecure(boolean secure){        
        this.secure = secure;
    }

    public synchronized SessionClient connect(ConnectionParameters params, ConnectionSettings listener) throws ProtocolException{
        Connection connection = null;
        // Buffer sizes are read here, so setter calls affect only later connections.
        ConnectionStrategy codec = this.secure
                ? new SecureStrategy(sendBufferSize, receiveBufferSize)
                : new PlainStrategy(sendBufferSize, receiveBufferSize);
        Connector connector = new ConnectionOpener(
            cache,
            params,
            listener,
            new ConnectionWrapper(
                codec,
                strings[5]
            )
        );
        try{
            connection = connector.openConnection();
            // A fixed version is used as is, with no retry.
            if (protocolVersion != NO_VERSION){
                return createSession(protocolVersion, connection);
            }
            try{
                return createSession(versionSelector.intValue(), connection);
            }catch(PositionException ex){
                connection.close();
                connection = connector.openConnection(); //need a new connection
                return createSession(ex.getRow(), connection);
            }
        }catch(ConnectionFailedException ex){            
            if (connection != null){
                connection.close();
            }
            // The ConnectionFailedException itself is not kept; the new exception carries only the
            // host and user name.
            throw new KeyValueException(params.getHost(), listener.getUserName());
        }catch(Exception ex){            
            if (connection != null){
                connection.close();
            }
            // As in SessionClient.create, a ProtocolException's inner exception becomes the cause
            // to avoid nesting.
            Exception cause = null;
            if (ex instanceof ProtocolException){
                cause = ((ProtocolException)ex).getException();
            }else{
                cause = ex;
            }
            throw new ProtocolException(ex.getMessage(), cause);
        }
    }

    /**
     * An unregistered version yields a null class, which fails inside create and ends as a
     * ProtocolException with the connection closed.
     */
    private SessionClient createSession(int version, Connection connection) throws ProtocolException{
        return SessionClient.create((Class)messageClasses.get(new UnsignedInt(version)), connection, this);
    }
    
    public int getProtocolVersion(){
        return protocolVersion;
    }
    
    /**
     * For example setProtocolVersion(7) with no class registered for 7 fails the assertion;
     * NO_VERSION is always accepted and restores negotiation.
     */
    public void setProtocolVersion(int version){
        if (version != NO_VERSION){
            Assert.isTrue(hasMessageClass(version), strings[6] + version);
        }
        this.protocolVersion = version;
    }

    /**
     * Same conversion of ClassNotFoundException into NoClassDefFoundError as
     * SessionClient.loadClass.
     */
    static Class loadClass(String name){
        try{
            return Class.forName(name);
        }catch(ClassNotFoundException cnfe){
             throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Converts the string to chars; a single character is XORed with 0x22.
     *
     * @param   str  string to convert.
     *
     * @return  characters of the string.
     */
    private static char[] toXorChars(String str){
        char [] chars = str.toCharArray();
        // Only one-character inputs are changed.
        if(chars.length == 1){
            chars[0] = (char)(chars[0] ^ 0x0022);
        }
        return chars;
    }

    /**
     * Decodes the characters with a repeating five-value XOR key.
     *
     * @param   chars  characters to decode in place.
     *
     * @return  decoded, interned string.
     */
    private static String fromXorChars(char[] chars){
        int len = chars.length;

        for(int i = 0; i < len; i++){
            // Keys cycle every five positions, and the result is interned, so equal decoded
            // strings share one instance.
            switch(i % 5){
                case 0:
                    chars[i] = (char)(chars[i] ^ 98);
                    continue;
                case 1:
                    chars[i] = (char)(chars[i] ^ 127);
                    continue;
                case 2:
                    chars[i] = (char)(chars[i] ^ 87);
                    continue;
                case 3:
                    chars[i] = (char)(chars[i] ^ 3);
                    continue;
                default:
                    chars[i] = (char)(chars[i] ^ 34);
                    continue;
            }
        }
        return new String(chars).intern();
    }
}
