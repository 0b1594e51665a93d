package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Properties;

public final class IOTools {

    private static final String[] assertMessages = {
            xorDecode(toXorChars("")),
            xorDecode(
                    toXorChars("")),
    };

    public static void close(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        }
        catch (Throwable t) {
            ;
        }
    }

    public static void close(OutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        }
        catch (Throwable t) {
            ;
        }
    }

    public static void close(Reader in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        }
        catch (Throwable t) {
            ;
        }
    }

    public static void close(Writer out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        }
        catch (Throwable t) {
            ;
        }
    }

    public static void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        }
        catch (Throwable t) {
            ;
        }
    }

    public static void close(RandomAccessFile raf) {
        if (raf == null) {
            return;
        }
        try {
            raf.close();
        }
        catch (Throwable t) {
            ;
        }
    }

    public static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }

        return b & 0xff;
    }

    public static void read(byte[] b, InputStream in) throws IOException {
        read(b, 0, b.length, in);
    }

    public static void read(byte[] b, int off, int len, InputStream in)
            throws IOException {
        Assert.isValidArray(b, off, len);

        while (len > 0) {
            int n = in.read(b, off, len);
            if (n == -1) {
                throw new EOFException();
            }

            off += n;
            len -= n;
        }
    }

    public static void read(Buffer out, int len, InputStream in)
            throws IOException {
        if (out.available() < len) {
            out.allocate(len);
        }

        read(out.getBuffer(), out.getLength(), len, in);
        out.setLength(out.getLength() + len);
    }

    public static int readSequence(InputStream in, Buffer out, byte[] sequence, boolean appendSequence)
            throws IOException {
        return readSequence(
            in,
            out,
            sequence,
            appendSequence,
            Integer.MAX_VALUE);
    }

    public static int readSequence(
        InputStream in,
        Buffer out,
        byte[] sequence,
        boolean appendSequence,
        int maxAmount)
            throws IOException {
        Assert.greater(sequence.length, 0L, assertMessages[0]);
        Assert.greater(maxAmount, 0L, assertMessages[1]);

        boolean empty = true;
        int amount = 0;
        for (;;) {
            int b = in.read();
            if (b == -1) {
                break;
            }
            empty = false;

            amount++;
            out.append((byte) b);

            int k = 0;
            boolean match = false;
            while (k < sequence.length) {
                if (b == -1) {
                    break;
                }
                if (b != (sequence[k] & 0xff)) {
                    break;
                }
                k++;
                if (k == sequence.length) {
                    match = true;
                    break;
                }
                b = in.read();
                amount++;
                out.append((byte) b);
            }
            if ((b == -1) || match || (amount >= maxAmount)) {
                break;
            }
        }
        if (!appendSequence && !empty && out.endsWith(sequence)) {
            int n = out.getLength() - sequence.length;
            out.delete(n);
            amount -= sequence.length;
        }
        return empty ? -1 : amount;
    }

    public static int readSequence(Reader in, StringBuffer out, String sequence, boolean appendSequence)
            throws IOException {
        return readSequence(
            in,
            out,
            sequence,
            appendSequence,
            Integer.MAX_VALUE);
    }

    public static int readSequence(
        Reader in,
        StringBuffer out,
        String sequence,
        boolean appendSequence,
        int maxAmount
    ) throws IOException {
        Assert.greater(sequence.length(), 0L, assertMessages[0]);
        Assert.greater(maxAmount, 0L, assertMessages[1]);

        boolean empty = true;
        int amount = 0;
        for (;;) {
            int c = in.read();
            if (c == -1) {
                break;
            }
            empty = false;

            amount++;
            out.append((char) c);

            int k = 0;
            boolean match = false;
            while (k < sequence.length()) {
                if (c == -1) {
                    break;
                }
                if (c != (sequence.charAt(k) & 0xffff)) {
                    break;
                }
                k++;
                if (k == sequence.length()) {
                    match = true;
                    break;
                }
                c = in.read();
                amount++;
                out.append((char) c);
            }
            if ((c == -1) || match || (amount >= maxAmount)) {
                break;
            }
        }
        String s = out.toString();
        if (!appendSequence && !empty && (s.lastIndexOf(sequence) == s.length() - sequence.length())) {
            out.delete(out.length() - sequence.length(), out.length());
            amount -= sequence.length();
        }
        return empty ? -1 : amount;
    }

    public static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
            return out.toByteArray();
        }
        finally {
            close(in);
        }
    }

    public static void writeFile(File file, byte[] content) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        }
        finally {
            close(out);
        }
    }

    public static String readFile(File file, String encoding) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(file), encoding);
        StringWriter out = new StringWriter();
        try {
            copy(in, out);
            return out.toString();
        }
        finally {
            close(in);
        }
    }

    public static void writeFile(File file, String content, String encoding)
            throws IOException {
        Writer out = new OutputStreamWriter(new FileOutputStream(file), encoding);
        try {
            out.write(content);
        }
        finally {
            close(out);
        }
    }

    public static void writePropertiesFile(Properties properties, String header, File file)
            throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, header);
        }
        finally {
            close(out);
        }
    }

    public static Properties readPropertiesFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        Properties properties = new Properties();
        try {
            properties.load(in);
            return properties;
        }
        finally {
            close(in);
        }
    }

    public static Properties readPropertiesFile(String filename) throws IOException {
        return readPropertiesFile(new File(filename));
    }

    public static Properties readPropertiesResource(Class owner, String name)
    		throws IOException {
        InputStream in = owner.getResourceAsStream(name);
        Properties properties = new Properties();
        try {
            properties.load(in);
            return properties;
        }
        finally {
            close(in);
        }
    }

    public static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buffer = new byte[32];
        long length = 0;
        for (;;) {
            int n = from.read(buffer);
            if (n == -1) {
                break;
            }
            to.write(buffer, 0, n);
            length += n;
        }
        return length;
    }

    public static long copy(Reader from, Writer to) throws IOException {
        char[] buffer = new char[32];
        long length = 0;
        for (;;) {
            int n = from.read(buffer);
            if (n == -1) {
                break;
            }
            to.write(buffer, 0, n);
            length += n;
        }
        return length;
    }

    public static void copy(BufferedReader from, BufferedWriter to) throws IOException {
        for (;;) {
            String line = from.readLine();
            if (line == null) {
                break;
            }
            to.write(line);
            to.newLine();
        }
    }

    private IOTools() {
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (int) 0x0058;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (int) "j\u0007\u0002hX".charAt(i % 5);
        }
        return new String(chars).intern();
    }
}
