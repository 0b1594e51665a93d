/*
 * Runs one expect/send exchange over the chain's connection, moving through IDLE, WAITING, SENDING
 * and COMPLETE. While WAITING, incoming data is buffered until it ends with the start text. The
 * step then writes its send text plus a terminator and arms the next step. While SENDING, output
 * is collected until the end text appears; the step then completes, unregisters itself and keeps
 * the output as its result. Matching is a literal suffix test, or a Perl5 regex over the last
 * bufferSize characters when enabled. Entering SENDING starts a TimeoutWatcher and fires start;
 * completing fires match unless the step is locked.
 */
package com.elrorio.inet.codec;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class ExpectStep
        extends ExpectBase
        implements Serializable
{
    public static final int IDLE = 0;
    public static final int WAITING = 1;
    public static final int SENDING = 2;
    public static final int COMPLETE = 3;
    private ExpectChain chain = null;
    ExpectStep next = null;
    ExpectStep previous = null;
    private String startText;
    private String sendText;
    private String endText;
    /**
     * inBuffer gathers data while WAITING; outBuffer gathers the response while SENDING and
     * becomes the result.
     */
    private StringBuffer inBuffer = new StringBuffer();
    private StringBuffer outBuffer = new StringBuffer();
    private String result = null;
    private int state = 0;
    private String label;
    private String terminator = "\n";
    /**
     * Both timeouts default to 120000 ms, which is two minutes.
     */
    private long timeout = 120000L;
    private long retryTimeout = 120000L;
    private boolean startEnabled = false;
    private boolean endEnabled = false;
    private Pattern startPattern = null;
    private Pattern endPattern = null;
    private Perl5Compiler compiler = null;
    private Perl5Matcher matcher = null;
    private boolean locked = false;
    private boolean debug = false;
    private PrintStream logStream = System.out;
    /**
     * Used only for regex matching: a pattern is tested against the last bufferSize characters, so
     * with 20 a match longer than 20 characters is never found.
     */
    private int bufferSize = 20;
    private String encoding = null;
    private TimeoutWatcher watchdog;
    private static final String[] STRINGS = {decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars(""))};

    public ExpectStep(String label, String startText, String sendText, String endText)
    {
        this(startText, sendText, endText);
        this.label = label;
    }

    /**
     * Only endText is required. A null startText makes the chain send as soon as the step is
     * armed, and a null sendText makes sendText complete the step without writing.
     */
    public ExpectStep(String startText, String sendText, String endText)
    {
        if (endText == null) {
            throw new IllegalArgumentException(STRINGS[16]);
        }
        this.startText = startText;
        this.sendText = sendText;
        this.endText = endText;
    }

    public ExpectStep getNext()
    {
        return this.next;
    }

    public ExpectStep getPrevious()
    {
        return this.previous;
    }

    protected void setChain(ExpectChain chain)
    {
        this.chain = chain;
    }

    public ExpectChain getChain()
    {
        return this.chain;
    }

    private void log(String message)
    {
        if (this.debug) {
            this.logStream.println(message);
        }
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public void setLogStream(PrintStream logStream)
    {
        this.logStream = logStream;
    }

    public PrintStream getLogStream()
    {
        return this.logStream;
    }

    public boolean isDebug()
    {
        return this.debug;
    }

    public void dataReceived(InputChunk inChunk)
    {
        synchronized (this)
        {
            // A WAITING step with a null startText ignores incoming data, since it has already
            // been sent by the chain.
            if ((isWaiting()) && (this.startText != null))
            {
                this.inBuffer.append(inChunk.getData());
                if (this.startEnabled)
                {
                    if (this.matcher.contains(tail(this.inBuffer, this.bufferSize), this.startPattern))
                    {
                        log(STRINGS[6] + this.startText + STRINGS[5] + getLabel() + "" + STRINGS[3] + this.inBuffer.toString() + "");
                        // Sends only once the predecessor is complete. Otherwise the buffer is
                        // kept, and later chunks are tested again against its tail.
                        if (this.previous != null)
                        {
                            if (this.previous.isComplete())
                            {
                                sendText();
                                clearBuffer(this.inBuffer);
                            }
                        }
                        else
                        {
                            sendText();
                            clearBuffer(this.inBuffer);
                        }
                    }
                }
                else if (tail(this.inBuffer, this.startText.length()).endsWith(this.startText))
                {
                    log(STRINGS[2] + this.startText + STRINGS[5] + getLabel() + "" + STRINGS[3] + this.inBuffer.toString() + "");
                    if (this.previous != null)
                    {
                        if (this.previous.isComplete())
                        {
                            sendText();
                            clearBuffer(this.inBuffer);
                        }
                    }
                    else
                    {
                        sendText();
                        clearBuffer(this.inBuffer);
                    }
                }
            }
            else if (isSending())
            {
                this.outBuffer.append(inChunk.getData());
                if (this.endEnabled)
                {
                    if (this.matcher.contains(tail(this.outBuffer, this.bufferSize), this.endPattern))
                    {
                        log(STRINGS[4] + this.endText + STRINGS[5] + getLabel() + "" + STRINGS[3] + this.outBuffer.toString() + "");
                        // setState fires the match event before result is set. A listener calling
                        // getResult at that point still gets the same text, because outBuffer is
                        // not cleared until after result is assigned.
                        setState(COMPLETE);
                        // Unregistering stops further data from reaching this completed step.
                        this.chain.connection.removeListener(this);
                        this.result = this.outBuffer.toString();
                        clearBuffer(this.outBuffer);
                    }
                }
                else if (tail(this.outBuffer, this.endText.length()).endsWith(this.endText))
                {
                    log(STRINGS[1] + this.endText + STRINGS[5] + getLabel() + "" + STRINGS[3] + this.outBuffer.toString() + "");
                    setState(COMPLETE);
                    this.chain.connection.removeListener(this);
                    this.result = this.outBuffer.toString();
                    clearBuffer(this.outBuffer);
                }
            }
        }
    }

    /**
     * Returns the last i characters, or the whole buffer if it is shorter. For example, "abcdef"
     * with i=3 gives "def".
     */
    private String tail(StringBuffer buf, int i)
    {
        int len = buf.length();
        if (i > len) {
            return buf.toString();
        }
        return buf.substring(len - i);
    }

    private void clearBuffer(StringBuffer buf)
    {
        // setLength empties the caller's buffer; the null assignment only affects the local
        // parameter.
        buf.setLength(0);buf = null;
    }

    /**
     * The next step is registered before the write so that a reply to this send already reaches
     * it. A write failure is passed to the chain's error listeners, not thrown, and this step
     * stays in SENDING.
     */
    protected void sendText()
    {
        log(STRINGS[9] + this.sendText + STRINGS[5] + getLabel() + "");
        synchronized (this)
        {
            if (this.next != null)
            {
                this.next.setState(WAITING);
                this.chain.connection.addListener(this.next);
            }
            if (this.sendText != null)
            {
                setState(SENDING);
                OutputStream out = this.chain.connection.getOutputStream();
                try
                {
                    if (this.encoding == null) {
                        out.write((this.sendText + this.terminator).getBytes());
                    } else {
                        out.write((this.sendText + this.terminator).getBytes(this.encoding));
                    }
                    out.flush();
                }
                catch (Exception e)
                {
                    this.chain.fireError(this, e);
                }
            }
            else
            {
                setState(COMPLETE);
            }
        }
    }

    /**
     * Completes this step, which fires match unless it is locked, then aborts every following step
     * in turn and interrupts any running watcher.
     */
    public void abort()
    {
        log(STRINGS[7] + getSendText() + STRINGS[8]);
        setState(COMPLETE);
        if (this.next != null) {
            this.next.abort();
        }
        if (this.watchdog != null) {
            this.watchdog.interrupt();
        }
    }

    public String getSendText()
    {
        return this.sendText;
    }

    public String getExpectText()
    {
        return this.startText;
    }

    public String getEndText()
    {
        return this.endText;
    }

    public int getState()
    {
        return this.state;
    }

    /**
     * Returns the saved result after completion; before that it returns the output collected so
     * far.
     */
    public String getResult()
    {
        log(STRINGS[15] + getLabel() + "");
        synchronized (this)
        {
            if (this.result != null) {
                return this.result;
            }
            return this.outBuffer.toString();
        }
    }

    /**
     * Entering SENDING creates and starts a new TimeoutWatcher each time. COMPLETE fires the
     * chain's match event unless the step is locked; IDLE and WAITING fire nothing.
     */
    protected void setState(int state)
    {
        this.state = state;
        log(STRINGS[18] + getLabel() + "" + STRINGS[19] + getSendText() + STRINGS[17] + describeState(state) + "");
        if (state == SENDING)
        {
            this.watchdog = new TimeoutWatcher(this, this);
            this.watchdog.start();
            this.chain.fireStart(this);
        }
        else if (state == COMPLETE && !this.locked)
        {
            this.chain.fireMatch(this);
        }
    }

    /**
     * Any value other than the four states gets the same default text that getLabel uses for a
     * missing label.
     */
    public String describeState(int state)
    {
        String description = STRINGS[10];
        switch (state)
        {
            case IDLE: 
                description = STRINGS[13];
                break;
            case WAITING: 
                description = STRINGS[14];
                break;
            case SENDING: 
                description = STRINGS[11];
                break;
            case COMPLETE: 
                description = STRINGS[12];
        }
        return description;
    }

    public boolean isIdle()
    {
        return this.state == IDLE;
    }

    public boolean isWaiting()
    {
        return this.state == WAITING;
    }

    public boolean isSending()
    {
        return this.state == SENDING;
    }

    public boolean isComplete()
    {
        return this.state == COMPLETE;
    }

    public String getLabel()
    {
        if (this.label == null) {
            return STRINGS[10];
        }
        return this.label;
    }

    public String getTerminator()
    {
        return this.terminator;
    }

    public void setTerminator(String terminator)
    {
        this.terminator = terminator;
    }

    /**
     * getTimeout and setTimeout are aliases of the millisecond accessors.
     */
    public long getTimeout()
    {
        return getTimeoutMillis();
    }

    public long getTimeoutMillis()
    {
        return this.timeout;
    }

    public long getRetryTimeout()
    {
        return this.retryTimeout;
    }

    public void setTimeout(long timeout)
    {
        setTimeoutMillis(timeout);
    }

    public void setTimeoutMillis(long timeout)
    {
        this.timeout = timeout;
    }

    public void setRetryTimeout(long timeout)
    {
        this.retryTimeout = timeout;
    }

    public boolean isEndEnabled()
    {
        return this.endEnabled;
    }

    public boolean isStartEnabled()
    {
        return this.startEnabled;
    }

    /**
     * The compiler and matcher are created on first use and shared by the start and end patterns.
     * A compile error throws ClientException and leaves endEnabled unchanged; disabling drops the
     * compiled pattern.
     */
    public void setEndEnabled(boolean endEnabled)
            throws ClientException
    {
        if (endEnabled)
        {
            if (this.compiler == null)
            {
                this.compiler = new Perl5Compiler();
                this.matcher = new Perl5Matcher();
            }
            try
            {
                this.endPattern = this.compiler.compile(this.endText);
            }
            catch (Exception e)
            {
                throw new ClientException(STRINGS[20] + e.getMessage());
            }
        }
        else
        {
            this.endPattern = null;
        }
        this.endEnabled = endEnabled;
    }

    /**
     * Same as setEndEnabled, but for startText; a compile error leaves startEnabled unchanged.
     */
    public void setStartEnabled(boolean startEnabled)
            throws ClientException
    {
        if (startEnabled)
        {
            if (this.compiler == null)
            {
                this.compiler = new Perl5Compiler();
                this.matcher = new Perl5Matcher();
            }
            try
            {
                this.startPattern = this.compiler.compile(this.startText);
            }
            catch (Exception e)
            {
                throw new ClientException(STRINGS[0] + e.getMessage());
            }
        }
        else
        {
            this.startPattern = null;
        }
        this.startEnabled = startEnabled;
    }

    public void setBufferSize(int size)
    {
        this.bufferSize = size;
    }

    public int getBufferSize()
    {
        return this.bufferSize;
    }

    public boolean isLocked()
    {
        return this.locked;
    }

    public void setEncoding(String encoding)
    {
        this.encoding = encoding;
    }

    public String getEncoding()
    {
        return this.encoding;
    }

    /**
     * A locked step completes without firing the chain's match event. The method returns the value
     * it was given.
     */
    static boolean setLocked(ExpectStep step, boolean locked)
    {
        step.locked = locked;
        return locked;
    }

    static ExpectChain chainOf(ExpectStep step)
    {
        return step.chain;
    }

    // First stage of the string decoding: converts to chars, adjusting very short input.
    private static char[] xorChars(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // Second stage of the string decoding: XORs each char with a five-value key cycle.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
