/*
 * Runs a request-reply file protocol over one Connection. Construction wraps the connection's
 * streams in a MessageReader and a MessageWriter and registers reply classes with the reader by
 * numeric id. It then performs the handshake, which sends a VersionMessage and requires an
 * ExtensionsMessage with the same version before storing its extensions. Every file operation
 * builds a request packet and passes it to the synchronized sendRequest, which writes it and reads
 * one reply, logging both through the PacketLogger supplied by the SessionFactory. Replies are
 * then checked by throwIfError, checkOk or checkConfirmed, which turn unexpected packets and
 * status codes into RouteException.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.ExtensionsMessage;
import com.elrorio.inet.FileAttributesMessage;
import com.elrorio.inet.FileHandleMessage;
import com.elrorio.inet.FileHandleMessage2;
import com.elrorio.inet.FileInfo2;
import com.elrorio.inet.FileNameMessage;
import com.elrorio.inet.FileRecord;
import com.elrorio.inet.AttrsMessage;
import com.elrorio.inet.DataMessage;
import com.elrorio.inet.HandleMessage;
import com.elrorio.inet.HandleMessage2;
import com.elrorio.inet.HandleRequest;
import com.elrorio.inet.NameList;
import com.elrorio.inet.PathAttrsMessage;
import com.elrorio.inet.PathEntry;
import com.elrorio.inet.PathMessage;
import com.elrorio.inet.PathMessage2;
import com.elrorio.inet.PathMessage3;
import com.elrorio.inet.PathPacket;
import com.elrorio.inet.ReadBlockRequest;
import com.elrorio.inet.RecordSet;
import com.elrorio.inet.StatusCodeMessage;
import com.elrorio.inet.VersionMessage;
import com.elrorio.inet.WriteRequest;
import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.filesystem.FileSession;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SessionClient implements FileSession {
    /**
     * Parameter types used by create to find the constructor; filled once by the static block
     * below.
     */
    private static final Class[] constructorTypes;

    public static final int DEFAULT_VERSION = 1;

    protected int version = 0;
    protected Connection connection = null;
    protected MessageReader reader = null;
    protected MessageWriter writer = null;
    /**
     * Filled by handshake from the server's reply; getExtension casts values to byte[], and the
     * synchronized wrapper guards each single access.
     */
    protected Map extensions = Collections.synchronizedMap(new HashMap());
    protected final PacketLogger handler;
    /**
     * Class caches: each is loaded by name on first use and reused afterwards.
     */
    static Class connectionClass;
    static Class factoryClass;
    static Class directoryClass;
    static Class attributesClass;
    static Class fileClass;
    static Class handleClass;
    static Class statusClass;
    static Class versionClass;
    private static final String[] strings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    // parameter types of the (Connection, SessionFactory) constructor, resolved by name
    static {
        constructorTypes = new Class[]{
            connectionClass == null ? (connectionClass = loadClass(fromXorChars(toXorChars(""))))
                                    : connectionClass,
            factoryClass == null ? (factoryClass = loadClass(fromXorChars(toXorChars("")))) : factoryClass
        };
    }

    /**
     * Builds a session by calling the (Connection, SessionFactory) constructor of type
     * reflectively. Every failure closes the connection first, so the caller is never left with an
     * open connection for a session that was not built. A null type fails at getConstructor and
     * takes the generic branch.
     */
    public static SessionClient create(Class type, Connection connection, SessionFactory factory) throws ProtocolException{
        try{
            Object[] args = new Object[]{connection, factory};
            return (SessionClient)type.getConstructor(
                constructorTypes
            ).newInstance(
                args
            );
        }catch(InvocationTargetException ex){
            connection.close();
            Throwable cause = ex.getTargetException();
            // A PositionException thrown by the constructor's version check is rethrown unwrapped,
            // so SessionFactory.connect can catch it and retry on another connection; any other
            // constructor failure is wrapped.
            if (cause instanceof PositionException){
                throw (PositionException)cause;
            }
            throw new ProtocolException(ex.getMessage(), ex);
        }catch(Exception ex){
            connection.close();
            Exception cause = null;
            // For a ProtocolException its inner exception becomes the cause, so the new
            // ProtocolException does not nest another one.
            if (ex instanceof ProtocolException){
                cause = ((ProtocolException)ex).getException();
            }else{
                cause = ex;
            }
            throw new ProtocolException(ex.getMessage(), cause);
        }
    }

    /**
     * Order matters here. The reader and writer exist once this(...) returns, reply classes are
     * registered before handshake reads its first reply, and a failed handshake leaves the
     * connection closed.
     */
    public SessionClient(Connection connection, SessionFactory factory) throws IOException{
        this(DEFAULT_VERSION, connection, factory);
        registerMessageClasses();
        handshake();
    }

    /**
     * Does no registration or handshake, leaving both to the subclass that calls it; the
     * connection must not be null and the factory supplies the logger.
     */
    protected SessionClient(int version, Connection connection, SessionFactory factory) throws IOException{
        Assert.notNull(connection);
        this.version = version;
        this.connection = connection;
        this.reader = new MessageReader(this.connection.getInputStream());
        this.writer = new MessageWriter(this.connection.getOutputStream());
        this.handler = factory.createLogger();
        this.handler.logStart();
    }

    /**
     * Maps reply ids to classes loaded lazily by name through the static caches.
     */
    protected void registerMessageClasses(){
        registerMessageClass(105, directoryClass == null ? (directoryClass = loadClass(strings[2])) : directoryClass);
        registerMessageClass(103, attributesClass == null ? (attributesClass = loadClass(strings[4])) : attributesClass);
        registerMessageClass(102, fileClass == null ? (fileClass = loadClass(strings[1])) : fileClass);
        registerMessageClass(104, handleClass == null ? (handleClass = loadClass(strings[5])) : handleClass);
        registerMessageClass(101, statusClass == null ? (statusClass = loadClass(strings[0])) : statusClass);
        registerMessageClass(2, versionClass == null ? (versionClass = loadClass(strings[3])) : versionClass);
    }

    public void registerMessageClass(int id, Class type){
        reader.register(id, type);
    }

    public void unregisterMessageClass(int id){
        reader.unregister(id);
    }

    public boolean isMessageClassRegistered(int id){
        return reader.isRegistered(id);
    }

    /**
     * The request carries this.version. The session is closed before either failure below is
     * thrown, and extensions are stored only after both checks pass.
     */
    protected void handshake() throws ProtocolException{
        VersionMessage version = new VersionMessage(this.version);
        Packet response = sendRequest(version);
        if (!(response instanceof ExtensionsMessage)){
            close();
            throw new RouteException(strings[7], version, response);
        }
        ExtensionsMessage extensions = (ExtensionsMessage)response;
        checkVersion(extensions.getVersion());
        this.extensions.putAll(extensions.getExtensions());
    }

    protected void checkVersion(int version) throws PositionException{
        // For example a session built for version 3 that receives version 2 is closed and throws
        // PositionException(3, 2).
        if (this.version != version){
            close();            
            throw new PositionException(this.version, version);
        }
    }

    /**
     * Closes a session that was never closed explicitly when the object is finalized.
     */
    protected void finalize() throws Throwable{
        if (!isClosed()){
            close();            
        }
        super.finalize();
    }

    /**
     * Closing is keyed on the connection's state: once connection.isClosed() is true, later calls
     * return at once, so logEnd is written a single time. The reader and writer are closed before
     * the connection.
     */
    public synchronized void close(){
        if (isClosed()){
            return;
        }
        reader.close();
        writer.close();
        connection.close();
        handler.logEnd();
    }

    public synchronized boolean isClosed(){
        return connection.isClosed();
    }

    public int getVersion(){
        return version;
    }

    public Connection getConnection(){
        return connection;
    }

    public boolean hasExtension(String name){
        return extensions.containsKey(name);
    }

    public byte[] getExtension(String name){
        return (byte[])extensions.get(name);
    }

    public String getExtensionText(String name){
        byte[] data = getExtension(name);
        // Decodes with the platform default charset; a missing extension gives null.
        return data != null ? new String(data) : null;
    }

    public Request2 openFile(String name){
        Assert.notNull(name);
        return new RemoteFile2(name, this);
    }

    public Request2 openFile(Request2 parent, String name){
        Assert.notNull(parent);
        Assert.notNull(name);
        // The parent must be a RemoteFile2; other Request2 types fail the assertion with the
        // message at strings[9].
        Assert.isTrue(parent instanceof RemoteFile2, strings[9]);
        return new RemoteFile2((RemoteFile2)parent, name, this);
    }

    public Request2 openFileWithAttributes(Request2 parent, String name, RecordSet attrs){
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof RemoteFile2, strings[9]);
        return new RemoteFile2((RemoteFile2)parent, name, attrs, this);
    }

    /**
     * Synchronized so one thread's write and reply read are not interleaved with another thread's;
     * replies are matched to requests only by this order.
     */
    public synchronized Packet sendRequest(Packet request) throws ProtocolException{
        Assert.notNull(request);
        transmit(request);
        return receive();
    }

    /**
     * Succeeds only on a status reply with code 0; see checkOk.
     */
    protected synchronized void sendAndVerify(Packet request) throws ProtocolException{
        checkOk(request, sendRequest(request));
    }

    protected void transmit(Packet packet) throws ProtocolException{
        try{
            // Logging comes before the write, so a packet whose write fails still appears in the
            // log next to the error.
            handler.logSent(packet);
            writer.write(packet);
        }catch(Exception ex){
            handler.error(ex.getMessage());
            // Existing ProtocolExceptions pass through; any other exception, unchecked ones
            // included, is wrapped.
            throw ex instanceof ProtocolException ? (ProtocolException)ex : new ProtocolException(ex.getMessage(), ex);
        }
    }

    protected Packet receive() throws ProtocolException{
        try{
            Packet response = reader.readMessage();
            handler.logReceived(response);
            return response;
        }catch(IOException ex){
            handler.error(ex.getMessage());
            throw new ProtocolException(ex.getMessage(), ex);
        }
    }

    public byte[] openHandle(String name, FileAttributes access, ConnectionOptions disposition, RecordSet attrs) throws ProtocolException{
        return requestHandle(new FileAttributesMessage(name, access, disposition, attrs));
    }

    /**
     * Any status reply counts as a failure here, because success is signalled by a HandleMessage2,
     * whose handle bytes are returned.
     */
    protected byte[] requestHandle(FileAttributesMessage request) throws ProtocolException{
        Packet response = sendRequest(request);
        throwIfError(request, response);
        if (!(response instanceof HandleMessage2)){
            throw new RouteException(strings[7], request, response);
        }
        return ((HandleMessage2)response).getHandle();
    }

    public void closeHandle(byte[] handle) throws ProtocolException{
        sendAndVerify(new FileHandleMessage(handle));
    }

    public byte[] readHandle(byte[] handle, long offset, int size) throws ProtocolException{
        ReadBlockRequest read = new ReadBlockRequest(handle, offset, size);
        Packet response = sendRequest(read);
        // A status reply with code 1 is the only accepted non-data answer and makes the method
        // return null; any other code raises RouteException. A DataMessage gives its bytes.
        if (response instanceof StatusCodeMessage){
            checkConfirmed(read, response);
            return null;
        }
        if (!(response instanceof DataMessage)){
            throw new RouteException(strings[7], read, response);
        }
        return ((DataMessage)response).getData();
    }

    public void writeHandle(byte[] handle, long offset, byte[] data) throws ProtocolException{
        sendAndVerify(new WriteRequest(handle, offset, data));
    }

    public void deleteFile(String name) throws ProtocolException{
        try{
            // Only here is a RouteException translated through ErrorFactory, so codes 2 and 3
            // reach the caller as NameException or PathException carrying the name.
            sendAndVerify(new FileNameMessage(name));
        }catch(RouteException ex){
            throw ErrorFactory.fromConnectionError(ex, name);
        }
    }

    public void setAttributes(String name, RecordSet attrs) throws ProtocolException{
        sendAndVerify(new PathAttrsMessage(name, attrs));
    }

    public void createDirectory(String name) throws ProtocolException{
        sendAndVerify(new PathMessage2(name));
    }

    public byte[] getFileHandle(String name) throws ProtocolException{
        PathPacket request = new PathPacket(name);
        Packet response = sendRequest(request);
        throwIfError(request, response);
        if (!(response instanceof HandleMessage2)){
            throw new RouteException(strings[7], request, response);
        }
        return ((HandleMessage2)response).getHandle();
    }

    public RecordSet getAttributes(String name) throws ProtocolException{
        return requestAttributes(new PathMessage3(name));
    }

    public RecordSet getLinkAttributes(String name) throws ProtocolException{
        return requestAttributes(new PathEntry(name));
    }

    public RecordSet getAttributesByHandle(byte[] handle) throws ProtocolException{
        return requestAttributes(new HandleMessage(handle));
    }

    /**
     * Shared by the three attribute getters. The reply must be an AttrsMessage, and any status
     * reply fails via throwIfError.
     */
    protected RecordSet requestAttributes(Packet request) throws ProtocolException{
        Packet response = sendRequest(request);
        throwIfError(request, response);
        if (!(response instanceof AttrsMessage)){
            throw new RouteException(strings[7], request, response);
        }
        return ((AttrsMessage)response).getAttrs();
    }

    public void setPathAttributes(String name, RecordSet attrs) throws ProtocolException{
        sendAndVerify(new FileRecord(name, attrs));
    }

    public void setHandleAttributes(byte[] handle, RecordSet attrs) throws ProtocolException{
        sendAndVerify(new FileHandleMessage2(handle, attrs));
    }

    public String resolveRealPath(String name) throws ProtocolException{
        PathMessage pathMessage = new PathMessage(name);
        Packet response = sendRequest(pathMessage);
        throwIfError(pathMessage, response);
        if (!(response instanceof NameList)){
            throw new RouteException(strings[7], pathMessage, response);
        }
        FileInfo2[] names = ((NameList)response).getNames();
        // Only the first returned name is used; an empty list is reported with the message at
        // strings[6].
        if (names.length == 0){
            throw new ProtocolException(strings[6]);
        }
        return names[0].getName();
    }

    public FileInfo2[] listNames(byte[] handle) throws ProtocolException{
        HandleRequest request = new HandleRequest(handle);
        Packet response = sendRequest(request);
        // Same rule as readHandle: status code 1 yields null, and any other code fails.
        if (response instanceof StatusCodeMessage){
            checkConfirmed(request, response);
            return null;
        }
        if (!(response instanceof NameList)){
            throw new RouteException(strings[7], request, response);
        }
        return ((NameList)response).getNames();
    }

    /**
     * Treats every status reply as a failure, code 0 included, because callers use it where
     * success means a data reply. The message is strings[8] followed by the code, so code 4
     * appends "4". Non-status replies pass and are type-checked by the caller.
     */
    protected void throwIfError(Packet request, Packet response) throws RouteException{
        if (response instanceof StatusCodeMessage){
            StatusCodeMessage status = (StatusCodeMessage)response;
            throw new RouteException(strings[8] + status.getCode(), request, response);
        }
    }

    /**
     * For requests whose only success is a status reply with code 0; a data reply or a nonzero
     * code both raise RouteException.
     */
    protected void checkOk(Packet request, Packet response) throws RouteException{
        if (!(response instanceof StatusCodeMessage)){
            throw new RouteException(strings[7], request, response);
        }
        StatusCodeMessage status = (StatusCodeMessage)response;
        if (status.getCode() != 0){
            throw new RouteException(strings[8] + status.getCode(), request, response);
        }
    }

    /**
     * Accepts only a status with code 1; code 0 raises RouteException here like any other code.
     */
    protected void checkConfirmed(Packet request, Packet response) throws RouteException{
        if (!(response instanceof StatusCodeMessage)){
            throw new RouteException(strings[7], request, response);
        }
        StatusCodeMessage status = (StatusCodeMessage)response;
        int code = status.getCode();
        if (code != 1){
            throw new RouteException(strings[8] + code, request, response);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying it as cause,
     * so static initializers and constructors can load classes without declaring exceptions.
     */
    static Class loadClass(String name){
        try{
            return Class.forName(name);
        }catch(ClassNotFoundException cnfe){
             throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Converts the string to chars; a single character is XORed with 0x60.
     *
     * @param   str  string to convert.
     *
     * @return  characters of the string.
     */
    private static char[] toXorChars(String str){
        char [] chars = str.toCharArray();
        // Only a one-character input is changed; longer and empty ones pass through unchanged.
        if(chars.length == 1){
            chars[0] = (char)(chars[0] ^ 0x0060);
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
            // Position i is XORed with the key chosen by i % 5, so in a seven-character input
            // positions 5 and 6 reuse the keys of positions 0 and 1.
            switch(i % 5){
                case 0:
                    chars[i] = (char)(chars[i] ^ 100);
                    continue;
                case 1:
                    chars[i] = (char)(chars[i] ^ 102);
                    continue;
                case 2:
                    chars[i] = (char)(chars[i] ^ 65);
                    continue;
                case 3:
                    chars[i] = (char)(chars[i] ^ 17);
                    continue;
                default:
                    chars[i] = (char)(chars[i] ^ 96);
                    continue;
            }
        }
        return new String(chars).intern();
    }
}
