/*
 * An upload quota handler built on TransferQuotaMonitor. It adds every ByteCountNotice to the
 * quota and fires a FileUploadQuotaExceededEvent when the quota is over its limit. It counts only
 * through ByteCountNotice and gates only file range and size requests. Counting holds the quota
 * lock, while the gating checks read isExceeded without it. reportQuota copies the quota value and
 * the transferred bytes into the upload fields of a StatisticsEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.ByteCountNotice;
import com.elrorio.inet.vfs.ByteCountNoticeHandler;
import com.elrorio.inet.vfs.ChangeHandler;
import com.elrorio.inet.vfs.FileRangeDeniedException;
import com.elrorio.inet.vfs.FileRangeRequest;
import com.elrorio.inet.vfs.FileSystemChangeHandler;
import com.elrorio.inet.vfs.PermissionDeniedException;
import com.elrorio.inet.vfs.SizeEvent;

import java.util.logging.Level;

public class UploadQuotaHandler extends TransferQuotaMonitor implements ByteCountNoticeHandler, FileSystemChangeHandler, ChangeHandler {
    /**
     * Logs and binds only after the superclass constructor returns, so the handlers are registered
     * last.
     */
    public UploadQuotaHandler(Domain domain, long quota, long quotaInterval, long quotaValue, long quotaReset) {
        super(domain, quota, quotaInterval, quotaValue, quotaReset);
        logger.log(Level.INFO, s_Strings[4] + context);
        bindEvents();
    }

    public void reportQuota(StatisticsEvent statisticsEvent) {
        statisticsEvent.setUploadQuotas(getQuotaValue(), getTransferredBytes());
    }

    /**
     * The count is added first and the limit checked afterwards, so the notice that crosses the
     * limit is the first to fire the event. Every later notice fires again while isExceeded holds.
     * The event fires while the quota lock is held.
     */
    public void handle(ByteCountNotice bcn) {
        synchronized (quota) {
            quota.onBytesTransferred(bcn.getAmount());

            if (quota.isExceeded()) {
                FileUploadQuotaExceededEvent event = new FileUploadQuotaExceededEvent(
                        context, quota.getValue(), s_Strings[3], bcn.getAccount().getLogin()
                );
                event.fire();
            }
        }
    }

    /**
     * Refuses the range request once the quota is exceeded; bytes are counted only in
     * handle(ByteCountNotice).
     */
    public void handle(FileRangeRequest request) {
        if (quota.isExceeded()) {
            request.setDenied(new FileRangeDeniedException());
        }
    }

    /**
     * A size event is refused with a PermissionDeniedException once the quota is exceeded.
     */
    public void handle(SizeEvent sizeEvent) {
        if (quota.isExceeded()) {
            sizeEvent.setDenied(new PermissionDeniedException());
        }
    }

    /**
     * Binds the superclass types first, then three types resolved once by name and cached in
     * static fields.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind((uploadClassH == null) ? (uploadClassH = internalOrExternalClassForName(s_Strings[1])) : uploadClassH, this);
        context.bind((uploadClassI == null) ? (uploadClassI = internalOrExternalClassForName(s_Strings[2])) : uploadClassI, this);
        context.bind((uploadClassJ == null) ? (uploadClassJ = internalOrExternalClassForName(s_Strings[0])) : uploadClassJ, this);
    }

    /**
     * Unbinds this class's three types before the superclass ones, the reverse of bindEvents.
     */
    @Override
    protected void unbindEvents() {
        context.unbind((uploadClassH == null) ? (uploadClassH = internalOrExternalClassForName(s_Strings[1])) : uploadClassH, this);
        context.unbind((uploadClassI == null) ? (uploadClassI = internalOrExternalClassForName(s_Strings[2])) : uploadClassI, this);
        context.unbind((uploadClassJ == null) ? (uploadClassJ = internalOrExternalClassForName(s_Strings[0])) : uploadClassJ, this);
        super.unbindEvents();
    }

    static Class uploadClassH;
    static Class uploadClassI;
    static Class uploadClassJ;

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the original as its
     * cause.
     */
    static Class internalOrExternalClassForName(String class_name) {
        try {
            return Class.forName(class_name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String[] s_Strings;

    // Decodes the string table
    static {
        String[] strings = new String[]{
                /* 0 */ "",
                /* 1 */ "",
                /* 2 */ "",
                /* 3 */ "",
                /* 4 */ ""
        };
        // Each character is XORed with one of five keys chosen by its position mod 5. A
        // one-character entry is first XORed with the position-4 key. The results are interned.
        for (int n = 0; n < strings.length; n++) {
            String string = strings[n];
            char[] c = string.toCharArray();
            if(c.length == 1) {
                c[0] = (char) (c[0] ^ 68);
            }
            int i = 0;
            int j;
            for (j = c.length; i < j; i++) {
                switch (i % 5) {
                    case 0:
                        c[i] = (char) (c[i] ^ 37);
                        break;
                    case 1:
                        c[i] = (char) (c[i] ^ 100);
                        break;
                    case 2:
                        c[i] = (char) (c[i] ^ 75);
                        break;
                    case 3:
                        c[i] = (char) (c[i] ^ 26);
                        break;
                    default:
                        c[i] = (char) (c[i] ^ 68);
                }
            }
            strings[n] = new String(c).intern();
        }
        s_Strings = strings;
    }
}
