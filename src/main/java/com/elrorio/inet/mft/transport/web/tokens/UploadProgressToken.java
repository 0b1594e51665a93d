/*
 * Tracks one upload through two phases, receiving bytes and then copying them, and reports
 * progress, speed and times for display. One token per HTTP session is kept under the class name,
 * so newInstance replaces any earlier token and getToken returns the current one. The state goes
 * from UPLOADING to COPYING through setCopying or setBytesCopied(0), and ends in CANCELED or
 * COMPLETE; no setter checks the current state. Rate figures use the clock of the current phase,
 * and a source stream, if one is set, is closed on cancel.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.InputStream;
import java.text.MessageFormat;

public class UploadProgressToken implements Token {

    private static final int UPLOADING = 1;
    private static final int COPYING = 2;
    private static final int CANCELED = 3;
    private static final int COMPLETE = 4;

    /**
     * Formatted with hours, minutes and seconds as arguments 0, 1 and 2.
     */
    private static final String TIME_PATTERN = xorDecode(toXorChars(""));

    private int state;
    private long bytesTotal;
    private long bytesUploaded;
    private long bytesCopied;
    private long startUploadingTime;
    private long startCopyingTime;

    /**
     * Kept so that setCanceled can close it.
     */
    private InputStream source;

    public static UploadProgressToken getToken(RequestContext context) {
        return (UploadProgressToken) context.getHttpSessionAttribute(UploadProgressToken.class.getName());
    }

    public static UploadProgressToken newInstance(RequestContext context, long bytesTotal) {
        UploadProgressToken token = new UploadProgressToken(bytesTotal);
        context.setHttpSessionAttribute(UploadProgressToken.class.getName(), token);

        return token;
    }

    public static UploadProgressToken newInstance(RequestContext context, InputStream source, long bytesTotal) {
        UploadProgressToken token = newInstance(context, bytesTotal);
        token.setSource(source);
        return token;
    }

    /**
     * The static block that fills strings runs at class load, before any constructor, so
     * strings[2] is ready here.
     */
    protected UploadProgressToken(long bytesTotal) {
        this.state = UPLOADING;
        this.startUploadingTime = System.currentTimeMillis();

        // A total of 0 is allowed; the progress fractions then divide by zero.
        Assert.greaterOrEqual(bytesTotal, 0, strings[2]);
        this.bytesTotal = bytesTotal;
    }

    public long getElapsedTime() {
        return System.currentTimeMillis() - this.startUploadingTime;
    }

    public long getRemainingTime() {
        long elapsedTime = getElapsedTime();
        long bytesTransferred = getBytesTransferred();

        // Scales elapsed time by total over transferred bytes, then subtracts what has passed:
        // 10,000 ms for 25 of 100 bytes gives 40,000 - 10,000 = 30,000 ms left. With nothing
        // transferred the result is 0. Elapsed time always counts from the upload clock, even
        // during copying.
        return bytesTransferred != 0
                    ? (elapsedTime * this.getBytesTotal() / bytesTransferred) - elapsedTime
                    : 0;
    }

    public String getElapsedTimeString() {
        return formatTime(this.getElapsedTime());
    }

    public String getRemainingTimeString() {
        return formatTime(this.getRemainingTime());
    }

    public long getSpeed() {
        long bytesTransferred = this.getBytesTransferred();
        long transferTimeInSeconds = this.getBytesTransferTime() / 1000;

        // 5,000 bytes over 2,500 ms counts as 2 whole seconds, giving 2,500; under one second the
        // raw byte count is returned.
        return transferTimeInSeconds != 0 ? bytesTransferred / transferTimeInSeconds : bytesTransferred;
    }

    public double getUploadProgress() {
        // Gives a fraction from 0 to 1; with a total of 0 the double division yields NaN instead
        // of throwing.
        return (double) this.getBytesUploaded() / this.getBytesTotal();
    }

    public double getCopyProgress() {
        return (double) this.getBytesCopied() / this.getBytesTotal();
    }

    public long getBytesUploaded() {
        return this.bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        Assert.inRangeInclusive(bytesUploaded, 0, bytesTotal, strings[3]);
        this.bytesUploaded = bytesUploaded;

        // Reporting 0 restarts the upload clock, so elapsed time and speed begin from that call.
        if (this.bytesUploaded == 0) {
            this.startUploadingTime = System.currentTimeMillis();
        }
    }

    public long getBytesCopied() {
        return bytesCopied;
    }

    public void setBytesCopied(long bytesCopied) {
        boolean flag = AuthToken.tamperFlag;
        Assert.inRangeInclusive(bytesCopied, 0, bytesTotal, strings[1]);
        this.bytesCopied = bytesCopied;

        // Reporting 0 copied bytes switches the state to COPYING and starts the copy clock.
        if (this.bytesCopied == 0) {
            this.setCopying();
        }

        if (Event.tamperFlag) {
            AuthToken.tamperFlag = !flag;
        }
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public boolean isUploading() {
        return state == UPLOADING;
    }

    public boolean isCopying() {
        return state == COPYING;
    }

    public void setCopying() {
        this.state = COPYING;
        this.startCopyingTime = System.currentTimeMillis();
    }

    public boolean isCanceled() {
        return state == CANCELED;
    }

    public void setCanceled() {
        this.state = CANCELED;

        // The stream is closed through IOTools, then the reference is dropped.
        IOTools.close(source);
        source = null;
    }

    public boolean isComplete() {
        return state == COMPLETE;
    }

    public void setComplete() {
        this.state = COMPLETE;
        // Drops the stream reference without closing it.
        source = null;
    }

    public void setSource(InputStream source) {
        this.source = source;
    }

    private long getBytesTransferred() {
        // Uses the copied count only while COPYING; every other state uses the uploaded count.
        return this.isCopying() ? this.getBytesCopied() : this.getBytesUploaded();
    }

    private long getBytesTransferTime() {
        return System.currentTimeMillis() - (this.isCopying() ? this.startCopyingTime : this.startUploadingTime);
    }

    private String formatTime(long time) {
        // Hours wrap at 24, so 25 h shows as 1 h; 3,725,000 ms gives 1 h, 2 min, 5 s.
        int hours = (int)((time / (1000 * 60 * 60)) % 24);
        int minutes = (int)((time / (1000 * 60)) % 60);
        int seconds = (int)((time / 1000) % 60);

        return MessageFormat.format(TIME_PATTERN, new Integer(hours), new Integer(minutes), new Integer(seconds));
    }

    private static final String strings[];

    static {
        // Index 1 is the text for the copied-bytes range check, 2 for the total check and 3 for
        // the uploaded-bytes range check.
        strings = (new String[] {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
        });
    }

    private static char[] toXorChars(final String string){
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x73;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, so index 0 uses 0x24 and index
     * 1 uses 0x5E; the result is interned.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            final char c = chars[i];
            final int k;
            switch (i % 5) {
                case 0:
                    k = 0x24;
                    break;
                case 1:
                    k = 0x5E;
                    break;
                case 2:
                    k = 0x15;
                    break;
                case 3:
                    k = 0x49;
                    break;
                default:
                    k = 0x73;
                    break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}
