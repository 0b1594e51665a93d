package com.elrorio;

import com.elrorio.util.event.Event;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

public class FileTransferClient {
   
    public final static int MODE_HIGH          = 2;
    public final static int MODE_MEDIUM        = 1;
    public final static int MODE_LOW           = 0;
   
    public final static int TRANSFER_DEFAULT   = 0;
    public final static int TRANSFER_ASCII     = 1;
    public final static int TRANSFER_BINARY    = 2;
   
    private String clientName = null;
    private String version = null;
    private String label = null;
   
    boolean debug = false;
    PrintStream logStream = System.out;
    private boolean verbose = true;
    private boolean quiet = false;
    private int retryCount = 3;
    private int mode = MODE_HIGH;
    private int threadCount = 1;
    private int transferMode = TRANSFER_DEFAULT;
   
    private EventListenerList listeners = new EventListenerList();
    private boolean enabled = true;
   
    private TransferTask worker = null;
    private ErrorCapturingThreadGroup threadGroup = null;
   
    private void transfer2(ConnectionProfile connectionProfile, File fileEntry, int type)
    throws TransferException {
        threadGroup = new ErrorCapturingThreadGroup();
        worker = new TransferTask(threadGroup, this, connectionProfile, fileEntry, type);
        threadGroup.setWorker(worker);
        worker.start();
        threadGroup.waitForWorker();
    }// end transfer2()
   
    /**
     * Will cause a file download to occur.
     *
     * @param file local file
     * @param connectionProfile connection info
     * @exception TransferException
     */
    public void download(File file, ConnectionProfile connectionProfile)
    throws TransferException {
        transfer2(connectionProfile, file, 0);
    }// end download()
   
    /**
     * Will cause a file upload to occur.
     *
     * @param connectionProfile connection info
     * @param file local file
     * @exception TransferException
     */
    public void upload(ConnectionProfile connectionProfile, File file)
    throws TransferException {
        transfer2(connectionProfile, file, 1);
    }// end upload()
   
    static Class listenerClass;    
 
    /**
     * Notify the command issued to all listeners.
     *
     * @param credentials command info
     */
    public synchronized void notifyCommand(Credentials credentials) {
        boolean isPlayerChanged = FileTransferClient.flag;
        log(strings[5]);
       
        EventListener listener[] = listeners.getListeners(listenerClass == null ? (listenerClass = FileTransferClient.loadClass(strings[2])) : listenerClass);
        int i = 0;
        while (i < listener.length) {
            ((TransferListener)listener[i]).onStatus(credentials);
            i += 1;
            if (isPlayerChanged) {
                break;
            }
        }
    }// end notifyCommand()
   
    /**
     * Notify that a transfer has taken place to all listeners.
     *
     * @param fileEntry file handled
     */
    public synchronized void notifyTransfer(TransferEntry fileEntry) {
        boolean isPlayerChanged = FileTransferClient.flag;
        fastSuffixApplier: {
            if (fileEntry.getKind() == 1) {
                log(strings[7] + fileEntry.getName() + strings[8] + fileEntry.getPath());
                if (!isPlayerChanged) {
                    break fastSuffixApplier;
                }
            }
           
            log(strings[6] + fileEntry.getName() + strings[8] + fileEntry.getPath());
        }
       
        EventListener listener[] = listeners.getListeners(listenerClass == null ? (listenerClass = FileTransferClient.loadClass(strings[2])) : listenerClass);
        int i = 0;
        while (i < listener.length) {
            ((TransferListener)listener[i]).transfer(fileEntry);
            i += 1;
            if (isPlayerChanged) {
                break;
            }
        }
    }// end notifyTransfer()
   
    /**
     * Logs a server response.
     *
     * @param entryInfo response info
     */
    public synchronized void notifyResponse(EntryInfo entryInfo) {
        if (entryInfo.getType() == 0) {
            log(strings[18] + entryInfo.getOffset() + strings[17] + entryInfo.getLength() + strings[16] + entryInfo.getLocation() + strings[15] + entryInfo.getName());
            if (!flag) {
                return;
            }
        }// end if
        log(strings[14] + entryInfo.getOffset() + strings[17] + entryInfo.getLength() + strings[16] + entryInfo.getName() + strings[19] + entryInfo.getLocation());
       
    }// end notifyResponse()
   
    /**
     * Notify a message to all listeners.
     *
     * @param message message
     */
    public synchronized void notifyMessage(EncodedString message) {
        boolean isPlayerChanged = FileTransferClient.flag;
        log(strings[13] + message.getValue());
       
        EventListener listener[] = listeners.getListeners(listenerClass == null ? (listenerClass = FileTransferClient.loadClass(strings[2])) : listenerClass);
        int i = 0;
        while (i < listener.length) {
            ((TransferListener)listener[i]).onMessage(message);
            i += 1;
            if (isPlayerChanged) {
                break;
            }
        }
    }// end notifyMessage()
   
    /**
     * Notify the elapsed time to all listeners.
     *
     * @param fileEntry entry holding the elapsed time in milliseconds
     */
    public synchronized void notifyElapsed(FileEntry fileEntry) {
        boolean isPlayerChanged = FileTransferClient.flag;
        long value = 1000;
        long minuteToMsFactor = value * 60;
        long hourToMsFactor = minuteToMsFactor * 60;
       
        long hours = 0;
        long minutes = 0;
        long seconds = 0;
        hours = fileEntry.getSize() / hourToMsFactor;
        minutes = (fileEntry.getSize() / minuteToMsFactor - 60 * hours);
        seconds = (fileEntry.getSize() / value - 60 * minutes - 60 * 60 *
                    hours);
       
        log(strings[9] + hours + strings[10] + minutes + strings[12] + seconds + strings[11]);
       
        EventListener listener[] = listeners.getListeners(listenerClass == null ? (listenerClass = FileTransferClient.loadClass(strings[2])) : listenerClass);
        int i = 0;
        while (i < listener.length) {
            ((TransferListener)listener[i]).onFileInfo(fileEntry);
            i += 1;
            if (isPlayerChanged) {
                {
                Event.eventToggle = !Event.eventToggle;
               
            }
                break;
            }
        }
    }// end notifyElapsed()
   
    /**
     * Notify the last error to all listeners.
     *
     * @param valueHolder error info
     */
    public void notifyAbort(ValueHolder valueHolder) {
        boolean isPlayerChanged = FileTransferClient.flag;
        EventListener listener[] = listeners.getListeners(listenerClass == null ? (listenerClass = FileTransferClient.loadClass(strings[2])) : listenerClass);
        int i = 0;
        while (i < listener.length) {
            ((TransferListener)listener[i]).onError(valueHolder);
            i += 1;
            if (isPlayerChanged) {
                break;
            }
        }
    }// end notifyAbort()
   
    /**
     * Will log a message with a timestamp, if debugging is on and a log stream is set.
     *
     * @param message message
     */
    public synchronized void log(String message) {
        if (getDebug() && (logStream != null)) {
            logStream.print(SimpleDateFormat.getDateTimeInstance().format(new
                        Date(System.currentTimeMillis())));
            logStream.print(" ");
            logStream.println(message);
        }
    }// end log()
   
    /**
     * Will set whether the client is enabled.
     *
     * @param enabled enabled whether the client is enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }// end setEnabled()
   
    /**
     * Will return whether the client is enabled.
     *
     * @return enabled whether the client is enabled.
     */
    public boolean getEnabled() {
        return enabled;
    }// end getEnabled()
   
    /**
     * Will set the name of the client.
     *
     * @param name client name.
     */
    public void setClientName(String name) {
        clientName = name;
    }// end setClientName()
   
    /**
     * Will return the name of the client.
     *
     * @return name client name.
     */
    public String getClientName() {
        return clientName;
    }// end getClientName()
   
    /**
     * Will set the version of the client.
     *
     * @param version client version.
     */
    public void setVersion(String version) {
        this.version = version;
    }// end setVersion()
   
    /**
     * Will return the version of the client.
     *
     * @return client version.
     */
    public String getVersion() {
        return version;
    }// end getVersion()
   
    /**
     * Will set whether the client is debugging.
     *
     * @param debug whether the client is debugging.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }// end setDebug()
   
    /**
     * Will return whether the client is debugging.
     *
     * @return debug whether the client is debugging.
     */
    public boolean getDebug() {
        return debug;
    }// end getDebug()
   
    /**
     * Will set the debug log stream.
     *
     * @param stream stream for debugging. A stream of null disables logging.
     */
    public void setLogStream(final PrintStream stream) {
        logStream = stream;
    }// end setLogStream()
   
    /**
     * Will return the debug stream.
     *
     * @return logStream stream for logging.
     */
    public PrintStream getLogStream() {
        return logStream;
    }// end getLogStream()
   
    /**
     * Will set whether verbose output is enabled.
     *
     * @param verbose whether to use a verbose log output.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }// end setVerbose()
   
    /**
     * Will return whether verbose output is enabled.
     *
     * @return verbose whether to use a verbose log output.
     */
    public boolean getVerbose() {
        return verbose;
    }// end getVerbose()
   
    /**
     * Will set whether the client is quiet.
     *
     * @param quiet whether the client is quiet
     */
    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }// end setQuiet()
   
    /**
     * Will return whether the client is quiet.
     *
     * @return quiet whether the client is quiet
     */
    public boolean getQuiet() {
        return quiet;
    }// end getQuiet()
   
    /**
     * Will set the number of times the transfer should be retried.
     *
     * @param retryCount times to retry transfer.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }// end setRetryCount()
   
    /**
     * Will return the number of times the transfer should be retried.
     *
     * @return retry number of times to retry transfer.
     */
    public int getRetryCount() {
        return retryCount;
    }// end getRetryCount()
   
    /**
     * Will set the label.
     *
     * @param label label.
     */
    public void setLabel(String label) {
        this.label = label;
    }// end setLabel()
   
    /**
     * Will return the label.
     *
     * @return label label.
     */
    public String getLabel() {
        return label;
    }// end getLabel()
   
    /**
     * Will set the mode the client should use.
     *
     * @param mode mode to use
     */
    public void setMode(int mode) {
        if ((mode == MODE_HIGH) || (mode == MODE_MEDIUM) ||
                (mode == MODE_LOW)) {
            this.mode = mode;
        } else {
            throw new CodedException(this, strings[3] + mode + strings[0]);
        }
    }// end setMode()
   
    /**
     * Will return the mode the client should use.
     *
     * @return mode mode to use
     */
    public int getMode() {
        return mode;
    }// end getMode()
   
    /**
     * Will set the thread count, from 1 to 10.
     *
     * @param threadCount thread count.
     *
     * @exception CodedException thrown if count is invalid
     */
    public void setThreadCount(int threadCount) {
        if ((threadCount > 0) && (threadCount < 11)) {
            this.threadCount = threadCount;
            if (!flag) {
                return;
            }
        }
        throw new CodedException(this,
            strings[1] + threadCount + strings[0]);
    }// end setThreadCount()
   
    /**
     * Will return the thread count.
     *
     * @return threadCount thread count.
     */
    public int getThreadCount() {
        return threadCount;
    }// end getThreadCount()
   
    /**
     * Will set the transfer mode type, one of TRANSFER_DEFAULT, TRANSFER_ASCII or TRANSFER_BINARY.
     *
     * @param transferMode transfer mode type.
     */
    public void setTransferMode(int transferMode) {
        if ((transferMode == TRANSFER_ASCII) ||
                (transferMode == TRANSFER_DEFAULT) ||
                (transferMode == TRANSFER_BINARY)) {
            this.transferMode = transferMode;
        } else {
            throw new CodedException(this,
                strings[4] + transferMode + strings[0]);
        }
    }// end setTransferMode()
   
    /**
     * Will return the transfer mode type.
     *
     * @return transfer mode type.
     */
    public int getTransferMode() {
        return transferMode;
    }// end getTransferMode()
   
    /**
     * Will cancel the transfer by interrupting the transfer threads.
     */
    public void cancel() {
        if (threadGroup != null) {
            threadGroup.interrupt();
        }
    }// end cancel()
   
    /**
     * Will add the given TransferListener to the list of listeners for transfer events.
     *
     * @param listener listener
     */
    public void addListener(TransferListener listener) {
        listeners.add(listenerClass == null ? (listenerClass = FileTransferClient.loadClass(strings[2])) : listenerClass, listener);
    }// end addListener()
   
    /**
     * Will remove the given TransferListener from the list of listeners for transfer events.
     *
     * @param listener listener
     */
    public void removeListener(TransferListener listener) {
        listeners.remove(listenerClass == null ? (listenerClass = FileTransferClient.loadClass(strings[2])) : listenerClass, listener);
    }// end removeListener()
	
    static Class loadClass(String strings) {
        try {
            return Class.forName(strings);
        } catch (ClassNotFoundException w) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(w);
        }
    }// end loadClass()
   
   private static final String strings[] = {
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars("")),
	   decryptString(decodeChars(""))
   };
   
   private static char[] decodeChars(String string)
   {
         char chars[] = string.toCharArray();
         if (chars.length == 1) {chars[0] ^= 14; }
         return chars;
    }
   
    private static String decryptString(char chars[])
    {
        int count = chars.length;
        
        // decrypt the char[]
        for (int i = 0; i < count; i++)
        {
            switch ((i % 5))
            {
                case 0:
                    chars[i] ^= ((char)(50));
                    break;
                case 1:
                    chars[i] ^= ((char)(97));
                    break;
                case 2:
                    chars[i] ^= ((char)(80));
                    break;
                case 3:
                    chars[i] ^= ((char)(105));
                    break;
                default:
                    chars[i] ^= ((char)(14));
                    break;
            }
            
        }
        
        // return the String
        return new String(chars).intern();
    }
   
	public static boolean flag;
}
