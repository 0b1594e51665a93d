package com.elrorio.inet;

import com.elrorio.inet.io.MessageQueue;
import com.elrorio.util.Assert;
import com.elrorio.util.Timeout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractSession {
    
    protected static final int defaultLimit = 500;
    
    protected ChannelOpenInfo config;
    protected SshConnectionHandler transport;
    protected ReceiveWindow sender;
    protected InputBuffer inputBuffer;
    protected WindowedOutputStream outputBuffer;
    protected RawInput reader;
    protected ChannelOutputStream writer;
    protected MessageQueue replyQueue;
    protected RecordWriter dispatcher;
    protected volatile boolean closed;
    protected int sizeLimit;
    
    private static final String[] messages = {
        decodeString(decodeChars("")), 
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
                             
    protected AbstractSession(ChannelOpenInfo config, SshConnectionHandler transport) {
        Assert.notNull(config);
        Assert.notNull(transport);
        
        this.config = config;
        this.transport = transport;
        
        replyQueue = new MessageQueue();
        dispatcher = new RecordWriter(this);
        sender = new ReceiveWindow(this,this.config.getReceiveLimit());
        inputBuffer = new InputBuffer();
        outputBuffer = new WindowedOutputStream(this,
                                                this.config.getInitialWindow(),
                                                this.config.getMaxChunkSize());
        reader = new RawInput(this);
        writer = new ChannelOutputStream(this);
        
        this.transport.registerChannel(this);
    }
    
    public SshConnectionHandler getTransport() {
        return transport;
    }
    
    public ChannelOpenInfo getConfig() {
        return config;
    }
    
    public String getName() {
        return config.getName();
    }
    
    public long getChannelId() {
        return config.getChannelId();
    }
    
    public long getWindowSize() {
        return config.getWindowSize();
    }
    
    public synchronized void sendAndWait(ChannelRequest request) throws IOException, ChannelException {
        writeMessage(request);
        
        if(!request.wantReply()) {
            return;
        }
        
        AbstractMessage reply = (AbstractMessage)replyQueue.take();
        
        if(reply instanceof ChannelFailure) {
            throw new ChannelException(messages[0]);
        }
        
        if(!(reply instanceof RecipientChannelMessage3)) {
            throw new ChannelException(messages[1]+reply);
        }
    }
    
    public InputStream getInputStream() {
        return inputBuffer;
    }
    
    public OutputStream getOutputStream() {
        return outputBuffer;
    }
    
    protected InputStream getRawInput() {
        return reader;
    }
    
    protected OutputStream getRawOutput() {
        return writer;
    }
    
    public void shutdown() {
        if(isClosed()) {
            return;
        }
        
        closed = true;
        inputBuffer.close();
        outputBuffer.close();
        reader.close();
        writer.close();
        
        try {
            writeMessage(new RecipientChannelMessage2(getWindowSize()));
            Timeout timeout = new Timeout(5000L);

            // wait for the peer's close reply, the transport closing or the timeout
            while ( true ) {
                if ( transport.isClosed() )
                    break;

                if ( timeout.isExceeded() )
                    break;

                if (!replyQueue.isEmpty()) {
                    AbstractMessage message = (AbstractMessage) replyQueue.take();
                    if (message instanceof RecipientChannelMessage2)
                        break;
                }
            }
        }
        catch(Exception ex) {
            //eat any exception during shutdown
        }
        
        replyQueue.clear();
        transport.unregisterChannel(this);
    }
    
    public boolean isClosed() {
        return closed;
    }
    
    public void enqueue(AbstractMessage packet) {
        Assert.notNull(packet);
        
        dispatcher.visit(packet);
    }
    
    public int getSizeLimit() {
        return sizeLimit;
    }

    public void setSizeLimit(int sizeLimit) {
        Assert.greaterOrEqual(sizeLimit,0L,messages[2]);
        
        this.sizeLimit = sizeLimit;
    }
    
    public int hashCode() {
        return (int)(getChannelId() ^ (getChannelId() >>> 32));
    }
    
    protected void writeMessage(AbstractMessage message) throws IOException {
        transport.send(message);
    }
    
    protected void writeQuietly(AbstractMessage message) {
        try {
            writeMessage(message);
        }
        catch(Exception ex) {
            //eat exception
        }
    }
    
    protected void addReply(AbstractMessage message) {
        replyQueue.add(message);
    }


    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'C';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;

        for(int length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '\u0001';
                case 1 -> 'e';
                case 2 -> '8';
                case 3 -> '\u001e';
                default -> 'C';
            };
        }

        return new String(chars).intern();
    }

}
