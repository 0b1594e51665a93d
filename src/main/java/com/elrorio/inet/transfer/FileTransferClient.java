/*
 * Holds connection options, a connection factory and local transfer settings, and runs file and
 * stream transfers over connections opened by a Connector. connect() builds the Connector, and
 * every transfer method asserts it is set before doing anything. Each transfer gets a fresh task
 * from the shared TransferCommandFactory, which configureRequest fills in. A new connection is
 * then opened and the task runs on it, with the connection kept in currentConnection so
 * closeCurrentConnection can reach it. Connect, disconnect and per-transfer progress events flow
 * through one ListenerBroadcaster, which reads the listener list through getListeners.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.codec.ConnectionOpener;
import com.elrorio.inet.codec.ConnectionWrapper;
import com.elrorio.inet.codec.ChannelFactory;
import com.elrorio.inet.codec.ConnectionInfo;
import com.elrorio.inet.codec.ConnectionFactory;
import com.elrorio.inet.io.ProxyConfig;
import com.elrorio.inet.io.ConnectionOptions;
import com.elrorio.inet.io.ConnectionSettings;
import com.elrorio.inet.io.ProxyAdapter;
import com.elrorio.inet.io.ProxySettings;
import com.elrorio.inet.transfer2.ConnectOperation;
import com.elrorio.inet.transfer2.DisconnectOperation;
import com.elrorio.inet.transfer2.ProgressListener;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Logger;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class FileTransferClient {
   /**
    * Shared by all instances. Every transfer method asks it for a new task object, so no task
    * state carries over between calls.
    */
   private static final TransferCommandFactory commandFactory = new TransferCommandFactory();
   /**
    * Appended to the remote name by uploadLocalDirectoryTo. It is built at class initialization by
    * the two decoding helpers at the bottom of the class.
    */
   private static final String NAME_SUFFIX = decodeChars(toObfuscatedChars(""));
   /**
    * Starting value of localDirectory until setLocalDirectory replaces it. Relative names passed
    * to downloadFile and uploadToDirectory resolve against it.
    */
   private static final File DEFAULT_DIR = new File("");
   /**
    * Compiles the patterns that uploadMatching passes to buildRegex.
    */
   private static final RegexFactory REGEX_FACTORY = new Perl5RegexFactory();
   /**
    * Set to a new ConnectionOptions built from the caller's options. getConnectionSettings hands
    * out yet another new instance rather than this field.
    */
   private ConnectionOptions connectionSettings;
   /**
    * Returned as-is by getClientSettings. It supplies the logger, the log level and the proxy
    * config, and it is passed into the ConnectionOpener at connect time.
    */
   private ConnectionFactory clientSettings;
   /**
    * Null until connect() succeeds. isConnected() only tests it for null, and every transfer opens
    * its connection through it.
    */
   private Connector connector;
   private Logger logger = null;
   private File localDirectory;
   /**
    * Zero or positive, as enforced by the setter. It is passed unchanged as the buffer size for
    * upload tasks.
    */
   private int uploadBlockSize;
   private int downloadBlockSize;
   /**
    * Controls two things: it is passed to each task as setResumable, and it makes downloadFile
    * stamp the local file's modification time from the task's offset.
    */
   private boolean preserveTimestamps;
   /**
    * Never changed in place. addListener and removeListener build a new list and swap the
    * reference under the lock.
    */
   private List listeners;
   /**
    * One per client. It is handed to every task as its options, so task events and
    * connect/disconnect events reach the same listeners.
    */
   private ListenerBroadcaster notifier;
   /**
    * The connection opened by the most recent transfer. It is overwritten by each transfer method
    * just before the task runs.
    */
   private ConnectionInfo currentConnection;
   /**
    * -1 until set. The value is copied into ConnectionParameters only inside connect(), so a
    * change made after connecting affects only the next connect.
    */
   private int sendBufferSize = -1;
   private int receiveBufferSize = -1;
   /**
    * Error texts by use: 0 is a failed directory listing, 1 is not connected, 2 is a log stream
    * change while connected, 3 is a negative block size, 4 is a bad local directory and 5 is
    * already connected.
    */
   private static final String[] messages = new String[]{
      decodeChars(toObfuscatedChars("")),
      decodeChars(toObfuscatedChars("")),
      decodeChars(toObfuscatedChars("")),
      decodeChars(toObfuscatedChars("")),
      decodeChars(toObfuscatedChars("")),
      decodeChars(toObfuscatedChars(""))
   };

   /**
    * Rejects null arguments, then runs the license check before any field is set. A failed check
    * throws a RuntimeException carrying the checker's messages, so no instance is ever built. On
    * success the block sizes start at 0, the local directory starts at DEFAULT_DIR, and the logger
    * is created last because it comes from the factory just stored.
    */
   public FileTransferClient(ConnectionOptions options, ConnectionFactory settings) {
      Assert.notNull(options);
      Assert.notNull(settings);
      LicenseChecker check = new LicenseChecker();
      if (!check.isValid()) {
         throw new RuntimeException(check.getMessages());
      } else {
         this.connectionSettings = new ConnectionOptions(options);
         this.clientSettings = settings;
         this.localDirectory = DEFAULT_DIR;
         this.uploadBlockSize = 0;
         this.downloadBlockSize = 0;
         this.listeners = new ArrayList();
         this.notifier = new ListenerBroadcaster(this);
         this.logger = this.clientSettings.createLogger();
      }
   }

   /**
    * Delegates with a new ConnectionFactory, then copies the proxy config from the given options
    * onto that factory's options. This can only happen after this(...) returns, since
    * clientSettings does not exist before then.
    */
   public FileTransferClient(ConnectionOptions options) {
      this(options, new ConnectionFactory());
      this.clientSettings.getOptions().setProxyConfig(options.getProxyConfig());
   }

   public ConnectionOptions getConnectionSettings() {
      return new ConnectionOptions(this.connectionSettings);
   }

   public ConnectionFactory getClientSettings() {
      return this.clientSettings;
   }

   public String getHost() {
      return this.connectionSettings.getHost();
   }

   public int getPort() {
      return this.connectionSettings.getPort();
   }

   public File getLocalDirectory() {
      return this.localDirectory;
   }

   /**
    * Accepts only an existing directory. A null, a missing path or a regular file fails the
    * assertion with messages[4], and the old value stays.
    */
   public void setLocalDirectory(File directory) {
      Assert.isTrue(directory != null && directory.exists() && directory.isDirectory(), messages[4]);
      this.localDirectory = directory;
   }

   public int getUploadBlockSize() {
      return this.uploadBlockSize;
   }

   public void setUploadBlockSize(int size) {
      // Accepts any non-negative size: for example, 0 and 4096 pass, while -1 fails with
      // messages[3].
      Assert.isTrue(size > 0 || size == 0, messages[3]);
      this.uploadBlockSize = size;
   }

   public int getDownloadBlockSize() {
      return this.downloadBlockSize;
   }

   public void setDownloadBlockSize(int size) {
      Assert.isTrue(size > 0 || size == 0, messages[3]);
      this.downloadBlockSize = size;
   }

   public boolean isPreserveTimestamps() {
      return this.preserveTimestamps;
   }

   public void setPreserveTimestamps(boolean preserve) {
      this.preserveTimestamps = preserve;
   }

   /**
    * Logging counts as on for any factory level other than OFF, not just the FINE level that
    * setLogging uses.
    */
   public boolean isLogging() {
      return this.clientSettings.getLogLevel() != Logger.Level.OFF;
   }

   /**
    * Sets the level both on the factory, for loggers it creates later, and on the current logger,
    * so the change applies at once.
    */
   public void setLogging(boolean enabled) {
      Logger.Level level = enabled ? Logger.Level.FINE : Logger.Level.OFF;
      this.clientSettings.setLogLevel(level);
      this.logger.setLevel(level);
   }

   /**
    * Refused while connected. Otherwise the old logger is closed before a new one is created from
    * the factory with the new stream, so the field never points to a closed logger.
    */
   public void setLogStream(PrintStream stream) {
      if (this.isConnected()) {
         throw new IllegalStateException(messages[2]);
      } else {
         this.logger.close();
         this.clientSettings.setLogStream(stream);
         this.logger = this.clientSettings.createLogger();
      }
   }

   public synchronized PrintStream getLogStream() {
      return this.logger.getStream();
   }

   /**
    * Copy-on-write: the duplicate check and the copy happen outside the lock, and only the
    * reference swap is synchronized. Adding a listener that is already present changes nothing.
    */
   public void addListener(ProgressListener listener) {
      Assert.notNull(listener);
      if (!this.listeners.contains(listener)) {
         LinkedList updated = new LinkedList(this.listeners);
         updated.add(listener);
         synchronized(this) {
            this.listeners = updated;
         }
      }
   }

   /**
    * Removing a listener that was never added is a no-op. Otherwise the copy-and-swap mirrors
    * addListener.
    */
   public void removeListener(ProgressListener listener) {
      if (this.listeners.contains(listener)) {
         LinkedList updated = new LinkedList(this.listeners);
         updated.remove(listener);
         synchronized(this) {
            this.listeners = updated;
         }
      }
   }

   /**
    * Returns settings only when the factory's proxy config is a ProxyAdapter. For any other
    * config, including null, it returns null.
    */
   public ProxySettings getProxySettings() {
      ProxyConfig handler = this.clientSettings.getOptions().getProxyConfig();
      return handler instanceof ProxyAdapter ? ((ProxyAdapter)handler).getProxySettings() : null;
   }

   /**
    * Fails with messages[5] if already connected. The pending socket buffer sizes are applied to
    * the connection parameters, the Connector is built, and a ConnectOperation is sent to
    * listeners. Any exception from these steps, including one thrown by a listener, is rethrown as
    * a TransferException that keeps only the message.
    */
   public synchronized void connect() throws TransferException {
      Assert.isValidState(!this.isConnected(), messages[5]);
      ConnectionParameters parameters = this.connectionSettings.getConnectionParameters();
      parameters.setSendBuffer(this.sendBufferSize);
      parameters.setReceiveBuffer(this.receiveBufferSize);
      try {
         ConnectionSettings policy = this.connectionSettings.getConnectionSettings();
         this.connector = new ConnectionOpener(this.clientSettings, parameters, policy, new ConnectionWrapper(new ChannelFactory(), null));
         this.notifier.dispatch(new ConnectOperation(this, this.getHost(), this.getPort()));
      } catch (Exception exception) {
         throw new TransferException(exception.getMessage());
      }
   }

   /**
    * Does nothing when not connected. Otherwise it closes the Connector and then tells listeners
    * with a DisconnectOperation.
    */
   public synchronized void disconnect() {
      if (this.isConnected()) {
         this.connector.close();
         this.notifier.dispatch(new DisconnectOperation(this, this.getHost(), this.getPort()));
      }
   }

   public synchronized boolean isConnected() {
      return this.connector != null;
   }

   /**
    * Not synchronized, so it can run while a synchronized download holds the lock. Copying the
    * field to a local first keeps the null check and the close on the same object.
    */
   public void closeCurrentConnection() {
      ConnectionInfo connection = this.currentConnection;
      if (connection != null) {
         connection.close();
      }
   }

   public synchronized void setSendBufferSize(int size) {
      this.sendBufferSize = size;
   }

   public synchronized void setReceiveBufferSize(int size) {
      this.receiveBufferSize = size;
   }

   /**
    * Writes the remote file into the caller's stream, which is neither closed nor checked beyond
    * null. A new connection is opened for this one transfer, and downloadBlockSize sets the task's
    * buffer.
    */
   public synchronized void download(OutputStream output, String directory, String name) throws IOException {
      Assert.notNull(output);
      Assert.notNull(directory);
      Assert.isValidString(name);
      Assert.isValidState(this.isConnected(), messages[1]);
      OutputStreamTransfer transfer = commandFactory.createOutputStreamTransfer();
      this.configureRequest(transfer, directory, name, this.downloadBlockSize);
      transfer.setStream(output);
      this.currentConnection = (ConnectionInfo)this.connector.openConnection();
      transfer.transfer(this.currentConnection);
   }

   /**
    * Saves the remote file under the same name in localDirectory, replacing any existing file. The
    * output stream is closed in finally, even when the transfer fails. The timestamp step runs
    * only after a successful transfer.
    */
   public synchronized File downloadFile(String directory, String name) throws IOException {
      Assert.notNull(directory);
      Assert.isValidString(name);
      Assert.isValidState(this.isConnected(), messages[1]);
      File file = new File(this.localDirectory, name);
      FileOutputStream output = new FileOutputStream(file);
      OutputStreamTransfer transfer = commandFactory.createOutputStreamTransfer();
      this.configureRequest(transfer, directory, name, this.downloadBlockSize);
      transfer.setStream(output);
      this.currentConnection = (ConnectionInfo)this.connector.openConnection();

      try {
         transfer.transfer(this.currentConnection);
      } finally {
         IOTools.close(output);
      }

      if (this.preserveTimestamps) {
         // The task's offset field carries the timestamp here, just as uploadFileAs stores the
         // local file's modification time in it.
         file.setLastModified(transfer.getOffset());
      }

      return file;
   }

   /**
    * Downloads each name with downloadFile, so the first failure stops the loop and is propagated.
    * TransferTask.suspended is read once at the start, and if it is set, only the first name is
    * processed.
    */
   public void downloadEnumeration(String directory, Enumeration names) throws IOException {
      boolean suspended = TransferTask.suspended;
      Assert.notNull(directory);
      Assert.notNull(names);
      Assert.isValidState(this.isConnected(), messages[1]);

      while(names.hasMoreElements()) {
         this.downloadFile(directory, (String)names.nextElement());
         if (suspended) {
            break;
         }
      }

   }

   /**
    * Same flow as downloadEnumeration, over an Iterator: each element is cast to String.
    */
   public void downloadIterator(String directory, Iterator names) throws IOException {
      boolean suspended = TransferTask.suspended;
      Assert.notNull(directory);
      Assert.notNull(names);
      Assert.isValidState(this.isConnected(), messages[1]);

      while(names.hasNext()) {
         this.downloadFile(directory, (String)names.next());
         if (suspended) {
            break;
         }
      }

   }

   /**
    * Same flow as downloadEnumeration, over an array. A null element reaches downloadFile's name
    * assertion.
    */
   public void downloadArray(String directory, String[] names) throws IOException {
      boolean suspended = TransferTask.suspended;
      Assert.notNull(directory);
      Assert.notNull(names);
      Assert.isValidState(this.isConnected(), messages[1]);

      for(int index = 0; index < names.length; ++index) {
         this.downloadFile(directory, names[index]);
         if (suspended) {
            break;
         }
      }

   }

   /**
    * Runs a FileTransfer task whose file is the whole local directory, under the given remote name
    * and on a new connection.
    */
   public void uploadLocalDirectory(String directory, String name) throws IOException {
      Assert.notNull(directory);
      Assert.isValidString(name);
      Assert.isValidState(this.isConnected(), messages[1]);
      FileTransfer transfer = commandFactory.createFileTransfer();
      this.configureRequest(transfer, directory, name, this.downloadBlockSize);
      transfer.setFile(this.localDirectory);
      this.currentConnection = (ConnectionInfo)this.connector.openConnection();
      transfer.transfer(this.currentConnection);
   }

   public void uploadLocalDirectoryTo(String directory, String name) throws IOException {
      Assert.notNull(directory);
      Assert.isValidString(name);
      Assert.isValidState(this.isConnected(), messages[1]);
      FileTransfer transfer = commandFactory.createFileTransfer();
      // Same as uploadLocalDirectory except that NAME_SUFFIX is appended to the remote name before
      // the task is configured.
      this.configureRequest(transfer, directory, (new StringBuffer()).append(name).append(NAME_SUFFIX).toString(), this.downloadBlockSize);
      transfer.setFile(this.localDirectory);
      this.currentConnection = (ConnectionInfo)this.connector.openConnection();
      transfer.transfer(this.currentConnection);
   }

   /**
    * Wraps the array in a stream and defers to uploadStream.
    */
   public void uploadBytes(byte[] data, String directory, String name) throws IOException {
      this.uploadStream(new ByteArrayInputStream(data), directory, name);
   }

   /**
    * Sends the caller's stream under the remote name. The stream is not closed here, so the caller
    * keeps ownership of it.
    */
   public void uploadStream(InputStream input, String directory, String name) throws IOException {
      Assert.notNull(input);
      Assert.notNull(directory);
      Assert.isValidString(name);
      Assert.isValidState(this.isConnected(), messages[1]);
      InputStreamTransfer transfer = commandFactory.createInputStreamTransfer();
      this.configureRequest(transfer, directory, name, this.uploadBlockSize);
      transfer.setStream(input);
      this.currentConnection = (ConnectionInfo)this.connector.openConnection();
      transfer.transfer(this.currentConnection);
   }

   /**
    * The remote name is the local file's own name.
    */
   public void uploadFile(File file, String directory) throws IOException {
      this.uploadFileAs(file, directory, file.getName());
   }

   /**
    * The local file is opened before a connection is opened, so a missing file fails without using
    * the connector. The file's modification time goes into the task's offset, and the input is
    * closed in finally.
    */
   public void uploadFileAs(File file, String directory, String name) throws IOException {
      Assert.notNull(file);
      Assert.notNull(directory);
      Assert.isValidString(name);
      Assert.isValidState(this.isConnected(), messages[1]);
      FileInputStream input = new FileInputStream(file);
      InputStreamTransfer transfer = commandFactory.createInputStreamTransfer();
      this.configureRequest(transfer, directory, name, this.uploadBlockSize);
      transfer.setOffset(file.lastModified());
      transfer.setStream(input);
      this.currentConnection = (ConnectionInfo)this.connector.openConnection();

      try {
         transfer.transfer(this.currentConnection);
      } finally {
         IOTools.close(input);
      }

   }

   /**
    * Uses one name for both sides: the local file is resolved against localDirectory and sent
    * under the same remote name.
    */
   public void uploadToRemote(String directory, String name) throws IOException {
      this.uploadToDirectory(name, directory, name);
   }

   public void uploadToDirectory(String localName, String directory, String name) throws IOException {
      this.uploadFileAs(new File(this.localDirectory, localName), directory, name);
   }

   /**
    * Uploads each name with uploadToRemote and stops on the first failure. As in the download
    * loops, a set suspended flag limits the loop to the first name.
    */
   public void uploadEnumeration(String directory, Enumeration names) throws IOException {
      boolean suspended = TransferTask.suspended;
      Assert.notNull(directory);
      Assert.notNull(names);
      Assert.isValidState(this.isConnected(), messages[1]);

      while(names.hasMoreElements()) {
         this.uploadToRemote(directory, (String)names.nextElement());
         if (suspended) {
            break;
         }
      }

   }

   /**
    * Same flow as uploadEnumeration, over an Iterator: uploadMatching feeds its collected names
    * through here.
    */
   public void uploadIterator(String directory, Iterator names) throws IOException {
      boolean suspended = TransferTask.suspended;
      Assert.notNull(directory);
      Assert.notNull(names);
      Assert.isValidState(this.isConnected(), messages[1]);

      while(names.hasNext()) {
         this.uploadToRemote(directory, (String)names.next());
         if (suspended) {
            break;
         }
      }

   }

   /**
    * Same flow as uploadEnumeration, over an array of names.
    */
   public void uploadArray(String directory, String[] names) throws IOException {
      boolean suspended = TransferTask.suspended;
      Assert.notNull(directory);
      Assert.notNull(names);
      Assert.isValidState(this.isConnected(), messages[1]);

      for(int index = 0; index < names.length; ++index) {
         this.uploadToRemote(directory, names[index]);
         if (suspended) {
            break;
         }
      }

   }

   /**
    * Scans localDirectory and keeps regular files whose names match the pattern. The whole list is
    * gathered before anything is sent, then handed to uploadIterator. A null listing becomes an
    * IOException with messages[0]. A set suspended flag stops the scan after the first entry.
    */
   public void uploadMatching(String directory, String pattern) throws IOException {
      boolean suspended = TransferTask.suspended;
      Assert.notNull(directory);
      Assert.isValidString(pattern);
      Assert.isValidState(this.isConnected(), messages[1]);
      Regex regex = this.buildRegex(pattern);
      File[] files = this.localDirectory.listFiles();
      if (files == null) {
         throw new IOException(messages[0]);
      } else {
         int index = 0;
         ArrayList names = new ArrayList();

         while(index < files.length) {
            File file = files[index];
            if (file.isFile() && regex.matches(file.getName())) {
               names.add(file.getName());
            }

            ++index;
            if (suspended) {
               break;
            }
         }

         this.uploadIterator(directory, names.iterator());
      }
   }

   /**
    * Sends the directory's entries as one DirectoryTransfer under the given remote name, on a
    * single new connection. The entries come from listFiles, so they include subdirectories as
    * well as files. A null listing throws before any connection is opened.
    */
   public void uploadDirectory(File localDir, String directory, String name) throws IOException {
      Assert.isTrue(localDir != null && localDir.exists() && localDir.isDirectory(), messages[4]);
      Assert.notNull(directory);
      Assert.isValidString(name);
      Assert.isValidState(this.isConnected(), messages[1]);
      DirectoryTransfer transfer = commandFactory.createDirectoryTransfer();
      this.configureRequest(transfer, directory, name, this.uploadBlockSize);
      File[] files = localDir.listFiles();
      if (files == null) {
         throw new IOException(messages[0]);
      } else {
         transfer.setFiles(files);
         this.currentConnection = (ConnectionInfo)this.connector.openConnection();
         transfer.transfer(this.currentConnection);
      }
   }

   /**
    * Uses the local directory's own name as the remote name.
    */
   public void uploadDirectoryTo(File localDir, String directory) throws IOException {
      this.uploadDirectory(localDir, directory, localDir.getName());
   }

   /**
    * Fills in the fields shared by every transfer. The remote directory goes to setHost, the
    * preserveTimestamps flag doubles as the resumable flag, and the broadcaster is attached so
    * task events reach listeners.
    */
   private void configureRequest(TransferTask task, String directory, String name, int blockSize) {
      task.setHost(directory);
      task.setName(name);
      task.setBufferSize(blockSize);
      task.setResumable(this.preserveTimestamps);
      task.setOptions(this.notifier);
   }

   /**
    * A string that StringTools does not accept yields a PositiveRegex instead of a compiled one.
    * Any compile error surfaces as an IllegalArgumentException with the same message.
    */
   private Regex buildRegex(String pattern) {
      try {
         return StringTools.isValidString(pattern) ? REGEX_FACTORY.create(pattern) : new PositiveRegex();
      } catch (Exception exception) {
         throw new IllegalArgumentException(exception.getMessage());
      }
   }

   /**
    * Static package-level accessor that lets ListenerBroadcaster read the current list reference.
    * Each call sees whatever list was last swapped in.
    */
   static List getListeners(FileTransferClient client) {
      return client.listeners;
   }

   // First decoding step; only single-character constants are changed here.
   private static char[] toObfuscatedChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 68);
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
         // The key cycles every five characters. For example, index 7 gives slot 2, so the eighth
         // character is XORed with the case 2 key.
         int slot = index % 5;
         int key;
         switch(slot) {
         case 0:
            key = 22;
            break;
         case 1:
            key = 20;
            break;
         case 2:
            key = 35;
            break;
         case 3:
            key = 51;
            break;
         default:
            key = 68;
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
