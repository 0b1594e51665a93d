/*
 * Holds one log record and sends it as text through a UdpSender. The constructor packs category
 * and severity into one code and records the creation time. write asks LogEntryFormatter for the
 * full line, takes the prefix that comes before the message, and passes both to writeSplit, which
 * sends the text whole or in pieces that each repeat the header. The tag is the only field that
 * can change after construction, so it must be set before write for it to appear in the output.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;

import java.util.Date;

class LogEntry {

    private static final MessageCategory DEFAULT_CATEGORY;

    private static final String SPLIT_MARKER = xorToString(toXorChars(""));

    static {
        DEFAULT_CATEGORY = MessageCategory.CATEGORY_1;
    }

    private final int code;
    private final Date timestamp;
    private final String message;
    private final String detail;
    private final Integer index;

    private String tag;

    public LogEntry(MessageSeverity severity, String message) {
        this(DEFAULT_CATEGORY, severity, message, null, null);
    }

    public LogEntry(MessageCategory category, MessageSeverity severity, String message) {
        this(category, severity, message, null, null);
    }

    public LogEntry(MessageCategory category, MessageSeverity severity, String message, String detail) {
        this(category, severity, message, detail, null);
    }

    public LogEntry(MessageCategory category, MessageSeverity severity, String message, String detail, Integer index) {
        // The code is the category code times eight plus the severity code, so category 1 and
        // severity 3 give 11. The category is read here, so a null category fails before the
        // message is checked.
        this.code = (category.getCode() * 8) + severity.getCode();
        this.timestamp = new Date();
        Assert.notNull(message);
        this.message = message;
        this.detail = detail;
        this.index = index;
    }

    public int getCode() {
        return code;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    public Integer getIndex() {
        return index;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        Assert.isValidString(tag);
        this.tag = tag;
    }

    public void write(String configuredEncoding, UdpSender sender) throws Exception {
        LogEntryFormatter formatter = new LogEntryFormatter();
        String logText = formatter.format(this);
        // The header is everything before the first occurrence of the message text, that is, the
        // code, date, tag and detail prefix. If the message text also appears inside that prefix,
        // the header ends at that earlier point.
        String header = logText.substring(0, logText.indexOf(message));
        writeSplit(header, logText, configuredEncoding, sender);
    }

    // Texts longer than 1024 bytes are halved recursively; each part repeats the header.
    private void writeSplit(String header, String logText, String configuredEncoding, UdpSender sender) throws Exception {
        // The 1024 limit is checked on the encoded bytes, but the split point below is counted in
        // chars.
        byte[] bytes = logText.getBytes(configuredEncoding);
        if (bytes.length <= 1024) {
            sender.sendBytes(bytes);
            if (ServiceSettings.bypassFlag == 0) {
                return;
            }
        }
        int logMessageLength = logText.length();
        int headerLength = header.length();
        // Halves the body after the header by char count. A 1200-char text with a 40-char header
        // splits at 40 + 1160/2 = 620. The second piece gets the header and marker put in front,
        // and both pieces recurse until each one fits.
        int splitPoint = headerLength + ((logMessageLength - headerLength) / 2);
        String firstHalf = logText.substring(0, splitPoint);
        String secondHalf = logText.substring(splitPoint);
        writeSplit(header, new StringBuffer().append(firstHalf).append(SPLIT_MARKER).toString(), configuredEncoding, sender);
        writeSplit(header, new StringBuffer().append(header).append(SPLIT_MARKER).append(secondHalf).toString(), configuredEncoding, sender);
    }

    private static char[] toXorChars(final String str) { char[] chars = str.toCharArray(); if (chars.length > 0) chars[0] = chars.length < 2 ? (char) (chars[0] ^ 0x2) : chars[0];return chars;}

    private static String xorToString(char[] chars) { int length = chars.length;for (int i = 0; length > i; i = i + 1) {chars[i] ^= i % 5 == 0 ? 0x1f : i % 5 == 1 ? 0x5d : i % 5 == 2 ? 0x70 : i % 5 == 3 ? 0x26 : 0x2;}return new String(chars).intern();}
}
