package com.elrorio.inet.codec;

import com.elrorio.inet.io.ConnectionOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Client that sends commands over a connection and waits for the responses.
 */
public class FtpClient {

    private String username = "";
    private String lineTerminator = "\n";
    private Connection2 connection;
    private ExpectChain sender;
    private ConnectionOptions options;
    private boolean asciiMode = false;
    private int timeout = 100;
    private int retryCount = 20;
    private String lastResponse = null;
    private boolean cancelled = false;

    private static final String[] commandNames = {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Creates a client for the given connection options
     * 
     * @param serverInfo ConnectionOptions object containing server and authentication information
     */
    public FtpClient(ConnectionOptions serverInfo) throws ClientException {
        this.options = new ConnectionOptions(serverInfo);
        this.connection = new Connection2(serverInfo);
        this.sender = new ExpectChain(this.connection);
    }

    /**
     * Convenience constructor
     * 
     * @param host Name of the server to connect to
     */
    public FtpClient(String host, int port, String initialString, String commandTerminator) throws ClientException {
        this(new ConnectionOptions(host, port, initialString, commandTerminator));
    }

    /**
     * Convenience constructor using port 22
     * 
     * @param host Name of the server to connect to
     */
    public FtpClient(String host, String initialString, String commandTerminator) throws ClientException {
        this(host, 22, initialString, commandTerminator);
    }

    /**
    * Runs the initial step on the connection and waits for it to finish
    * 
    * @param time Time (in milliseconds) to wait; not applied if not positive
    **/
    public synchronized void awaitCompletion(int time) throws ClientException {
        boolean debug = StreamWriter.debug;
        ExpectStep step = new ExpectStep(this.commandNames[1],this.username,null,this.username);
        step.setTerminator(this.lineTerminator);
        step.setStartEnabled(this.asciiMode);
        step.setEndEnabled(this.asciiMode);
        step.setBufferSize(this.retryCount);
        step.setEncoding(this.lastResponse);
        if(time > 0){
            step.setRetryTimeout(time);
            step.setTimeoutMillis(time);
        }
        step.setDebug(this.connection.isLoggingEnabled());
        step.setLogStream(this.connection.getLogStream());
        this.sender.append(step);
        step.setState(2);
        if(time > 0) {
            this.connection.setReadTimeout(time);
        }
        this.connection.connect();
        ExpectStep tail = this.sender.tail;
        if(tail != null){
            while(tail != null && !tail.isComplete() && !this.cancelled){
            try{
                Thread.sleep(500L);
            }catch(Exception e){
                if(debug) break;
            }
            }
            if(this.cancelled){
                if(tail != null){
                    tail.abort();
                }
                this.cancelled = false;
            }
            if(tail != null){
                if(tail.isLocked()){
                    throw new ProtocolError(tail);
                }
            }
        }
        this.sender.clear();
    }

    /**
    * Get the underlying Connection object
    * 
    * @return the current connection
    **/
    public synchronized Connection2 getConnection() {
        return this.connection;
    }

    /**
    * Runs the initial step without a timeout
    **/
    public synchronized void waitForever() throws ClientException {
        this.awaitCompletion(-1);
    }

    /**
    * Whether the connection is open
    * 
    * @return true if connected
    **/
    public synchronized boolean isConnected() {
        return this.connection.isConnected();
    }

    /**
    * Enable/disable compression
    * 
    * @param compress True to turn compression on
    **/
    public synchronized void setCompression(boolean compress) {
        this.connection.setCompressionEnabled(compress);
    }

    /**
    * Sends a command to the server and waits for the response
    * 
    * @param command Command string
    * @param timeout Timeout to wait for the command to complete, in milliseconds
    * 
    * @return Response from server
    **/
    public synchronized String sendCommandWithTimeout(String command, long timeout) throws ClientException {
        boolean debug = StreamWriter.debug;
        ExpectStep step = new ExpectStep(null,command,this.username);
        step.setTerminator(this.lineTerminator);
        step.setEndEnabled(this.asciiMode);
        step.setBufferSize(this.retryCount);
        step.setEncoding(this.lastResponse);
        if(timeout > 0) {
            step.setTimeout(timeout);
        }
        step.setDebug(this.connection.isLoggingEnabled());
        step.setLogStream(this.connection.getLogStream());
        this.sender.append(step);
        while(!step.isComplete() && !this.cancelled){
        try{
            Thread.sleep(this.timeout);
        }catch(InterruptedException e){
            if(debug) break;
        }
        }
        if(this.cancelled){
            step.abort();
            this.cancelled = false;
        }
        if(step.isLocked()) {
            throw new ProtocolError(step);
        }
        String result = step.getResult();
        this.sender.clear();
        return result;
    }

    /**
    * Sends a command to the server and waits for the response
    * 
    * @param command Command string
    * 
    * @return Response from server
    **/
    public synchronized String sendCommand(String command) throws ClientException {
        return this.sendCommandWithTimeout(command,-1L);
    }

    /**
    * Sends a command and an argument to the server
    * 
    * @param command Command string
    * 
    * @param argument Argument string
    * 
    * @return Response from server
    **/
    public synchronized String sendCommandFor(String command, String argument) throws ClientException {
        return this.sendRequestPair(command,argument);
    }

    /**
    * Sends a line to the server
    * 
    * @param line String to be sent
    **/
    public synchronized void writeLine(String line) throws IOException {
        OutputStream connection_o = this.connection.getOutputStream();
        connection_o.write(new StringBuffer().append(line).append(this.lineTerminator).toString().getBytes());
        connection_o.flush();
    }

    /**
    * Send a request to the server
    * 
    * @param request Request string to send
    * @param cmd1 Second string passed to the step
    * @param timeout Timeout in milliseconds
    * 
    * @return Response from server
    **/
    public synchronized String sendRequestWithTimeout(String request, String cmd1, long timeout) throws ClientException {
        return this.sendRequestFull(request,cmd1,false,timeout);
    }

    /**
    * Send a request to the server
    * 
    * @param request Request string to send
    * @param cmd1 Second string passed to the step
    * @param endEnabled Flag passed to the step
    * @param timeout Timeout in milliseconds
    * 
    * @return Response from server
    **/
    public synchronized String sendRequestFull(String request, String cmd1, boolean endEnabled, long timeout) throws ClientException {
        boolean debug = StreamWriter.debug;
        ExpectStep step = new ExpectStep(null,request,cmd1);
        step.setTerminator(this.lineTerminator);
        step.setEndEnabled(endEnabled);
        step.setBufferSize(this.retryCount);
        step.setEncoding(this.lastResponse);
        if(timeout > 0) {
            step.setTimeout(timeout);
        }
        this.sender.append(step);
        while(!step.isComplete() && !this.cancelled){
        try{
            Thread.sleep(this.timeout);
        }catch(InterruptedException e){
            if(debug) break;
        }
        }
        if(this.cancelled){
            step.abort();
            this.cancelled = false;
        }
        if(step.isLocked()) {
            throw new ProtocolError(step);
        }
        String result = step.getResult();
        this.sender.clear();
        return result;
    }

    /**
    * Interrupt command or server response
    **/
    public void abort() {
        this.cancelled = true;
        this.connection.sendLine(this.commandNames[0]);
    }

    /**
    * Send a request to the server without a timeout
    * 
    * @param request Request string to send
    * @param cmd1 Second string passed to the step
    * 
    * @return Response from server
    **/
    public synchronized String sendRequestPair(String request, String cmd1) throws ClientException {
        return this.sendRequestFull(request,cmd1,false,-1L);
    }

    /**
    * Send a request to the server without a timeout
    * 
    * @param request Request string to send
    * @param cmd1 Second string passed to the step
    * @param endEnabled Flag passed to the step
    * 
    * @return Response from server
    **/
    public synchronized String sendRequest(String request, String cmd1, boolean endEnabled) throws ClientException {
        return this.sendRequestFull(request,cmd1,endEnabled,-1L);
    }

    /**
    * Writes the specified string to the channel without appending the line terminator
    * 
    * @param text String to be sent
    **/
    public synchronized void writeRaw(String text) throws IOException {
        OutputStream connection_o = this.connection.getOutputStream();
        connection_o.write(text.getBytes());
        connection_o.flush();
    }

    /**
    * Flush any pending data to the channel
    **/
    public synchronized void flush() {
        this.connection.flush();
    }

    /**
    * Get the username
    * 
    * @return the username
    **/
    public synchronized String getUser() {
        return this.username;
    }

    /**
    * Set the username
    * 
    * @param username the username
    **/
    public synchronized void setUser(String username) {
        this.setUserWithMode(username,false);
    }

    /**
    * Set the username
    * 
    * @param username the username
    * 
    * @param asciiMode flag passed to each step
    **/
    public synchronized void setUserWithMode(String username, boolean asciiMode) {
        this.username = username;
        this.asciiMode = asciiMode;
    }

    /**
    * Is client ready?
    **/
    public synchronized boolean isReady() {
        return this.connection.isLoggingEnabled();
    }

    /**
    * Display diagnostic output
    * 
    * @param verbose Display verbose output
    **/
    public synchronized void setVerbose(boolean verbose) {
        this.connection.setLoggingEnabled(verbose);
    }

    /**
    * Set the log output stream
    * 
    * @param out PrintStream to log output to
    **/
    public synchronized void setLogStream(PrintStream out) {
        this.connection.setLogStream(out);
    }

    /**
    * Get the log output stream
    * 
    * @return PrintStream object, if there is one
    **/
    public synchronized PrintStream getLogStream() {
        return this.connection.getLogStream();
    }

    /**
    * Get the line terminator
    * 
    * @return String containing line termination characters
    **/
    public synchronized String getLineTerminator() {
        return this.lineTerminator;
    }

    /**
    * Set the line terminator. This is a string containing the characters used
    * to delimit commands. Default is '\n' (line feed)
    * 
    * @param lineTerminator String to use as command delimiter
    **/
    public synchronized void setLineTerminator(String lineTerminator) {
        this.lineTerminator = lineTerminator;
    }

    /**
    * Send a line through the underlying connection
    * 
    * @param line String to send
    **/
    public synchronized void sendLine(String line) {
        this.connection.sendLine(line);
    }

    /**
    * Pause the thread
    * 
    * @param time Time (ms) to wait
    **/
    public synchronized void pause(long time) {
        try{
            Thread.sleep(time);
        }catch(Exception e){
            // do nothing
        }
    }

    /**
    * 
    * Add listener to the underlying connection
    * 
    * @param cl listener to add
    **/
    public void addListener(Listener cl) {
        synchronized(this.connection){
            this.connection.addListener(cl);
        }
    }

    /**
    * 
    * Remove listener from the underlying connection
    * 
    * @param cl listener to remove
    **/
    public void removeListener(Listener cl) {
        synchronized(this.connection){
            this.connection.removeListener(cl);
        }
    }

    /**
    * 
    * Set the interval between checks for a response
    * 
    * @param timeout Milliseconds to wait between checks
    **/
    public synchronized void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
    * 
    * Get the interval between checks for a response
    * 
    * @return Milliseconds to wait between checks
    **/
    public synchronized int getTimeout() {
        return this.timeout;
    }

    /**
    * 
    * Set the number of retries
    * 
    * @param retryCount Retry count passed to each step
    **/
    public synchronized void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
    * 
    * Get the number of retries
    * 
    * @return Retry count passed to each step
    **/
    public synchronized int getRetryCount() {
        return this.retryCount;
    }

    /**
    * 
    * Set the value passed to each step
    * 
    * @param lastResponse String passed to each step
    **/
    public synchronized void setLastResponse(String lastResponse) {
        this.lastResponse = lastResponse;
    }

    /**
    * 
    * Get the value passed to each step
    * 
    * @return String passed to each step
    **/
    public synchronized String getLastResponse() {
        return this.lastResponse;
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 53;
        }
        return c;
    }

    private static String decodeString(char[] a) {
        for (int count=0,i=a.length; count<i; count++) {
            switch (count%5) {
                case 0 :
                    a[count] ^= 8;
                    break;

                case 1 :
                    a[count] ^= 17;
                    break;

                case 2 :
                    a[count] ^= 94;
                    break;

                case 3 :
                    a[count] ^= 45;
                    break;

                default :
                    a[count] ^= 53;
                    break;
            }
        }
        return new String(a).intern();
    }

}
