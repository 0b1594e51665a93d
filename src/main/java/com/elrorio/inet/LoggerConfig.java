package com.elrorio.inet;

import com.elrorio.inet.io.LogWriter;
import com.elrorio.inet.io.ProxyConfig;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LoggerConfig {

    private Logger.Level level = Logger.Level.OFF;
    private PrintStream stream = System.out;
    private boolean timestamps = false;
    private boolean verbose = false;
    private String prefix = "";
    private String header = strings[0];
    private String footer = strings[1];
    private String suffix = "";
    private final Map entries = Collections.synchronizedMap(new HashMap());
    private AlgorithmRegistry formatter = new AlgorithmRegistry();
    private LogWriter writer = new AcceptAllAddresses();
    private ProxyConfig proxyConfig = null;
    private static final String[] strings;

    /**
     * Get the logger level.
     *
     * @return the logger level
     */
    public Logger.Level getLevel() {
        return level;
    }

    /**
     * Get the output stream on which to log information.
     *
     * @return the logger output stream
     */
    public PrintStream getStream() {
        return stream;
    }

    /**
     * Set the logger level.
     *
     * @param level the new logger level
     */
    public void setLevel(Logger.Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    /**
     * Set the output stream on which to log information.
     *
     * @param stream the new logger output stream
     */
    public void setStream(PrintStream stream) {
        Assert.notNull(stream);
        this.stream = stream;
    }

    /**
     * Create a logger using this configuration.
     *
     * @return the new logger
     */
    public ProtocolLogger createLogger() {
        return new ProtocolLogger(level, stream);
    }

    /**
     * Are timestamps to be printed with log text?
     *
     * @return the timestamps flag
     */
    public boolean isTimestamps() {
        return timestamps;
    }

    /**
     * Set the timestamps flag.
     *
     * @param timestamps the new timestamps flag
     */
    public void setTimestamps(boolean timestamps) {
        this.timestamps = timestamps;
    }

    /**
     * Is verbose logging enabled?
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Set the verbose logging flag.
     *
     * @param verbose the verbose logging flag
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Get the logger prefix.
     *
     * @return the current prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Set the logger prefix.
     *
     * @param prefix the new prefix
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Get the logger header.
     *
     * @return the current header
     */
    public String getHeader() {
        return header;
    }

    /**
     * Set the logger header.
     *
     * @param header the new header
     */
    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Get the logger footer.
     *
     * @return the current footer
     */
    public String getFooter() {
        return footer;
    }

    /**
     * Set the logger footer.
     *
     * @param footer the new footer
     */
    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Get the logger suffix.
     *
     * @return the current suffix
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * Set the logger suffix.
     *
     * @param suffix the new suffix
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Return a snapshot of the prefix, header, footer and suffix.
     *
     * @return the new <code>HeaderBlock</code>
     */
    public HeaderBlock snapshot() {
        return new HeaderBlock(prefix, header, footer, suffix);
    }

    /**
     * Get a copy of the entries.
     *
     * @return the new <code>Map</code> containing the entries
     */
    public Map getEntries() {
        return new HashMap(entries);
    }

    /**
     * Get the logger formatter.
     *
     * @return the current formatter
     */
    public AlgorithmRegistry getFormatter() {
        return formatter;
    }

    /**
     * Set the logger formatter.
     *
     * @param formatter the new formatter
     */
    public void setFormatter(AlgorithmRegistry formatter) {
        Assert.notNull(formatter);
        this.formatter = formatter;
    }

    /**
     * Get the writer for this logger.
     *
     * @return the log writer
     */
    public LogWriter getWriter() {
        return this.writer;
    }

    /**
     * Set the writer for this logger.
     *
     * @param writer the new log writer
     */
    public void setWriter(LogWriter writer) {
        Assert.notNull(writer);
        this.writer = writer;
    }

    static {
        String[] a = new String[2];
        a[0] = fromXorChars(toXorChars(""));
        a[1] = fromXorChars(toXorChars(""));
        strings = a;
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 0x50;
        }
        return a;
    }

    private static String fromXorChars(char[] cipherText) {
        char[] xorChars = cipherText;
        for (int i = 0, len = cipherText.length; i < len; i++) {
            int mask;
            int index = i % 5;
            switch (index) {
                case 0: {
                    mask = 126;
                    break;
                }
                case 1: {
                    mask = 14;
                    break;
                }
                case 2: {
                    mask = 101;
                    break;
                }
                case 3: {
                    mask = 107;
                    break;
                }
                default: {
                    mask = 80;
                    break;
                }
            }
            xorChars[i] ^= mask;
        }
        return (new String(xorChars)).intern();
    }

    /**
     * Get the way the connections reach their server (none: directly).
     */
    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }

    /**
     * Set the way the connections reach their server.
     */
    public void setProxyConfig(ProxyConfig proxyConfig) {
        this.proxyConfig = proxyConfig;
    }
}
