/*
 * Wraps one ConnectionInfo for one transfer command. The constructor runs the command on the
 * channel, then callers exchange codec-framed messages with send, receive and sendAndReceive.
 * checkResponse turns error or unexpected replies into IOExceptions. sendStream and receiveStream
 * copy raw bytes in buffer-sized chunks and report progress, start and finish to an optional
 * TransferListener. A buffer size of 0 means the size is taken from the channel's config.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.Message;
import com.elrorio.inet.ProtocolSettings;
import com.elrorio.inet.SessionChannel;
import com.elrorio.inet.TextMessage;
import com.elrorio.inet.TextMessage2;
import com.elrorio.inet.codec.ConnectionInfo;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TransferSession {
   /**
    * Matches the 0 default of both buffer sizes, which makes the buffers use the channel-derived
    * size.
    */
   public static final int NO_LIMIT = 0;
   public static final File DEFAULT_DIR = new File("");
   private ConnectionInfo connection;
   private MessageCodec codec;
   private File directory;
   private String remoteName;
   private ProtocolSettings connectorMode;
   private int readBufferSize;
   private int writeBufferSize;
   private TransferListener listener;
   /**
    * Loaded by name on first use in checkResponse and cached in this field afterward, like the two
    * fields below.
    */
   static Class textMessageClass;
   static Class textMessage2Class;
   static Class okMessageClass;
   /**
    * Texts by use: 0, 1 and 3 are class names loaded by checkResponse, 2 is the unexpected-reply
    * error, 4 is a bad directory and 5 is a negative buffer size.
    */
   private static final String[] strings = new String[]{
      decodeChars(toObfuscatedChars("")),
      decodeChars(toObfuscatedChars("")),
      decodeChars(toObfuscatedChars("")),
      decodeChars(toObfuscatedChars("")),
      decodeChars(toObfuscatedChars("")),
      decodeChars(toObfuscatedChars(""))
   };

   /**
    * Runs the command on the connection's channel straight away. If that fails, the connection is
    * closed and the error is rethrown as an IOException with only its message, so a failed
    * constructor leaves no open connection behind.
    */
   public TransferSession(ConnectionInfo connection, String command, MessageCodec codec) throws IOException {
      Assert.notNull(connection);
      Assert.notNull(command);
      Assert.notNull(codec);
      this.connection = connection;
      this.codec = codec;
      this.directory = DEFAULT_DIR;
      this.remoteName = "";
      this.readBufferSize = 0;
      this.writeBufferSize = 0;

      try {
         connection.getChannel().execute(command);
      } catch (Exception exception) {
         connection.close();
         throw new IOException(exception.getMessage());
      }
   }

   public File getDirectory() {
      return this.directory;
   }

   public void setDirectory(File directory) {
      Assert.isTrue(directory != null && directory.exists() && directory.isDirectory(), strings[4]);
      this.directory = directory;
   }

   public String getRemoteName() {
      return this.remoteName;
   }

   public void setRemoteName(String remoteName) {
      Assert.notNull(remoteName);
      this.remoteName = remoteName;
   }

   public ProtocolSettings getConnectorMode() {
      return this.connectorMode;
   }

   public void setConnectorMode(ProtocolSettings connectorMode) {
      this.connectorMode = connectorMode;
   }

   public int getReadBufferSize() {
      return this.readBufferSize;
   }

   public void setReadBufferSize(int size) {
      // Any non-negative size is accepted, and 0 keeps the channel-derived buffer size.
      Assert.isTrue(size > 0 || size == 0, strings[5]);
      this.readBufferSize = size;
   }

   public int getWriteBufferSize() {
      return this.writeBufferSize;
   }

   public void setWriteBufferSize(int size) {
      Assert.isTrue(size > 0 || size == 0, strings[5]);
      this.writeBufferSize = size;
   }

   public TransferListener getListener() {
      return this.listener;
   }

   public void setListener(TransferListener listener) {
      Assert.notNull(listener);
      this.listener = listener;
   }

   public InputStream getInputStream() throws IOException {
      return this.connection.getInputStream();
   }

   public OutputStream getOutputStream() throws IOException {
      return this.connection.getOutputStream();
   }

   public Message sendAndReceive(Message message) throws IOException {
      this.send(message);
      return this.receive();
   }

   /**
    * Flushes after each message so the peer gets the whole frame before any following receive
    * blocks.
    */
   public void send(Message message) throws IOException {
      this.codec.writeMessage(message, this.getOutputStream());
      this.getOutputStream().flush();
   }

   /**
    * Returns null when the stream ends before a type byte arrives, as MessageCodec.readMessage
    * does.
    */
   public Message receive() throws IOException {
      return this.codec.readMessage(this.getInputStream());
   }

   /**
    * Only exact classes match. The two text message classes throw an IOException carrying the
    * peer's text. Any class other than the third one throws the generic strings[2] error. A
    * message of the third class returns normally.
    */
   public void checkResponse(Message message) throws IOException {
      if (message.getClass().equals(textMessageClass == null ? (textMessageClass = loadClass(strings[3])) : textMessageClass)) {
         throw new IOException(((TextMessage)message).getText());
      } else if (message.getClass().equals(textMessage2Class == null ? (textMessage2Class = loadClass(strings[0])) : textMessage2Class)) {
         throw new IOException(((TextMessage2)message).getText());
      } else if (!message.getClass().equals(okMessageClass == null ? (okMessageClass = loadClass(strings[1])) : okMessageClass)) {
         throw new IOException(strings[2]);
      }
   }

   public void close() {
      this.connection.close();
   }

   /**
    * The elapsed time covers only the copy. notifyStarted is called after all bytes are sent, with
    * that duration in milliseconds.
    */
   public void sendStream(InputStream input, long length) throws IOException {
      long startTime = System.currentTimeMillis();
      this.copyStream(input, this.getOutputStream(), this.newReadBuffer(), length, true);
      this.notifyStarted(length, System.currentTimeMillis() - startTime);
   }

   /**
    * Mirrors sendStream in the other direction, using the write buffer and reporting through
    * notifyFinished.
    */
   public void receiveStream(OutputStream output, long length) throws IOException {
      long startTime = System.currentTimeMillis();
      this.copyStream(this.getInputStream(), output, this.newWriteBuffer(), length, false);
      this.notifyFinished(length, System.currentTimeMillis() - startTime);
   }

   /**
    * Reads at most the remaining byte count into the buffer, so no more than length bytes are
    * copied. For example, with an 8192-byte buffer and length 20000, the reads ask for 8192, 8192
    * and then 3616. End of input stops the loop early without an error. A length of 0 copies
    * nothing and only flushes. A set suspended flag stops the copy after the first chunk.
    */
   private void copyStream(InputStream input, OutputStream output, byte[] buffer, long length, boolean upload) throws IOException {
      boolean suspended = TransferTask.suspended;
      long transferred = 0L;
      int chunk = buffer.length > length ? (int)length : buffer.length;

      while (transferred < length) {
         int read = input.read(buffer, 0, chunk);
         if (read <= -1) {
            break;
         }

         output.write(buffer, 0, read);
         transferred += read;
         long remaining = length - transferred;
         chunk = buffer.length > remaining ? (int)remaining : buffer.length;
         this.notifyProgress(transferred, length, upload);
         if (suspended) {
            break;
         }
      }

      output.flush();
   }

   /**
    * Does nothing without a listener. An upload reports upload progress and returns, unless
    * TransferTask.suspended is set, in which case it falls through and also reports download
    * progress.
    */
   private void notifyProgress(long transferred, long total, boolean upload) {
      if (this.listener != null) {
         if (upload) {
            this.listener.fireUploadProgress(this.remoteName, transferred, total);
            if (!TransferTask.suspended) {
               return;
            }
         }

         this.listener.fireDownloadProgress(this.remoteName, transferred, total);
      }
   }

   private void notifyStarted(long length, long elapsed) {
      if (this.listener != null) {
         this.listener.fireStarted(this.remoteName, length, elapsed);
      }
   }

   private void notifyFinished(long length, long elapsed) {
      if (this.listener != null) {
         this.listener.fireFinished(this.remoteName, length, elapsed);
      }
   }

   /**
    * Buffer used for sending. Size 0 falls back to the channel config's max chunk size.
    */
   private byte[] newReadBuffer() {
      return new byte[(int)(this.readBufferSize == 0 ? this.connection.getChannel().getConfig().getMaxChunkSize() : this.readBufferSize)];
   }

   /**
    * Buffer used for receiving. Size 0 falls back to the channel config's max receive packet size.
    */
   private byte[] newWriteBuffer() {
      return new byte[(int)(this.writeBufferSize == 0 ? this.connection.getChannel().getConfig().getMaxReceivePacket() : this.writeBufferSize)];
   }

   /**
    * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the original exception
    * as its cause.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException exception) {
         throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(exception);
      }
   }

   // First decoding step; only single-character constants are changed here.
   private static char[] toObfuscatedChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 57);
      }

      return chars;
   }

   // Second decoding step: XOR with a repeating five-value key.
   private static String decodeChars(char[] chars) {
      int length = chars.length;
      int index = 0;

      while(length > index) {
         int position = index;
         char value = chars[index];
         int slot = index % 5;
         int key;
         switch(slot) {
         case 0:
            key = 92;
            break;
         case 1:
            key = 81;
            break;
         case 2:
            key = 95;
            break;
         case 3:
            key = 40;
            break;
         default:
            key = 57;
         }

         chars[position] = (char)(value ^ key);
         ++index;
         length = length;
      }

      String result = new String(chars);
      // Interning makes equal decoded strings share one instance.
      return result.intern();
   }
}
