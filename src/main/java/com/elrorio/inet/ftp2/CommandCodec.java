/*
 * Reads and writes protocol commands and numbered replies as CR LF terminated lines over a
 * session's connection streams. To send a command, the codec looks up the Codec2 registered for
 * the command's exact class. To receive one, it offers the line to each registered Codec2 in
 * registration order. Replies are written and parsed here directly: a multi-line reply starts with
 * the code and a hyphen and ends with a line starting with the code and a space. Each instance
 * reuses one output buffer and one input buffer for every call and locks the buffer for the whole
 * send or receive, so two sends on one instance never mix their bytes.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.MessageIO;
import com.elrorio.inet.NamedParameterEvent2;
import com.elrorio.inet.RangeCommandEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class CommandCodec {
    /**
     * Starting capacity of both reusable buffers; each call resets them instead of allocating new
     * ones.
     */
    private static final int INITIAL_BUFFER_SIZE = 20;

    /**
     * Byte limit for the command line read in receiveCommand.
     */
    private static final int MAX_REPLY_LENGTH = 300;
    /**
     * Byte limit for the first line of a reply; continuation lines in readContinuation use the
     * readSequence overload that takes no limit.
     */
    private static final int MAX_RESPONSE_SIZE = 65536;

    /**
     * Compared with the start of the first bytes read in receiveCommand; its length is also the
     * limit of that first read.
     */
    private static final byte[] SKIP_PREFIX = { };

    private static final int CODE_LENGTH = 3;
    /**
     * Index where the text starts on the closing line of a multi-line reply, just past the three
     * digits and the space.
     */
    private static final int TEXT_OFFSET = 4;
    private static final char CONTINUATION_CHAR = '-';

    private final Buffer outputBuffer;
    private final BufferOutputStream outputStream;
    private final Buffer inputBuffer;
    private final BufferInputStream inputStream;
    /**
     * Keyed by command Class and used only for sending; registering a second codec for the same
     * class replaces the first here.
     */
    private final Map handlers;
    /**
     * Keeps every registered codec in registration order, duplicates included, and sets the order
     * in which receiveCommand tries them.
     */
    private final List handlerList;

    /**
     * Built once at class load. Entries 0 and 2 are used as charset names, entry 3 as the
     * delimiter set that splits reply text, and entries 1 and 4 as exception messages.
     */
    private static final String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public CommandCodec() {
        outputBuffer = new Buffer(INITIAL_BUFFER_SIZE);
        outputStream = new BufferOutputStream(outputBuffer);
        inputBuffer = new Buffer(INITIAL_BUFFER_SIZE);
        inputStream = new BufferInputStream(inputBuffer);
        handlers = new HashMap();
        handlerList = new ArrayList();
    }

    /**
     * Adds the codec to both lookups, so it is used for sending and tried for receiving.
     */
    public void register(final Codec2 codec) {
        handlers.put(codec.getCommandClass(), codec);
        handlerList.add(codec);
    }

    /**
     * Removes the class mapping even if it now points to another codec registered later for the
     * same class; the list drops only the first entry equal to the argument.
     */
    public void unregister(final Codec2 codec) {
        handlers.remove(codec.getCommandClass());
        handlerList.remove(codec);
    }

    /**
     * Returns a new array, so changing it does not change the registry; the order is registration
     * order.
     */
    public Codec2[] getHandlers() {
        return (Codec2[])handlerList.toArray(new Codec2[handlerList.size()]);
    }

    /**
     * Encodes the whole line into the shared buffer first, then writes it to the socket with one
     * write and flushes while still holding the lock.
     */
    public void sendCommand(final Command command) throws IOException {
        OutputStream socketOutput;
        synchronized (outputBuffer) {
            outputBuffer.reset();
            outputStream.reset();

            Session session = command.getSession();
            // The lookup uses the exact runtime class, so a subclass of a registered command class
            // finds no codec.
            Codec2 codec = (Codec2)handlers.get(command.getClass());
            // Thrown before anything reaches the socket.
            if (codec == null) {
                throw new IOException(strings[4]);
            }

            codec.writeCommand(command, outputStream);
            outputStream.write(FtpConstants.CRLF);

            socketOutput = session.getConnection().getOutputStream();
            socketOutput.write(outputBuffer.getBuffer(), 0, outputBuffer.getLength());
            socketOutput.flush();
        }
    }

    /**
     * Reads one line and returns the first non-null command a registered codec makes from it. If
     * no codec accepts the line, the raw text is returned as an event.
     */
    public Command receiveCommand(final Session session) throws IOException {
        synchronized (inputBuffer) {
            inputBuffer.reset();
            inputStream.reset();

            InputStream input = session.getConnection().getInputStream();
            // A result of -1 means the stream ended before a CR LF was found.
            long length = (long)IOTools.readSequence(input, inputBuffer, FtpConstants.CRLF, false, SKIP_PREFIX.length);
            if (length == -1L) {
                throw new EOFException();
            }
            // A matching prefix is dropped so it does not reach the codecs. Otherwise the bytes
            // already read stay in inputBuffer.
            if (inputBuffer.startsWith(SKIP_PREFIX)) {
                inputBuffer.reset();
            }

            length = (long)IOTools.readSequence(input, inputBuffer, FtpConstants.CRLF, false, MAX_REPLY_LENGTH);
            if (length == -1L) {
                throw new EOFException();
            }

            // After each attempt the stream is reset, so every codec reads the line from its
            // start. A null result means the codec does not claim the line.
            for (int i = 0, size = handlerList.size(); i < size; ++i ) {
                Codec2 codec = (Codec2)handlerList.get(i);

                try {
                    Command command = codec.readCommand(session, inputStream);
                    inputStream.reset();
                    if (command != null) {
                        return command;
                    }
                } catch (Throwable t) {
                    // A codec that throws still claims the line: the result carries that codec's
                    // command name and the full line text, and later codecs are not tried.
                    inputStream.reset();
                    return new NamedParameterEvent2(session, codec.getCommandName(), MessageIO.readText(inputStream, true, strings[2]));
                }
            }

            // Reached when every codec returned null, or when none is registered.
            return new RangeCommandEvent(session, MessageIO.readText(inputStream, true, strings[2]));
        }
    }

    /**
     * Example: code 211 with text split into "a", "b", "c" is written as "211-a\r\n b\r\n211
     * c\r\n". A single word gives "211 a\r\n" and empty text gives "211\r\n".
     */
    public void sendReply(final Reply reply) throws IOException {
        synchronized (outputBuffer) {
            outputBuffer.reset();
            outputStream.reset();

            outputStream.write(StringTools.encode(Integer.toString(reply.getCode()), strings[0]));
            if (reply.getParameters().length() != 0) {
                // Splitting on the delimiter set drops empty tokens, so consecutive delimiters
                // never produce blank reply lines.
                List words = tokenize(reply.getParameters());
                if (words.size() == 1) {
                    outputStream.write(32);
                    outputStream.write(StringTools.encode(words.get(0).toString(), strings[2]));
                } else {
                    outputStream.write(45);
                    outputStream.write(StringTools.encode(words.get(0).toString(), strings[2]));
                    outputStream.write(FtpConstants.CRLF);
                    for (int i = 1, lastIndex = words.size() - 1; i < lastIndex; ++i) {
                        outputStream.write(32);
                        outputStream.write(StringTools.encode(words.get(i).toString(), strings[2]));
                        outputStream.write(FtpConstants.CRLF);
                    }
                    outputStream.write(StringTools.encode(Integer.toString(reply.getCode()), strings[0]));
                    outputStream.write(32);
                    outputStream.write(StringTools.encode(words.get(words.size() - 1).toString(), strings[2]));
                }
            }
            outputStream.write(FtpConstants.CRLF);

            OutputStream socketOutput = reply.getSession().getConnection().getOutputStream();
            socketOutput.write(outputBuffer.getBuffer(), 0, outputBuffer.getLength());
            socketOutput.flush();
        }
    }

    /**
     * Parses the three-digit code and then chooses single-line or multi-line text based on the
     * byte that follows it.
     */
    public Reply receiveReply(final Session session) throws IOException {
        synchronized (inputBuffer) {
            inputBuffer.reset();

            InputStream socketInput = session.getConnection().getInputStream();
            long length = (long)IOTools.readSequence(socketInput, inputBuffer, FtpConstants.CRLF, false, MAX_RESPONSE_SIZE);
            if (length == -1L) {
                throw new EOFException();
            } else if (inputBuffer.getLength() < CODE_LENGTH) {
                throw new IOException(strings[1]);
            }

            // parseReplyCode removes the digits, so index 0 now holds the separator after the
            // code.
            int code = parseReplyCode();
            String parameters;
            if (inputBuffer.getLength() == 0) {
                parameters = "";
            } else if (inputBuffer.get(0) == 32) {
                inputBuffer.delete(0, 1);
                parameters = inputBuffer.getLength() > 1 ? StringTools.decode(inputBuffer.toByteArray(), strings[2]) : "";
            } else if (inputBuffer.get(0) == 45) {
                inputBuffer.delete(0, 1);
                parameters = readContinuation(code, socketInput);
            } else {
                throw new IOException(strings[1]);
            }
            return new Reply(session, code, parameters);
        }
    }

    private List tokenize(final String line) {
        List result = new ArrayList();

        StringTokenizer tokenizer = new StringTokenizer(line, strings[3]);
        while (tokenizer.hasMoreTokens()) {
            result.add(tokenizer.nextToken());
        }

        return result;
    }

    private int parseReplyCode() throws IOException {
        // The digits are removed before parsing, so they are gone from inputBuffer even when the
        // parse fails.
        String codeString = new String(inputBuffer.getBuffer(), 0, CODE_LENGTH, strings[0]);
        inputBuffer.delete(0, CODE_LENGTH);
        try {
            return Integer.parseInt(codeString);
        } catch (NumberFormatException e) {
            throw new IOException(strings[1]);
        }
    }

    // Collects the lines of a multi-line reply until the line starting with "<code> ".
    private String readContinuation(final int code, final InputStream socketInput) throws IOException {
        StringBuffer parameters = new StringBuffer();
        // Marker for the closing line, e.g. "211 " for code 211.
        String eofMessage = new StringBuffer().append(code).append(FtpConstants.SPACE_STRING).toString();
        String responseString;
        int count = 0;

        do {
            // The first pass uses the text already in inputBuffer; each later pass uses a line
            // just read.
            responseString = new String(inputBuffer.toByteArray(), strings[2]);
            if (responseString.startsWith(eofMessage)) {
                break;
            }
            // Each non-final line is trimmed and followed by the delimiter. For lines "a", " b",
            // "211 c" the result is "a", delimiter, "b", delimiter, "c", which matches what
            // sendReply splits.
            parameters.append(responseString.trim());
            parameters.append(strings[3]);
            // Emptied before each read, so the buffer holds exactly one line per pass.
            inputBuffer.reset();
        } while ((count = IOTools.readSequence(socketInput, inputBuffer, FtpConstants.CRLF, false)) != -1);

        // The stream ended before the closing line arrived.
        if (count == -1) {
            throw new EOFException();
        }

        // The closing line adds only its text after the code and space.
        parameters.append(responseString.substring(TEXT_OFFSET));
        return parameters.toString();
    }

    /**
     * A one-character input is XORed with 54 here and then again in decodeString; longer inputs
     * pass through unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 54);
        }
        return chars;
    }

    /**
     * XORs each char with a mask chosen by its index mod 5, e.g. index 7 gives 2 and mask 17. The
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; ++i) {
            int mask = i % 5 == 0 ? 85 : i % 5 == 1 ? 96 : i % 5 == 2 ? 17 : i % 5 == 3 ? 45 : 54;
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
