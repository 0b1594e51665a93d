/*
 * A progress record for one transfer: the remote name, the local name, the bytes done so far and
 * the total bytes, plus a resumed flag. Only the six-argument constructor sets that flag.
 * FtpEventForwarder uses the five-argument constructor, so the events it forwards report resumed
 * as false. onSorted hands the event to a visitor. toString joins the fields with four separators
 * that are built once when the class loads.
 */
package com.elrorio;

public class DownloadEvent
extends AbstractEvent {
    private String remoteName;
    private String localName;
    private long bytesDone;
    private long totalBytes;
    private boolean resumed = false;
    /**
     * Four separators, decoded in order when the class loads. toString does not use them in array
     * order.
     */
    private static final String[] encodedStrings = new String[]{DownloadEvent.decodeString(DownloadEvent.decodeChars("")), DownloadEvent.decodeString(DownloadEvent.decodeChars("")), DownloadEvent.decodeString(DownloadEvent.decodeChars("")), DownloadEvent.decodeString(DownloadEvent.decodeChars(""))};

    public DownloadEvent(Object source, String remoteName, String localName, long bytesDone, long totalBytes) {
        super(source);
        this.remoteName = remoteName;
        this.localName = localName;
        this.bytesDone = bytesDone;
        this.totalBytes = totalBytes;
    }

    public DownloadEvent(Object source, String remoteName, String localName, long bytesDone, long totalBytes, boolean resumed) {
        super(source);
        this.remoteName = remoteName;
        this.localName = localName;
        this.bytesDone = bytesDone;
        this.totalBytes = totalBytes;
        this.resumed = resumed;
    }

    public String getRemoteName() {
        return this.remoteName;
    }

    public boolean isResumed() {
        return this.resumed;
    }

    public String getLocalName() {
        return this.localName;
    }

    public long getBytesDone() {
        return this.bytesDone;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    @Override
    public void onSorted(EventVisitor visitor) {
        // A null visitor is ignored and nothing is dispatched.
        if (visitor == null) return;
        visitor.onEvent(this);
    }

    public String toString() {
        // The output order is remote name, bytes done, total bytes, local name, with separators 3,
        // 0, 1 and 2 between them. The resumed flag is not included.
        return encodedStrings[3] + this.remoteName + encodedStrings[0] + this.bytesDone + encodedStrings[1] + this.totalBytes + encodedStrings[2] + this.localName;
    }

    // Single-character inputs get an extra XOR before the main decoding pass.
    private static char[] decodeChars(String string) {
        char[] charArray = string.toCharArray();
        // Only an input of exactly one character gets this extra XOR. Empty and longer arrays pass
        // through unchanged.
        if (charArray.length != 1) return charArray;
        charArray[0] = (char)(charArray[0] ^ 107);
        return charArray;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 6 gives 6 % 5 = 1, so that character is XORed with 28.
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
