/*
 * Frames messages on a session's connection: each frame is a length header, a type byte, then the
 * codec's body. sendMessage builds the whole frame in a reused buffer, fills in the length
 * afterwards and writes the frame in one call. receiveMessage reads the length, pulls that many
 * bytes into a second buffer and hands them to the codec registered for the type byte. Each
 * direction locks its own buffer, so a send and a receive can overlap while calls in the same
 * direction run one at a time.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageTransport {

    private static final int	HEADER_SIZE	= 4;
    private static final int	BUFFER_SIZE	= 256;
    private static final int	MAX_MESSAGE_SIZE	= 65536;

    private final Buffer		readBuffer	= new Buffer(BUFFER_SIZE);
    private final Buffer		writeBuffer	= new Buffer(BUFFER_SIZE);

    private final BufferInputStream readStream	= new BufferInputStream(readBuffer);
    private final BufferOutputStream	writeStream	= new BufferOutputStream(writeBuffer);

    public void sendMessage(Message2 message) throws IOException {
        synchronized (writeBuffer) {
            // Codecs are looked up by message class here but by Integer type code in
            // receiveMessage, so a round trip needs both registrations on the session.
            MessageCodec5 codec	= (MessageCodec5) message.getSession().getOption(message.getClass());

            if (codec == null)
                throw new IOException(strings[1]);

            // -- write message payload
            writeBuffer.reset();
            // The header space is reserved first because the body length is only known after the
            // codec has written.
            writeBuffer.setLength(HEADER_SIZE); // reserve header space for message length
            writeStream.setIndex(HEADER_SIZE);
            UnsignedByte.writeByte(codec.getTypeCode(), writeStream);
            codec.write(message, writeStream);

            // -- write message length
            writeStream.reset();
            // The length excludes the header but includes the type byte: a type byte plus 10 body
            // bytes gives a buffer length of 15 and a header value of 11.
            UnsignedInt.writeUnsignedInt((long) (writeBuffer.getLength() - HEADER_SIZE), (OutputStream) writeStream);

            // -- send message
            OutputStream output	= message.getSession().getConnection().getOutputStream();
            output.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
            output.flush();

        }
    }

    public Message2 receiveMessage(Session session) throws IOException {
        synchronized (readBuffer) {
            // -- read message
            InputStream	input	= session.getConnection().getInputStream();

            int length	= (int) UnsignedInt.readUnsignedInt(input);

            // Lengths above 65536 are refused before any body bytes are read; the negative check
            // covers values that turned negative when narrowed to int.
            if (length < 0 || length > MAX_MESSAGE_SIZE)
                throw new IOException(strings[0] + length);

            readBuffer.reset();
            IOTools.read(readBuffer, length, input);

            // -- parse message
            readStream.reset();

            int typeCode	= UnsignedByte.readByte(readStream);
            MessageCodec5 codec	= (MessageCodec5) session.getOption(new Integer(typeCode));

            // Without a registered codec the frame still becomes a GenericMessage that holds the
            // buffered bytes from offset 5, so an unknown type does not stop the stream.
            return codec != null ? codec.read(session, readStream) : new GenericMessage(session, (int) UnsignedInt.readUnsignedInt(readStream), typeCode, readBuffer.getBuffer(), 5, readBuffer.getLength() - 5);
        }
    }

    private static final String[] strings = {

        /* 0 */ decodeString(decodeChars("")),
        /* 1 */        decodeString(decodeChars(""))
    };
    
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 49);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 13 : i % 5 == 1 ? 22 : i % 5 == 2 ? 81 : i % 5 == 3 ? 9 : 49));
        }
        return new String(chars).intern();
    }
    
    
}
