/*
 * Client for protocol version 4, built on NamedRequestClient. The public constructor registers the
 * extra message classes and then runs the handshake, so replies of types 105, 104 and 101 can be
 * decoded from the first exchange. The protected constructor does neither, which leaves both steps
 * to a subclass. The file and attribute methods build typed request messages. Attribute reads all
 * use the same settings, and writes cast the attribute set to ConfigFlags.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

public class RequestFactory extends NamedRequestClient
{
    /**
     * Passed to the superclass by the public constructor.
     */
    public static final int PROTOCOL_VERSION = 4;

    static Class loadClass4(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            // The checked ClassNotFoundException becomes the cause of an unchecked
            // NoClassDefFoundError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public RequestFactory(Connection connection, SessionFactory factory)
        throws IOException
    {
        super(PROTOCOL_VERSION, connection, factory);
        // Registration must come before the handshake, because the handshake may already receive
        // messages of these types.
        registerMessageClasses();
        handshake();
    }

    protected RequestFactory(int i, Connection connection, SessionFactory factory)
        throws IOException
    {
        // Unlike the public constructor, this registers no classes and performs no handshake.
        super(i, connection, factory);
    }

    protected void registerMessageClasses()
    {
        int oldToggle = EncryptedMessage.counter;
        // The superclass registrations come first; the three codes added below extend them.
        super.registerMessageClasses();
        // Each class name is taken from strings, loaded on first use and cached in its static
        // field.
        registerMessageClass(105, requestClass == null ? (requestClass = loadClass4(strings[2])) : requestClass);
        registerMessageClass(104, responseClass == null ? (responseClass = loadClass4(strings[4])) : responseClass);
        registerMessageClass(101, recordClass == null ? (recordClass = loadClass4(strings[3])) : recordClass);
        if(oldToggle != 0)
            Event.eventToggle = !Event.eventToggle;
    }

    public Request2 openFile(String path)
    {
        Assert.notNull(path);
        return new FileRequest(path, this);
    }

    public Request2 openFile(Request2 parent, String name)
    {
        Assert.notNull(parent);
        Assert.notNull(name);
        // The parent must be a FileRequest, such as one returned by openFile; any other Request2
        // fails this assertion with the message in strings[0].
        Assert.isTrue(parent instanceof FileRequest, strings[0]);
        return new FileRequest((FileRequest)parent, name, this);
    }

    public Request2 openFileWithAttributes(Request2 parent, String name, RecordSet attributeSet)
    {
        int oldToggle = EncryptedMessage.counter;
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof FileRequest, strings[0]);
        // The attribute set must be a ConfigFlags, or the assertion fails with the message in
        // strings[1].
        Assert.isTrue(attributeSet instanceof ConfigFlags, strings[1]);
        FileRequest childRequest = new FileRequest((FileRequest)parent, name, (ConfigFlags)attributeSet, this);
        if(Event.eventToggle)
            EncryptedMessage.counter = ++oldToggle;
        return childRequest;
    }

    public void setAttributes(String path, RecordSet attributeSet)
        throws ProtocolException
    {
        // The cast throws ClassCastException if the set is not a ConfigFlags; the same holds for
        // the other setters below.
        sendAndVerify(new NamedRecord(path, (ConfigFlags)attributeSet));
    }

    public RecordSet getAttributes(String path)
        throws ProtocolException
    {
        // This looks up attributes by path. getLinkAttributes and getAttributesByHandle differ
        // only in the record type, which is a link path or a handle.
        return requestAttributes(new FlaggedRecord(path, createSettings()));
    }

    protected FlaggedMessage createSettings()
    {
        // A fresh settings object is built for each request, with the signed, streamed, gzipped
        // and binary options enabled.
        FlaggedMessage settings = new FlaggedMessage();
        settings.setSigned();
        settings.setStreamed();
        settings.enableGzipped();
        settings.enableBinary();
        return settings;
    }

    public RecordSet getLinkAttributes(String path)
        throws ProtocolException
    {
        return requestAttributes(new FlaggedPathRecord(path, createSettings()));
    }

    public RecordSet getAttributesByHandle(byte[] data)
        throws ProtocolException
    {
        return requestAttributes(new FlaggedPayload(data, createSettings()));
    }

    public void setPathAttributes(String path, RecordSet attributeSet)
        throws ProtocolException
    {
        sendAndVerify(new NamedPayload(path, (ConfigFlags)attributeSet));
    }

    public void setHandleAttributes(byte[] data, RecordSet attributeSet)
        throws ProtocolException
    {
        sendAndVerify(new AttributesResponse(data, (ConfigFlags)attributeSet));
    }

    public byte[] openHandle(String path, FileAttributes attributes, ConnectionOptions options, RecordSet attributeSet)
        throws ProtocolException
    {
        // Sends an open request built from the path, attributes, options and attribute set, and
        // returns the handle bytes from the reply.
        return requestHandle(new PersistedMessage(path, attributes, options, (ConfigFlags)attributeSet));
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed, XORed with 0x46.
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decodeString(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            arr[i] = (char) (arr[i] ^ switch (i % 5) {
                case 0 ->
                        'g';
                case 1 ->
                        'U';
                case 2 ->
                        '7';
                case 3 ->
                        't';
                default ->
                        'F';
            });
        }
        return new String(arr).intern();
    }

    static Class requestClass;
    static Class responseClass;
    static Class recordClass;
    /**
     * Five strings decoded when the class is initialised. Indices 0 and 1 are assertion messages,
     * and indices 2 to 4 are the class names registered above.
     */
    private static final String strings[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };
}
