/*
 * Counts transferred bytes against a quota held by TransferQuotaMonitor and fires a
 * FileTransferQuotaExceededEvent when a byte count leaves the quota exceeded. While the quota is
 * exceeded, it refuses file range, size, count and offset requests. Byte counts arrive either as a
 * ByteCountNotice or as a ByteCountEvent, and both update the quota while holding its lock. The
 * refusal checks only read isExceeded, without taking that lock. reportQuota copies the quota
 * value and the transferred bytes into a StatisticsEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.AccessHandler;
import com.elrorio.inet.vfs.ByteCountEvent;
import com.elrorio.inet.vfs.ByteCountNotice;
import com.elrorio.inet.vfs.ByteCountNoticeHandler;
import com.elrorio.inet.vfs.ChangeHandler;
import com.elrorio.inet.vfs.CountDeniedException;
import com.elrorio.inet.vfs.CountEvent;
import com.elrorio.inet.vfs.CountHandler;
import com.elrorio.inet.vfs.FileOffsetDeniedException;
import com.elrorio.inet.vfs.FileOffsetRequest;
import com.elrorio.inet.vfs.FileRangeDeniedException;
import com.elrorio.inet.vfs.FileRangeRequest;
import com.elrorio.inet.vfs.FileSystemChangeHandler;
import com.elrorio.inet.vfs.MoveHandler;
import com.elrorio.inet.vfs.PermissionDeniedException;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.util.event.Event;

import java.util.logging.Level;

public class TransferQuotaHandler extends TransferQuotaMonitor implements ByteCountNoticeHandler, AccessHandler, FileSystemChangeHandler, ChangeHandler, CountHandler, MoveHandler {
    public TransferQuotaHandler(Domain domain, long quota, long quotaInterval, long quotaValue, long quotaReset) {
        super(domain, quota, quotaInterval, quotaValue, quotaReset);
        logger.log(Level.INFO, s_Strings[7] + context);
        bindEvents();
    }

    public void reportQuota(StatisticsEvent statisticsEvent) {
        statisticsEvent.setTransferQuotas(getQuotaValue(), getTransferredBytes());
    }

    /**
     * isExceeded is checked after every increment, so while it reports true, each further notice
     * fires another event. The event fires while the quota lock is still held, so its handlers run
     * under that lock.
     */
    public void handle(ByteCountNotice bcn) {
        synchronized (quota) {
            quota.onBytesTransferred(bcn.getAmount());

            if (quota.isExceeded()) {
                FileTransferQuotaExceededEvent event = new FileTransferQuotaExceededEvent(
                        context, quota.getValue(), s_Strings[6], bcn.getAccount().getLogin()
                );
                event.fire();
            }
        }
    }

    /**
     * Same counting as handle(ByteCountNotice), reached through the ByteCountEvent path. The two
     * bodies need to be changed together.
     */
    public void onAccess(ByteCountEvent byteCountEvent) {
        synchronized (quota) {
            quota.onBytesTransferred(byteCountEvent.getAmount());

            if (quota.isExceeded()) {
                FileTransferQuotaExceededEvent event = new FileTransferQuotaExceededEvent(
                        context, quota.getValue(), s_Strings[6], byteCountEvent.getAccount().getLogin()
                );
                event.fire();
            }
        }
    }

    /**
     * This check and those below only read the quota and never add bytes to it, so refused
     * requests cost nothing. Reads happen without the quota lock.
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
     * A count event is refused with a CountDeniedException once the quota is exceeded.
     */
    public void denyAboveLimit(CountEvent countEvent) {
        if (quota.isExceeded()) {
            countEvent.setDenied(new CountDeniedException());
        }
    }

    /**
     * A file offset request is refused with a FileOffsetDeniedException once the quota is
     * exceeded.
     */
    public void onMove(FileOffsetRequest fileOffsetRequest) {
        if (quota.isExceeded()) {
            fileOffsetRequest.setDenied(new FileOffsetDeniedException());
        }
    }

    /**
     * Binds the superclass types first, then six types resolved once by name and cached
     * statically. Unlike the other handlers, this method is not synchronized.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind((transferClassH == null) ? (transferClassH = internalOrExternalClassForName(s_Strings[1])) : transferClassH, this);
        context.bind((transferClassI == null) ? (transferClassI = internalOrExternalClassForName(s_Strings[4])) : transferClassI, this);
        context.bind((transferClassJ == null) ? (transferClassJ = internalOrExternalClassForName(s_Strings[0])) : transferClassJ, this);
        context.bind((transferClassK == null) ? (transferClassK = internalOrExternalClassForName(s_Strings[2])) : transferClassK, this);
        context.bind((transferClassL == null) ? (transferClassL = internalOrExternalClassForName(s_Strings[5])) : transferClassL, this);
        context.bind((transferClassM == null) ? (transferClassM = internalOrExternalClassForName(s_Strings[3])) : transferClassM, this);
    }

    /**
     * Unbinds the six types in the same order as bindEvents, then the superclass types.
     */
    protected void unbindEvents() {
        boolean flag1 = IPAccessRule.enabled;
        context.unbind((transferClassH == null) ? (transferClassH = internalOrExternalClassForName(s_Strings[1])) : transferClassH, this);
        context.unbind((transferClassI == null) ? (transferClassI = internalOrExternalClassForName(s_Strings[4])) : transferClassI, this);
        context.unbind((transferClassJ == null) ? (transferClassJ = internalOrExternalClassForName(s_Strings[0])) : transferClassJ, this);
        context.unbind((transferClassK == null) ? (transferClassK = internalOrExternalClassForName(s_Strings[2])) : transferClassK, this);
        context.unbind((transferClassL == null) ? (transferClassL = internalOrExternalClassForName(s_Strings[5])) : transferClassL, this);
        context.unbind((transferClassM == null) ? (transferClassM = internalOrExternalClassForName(s_Strings[3])) : transferClassM, this);
        super.unbindEvents();
        if (Event.eventToggle) {
            IPAccessRule.enabled = !flag1;
        }
    }

    static Class transferClassH;
    static Class transferClassI;
    static Class transferClassJ;
    static Class transferClassK;
    static Class transferClassL;
    static Class transferClassM;

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError and keeps the original as the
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
                /* 4 */ "",
                /* 5 */ "",
                /* 6 */ "",
                /* 7 */ ""
        };
        // Uses the same five-key, position mod 5 XOR scheme as the other handlers, with this
        // class's own keys. A one-character entry first gets an extra XOR with the position-4 key.
        for (int n = 0; n < strings.length; n++) {
            String string = strings[n];
            char[] c = string.toCharArray();
            if(c.length == 1) {
                c[0] = (char) (c[0] ^ 20);
            }
            int i = 0;
            int j;
            for (j = c.length; i < j; i++) {
                switch (i % 5) {
                    case 0:
                        c[i] = (char) (c[i] ^ 86);
                        break;
                    case 1:
                        c[i] = (char) (c[i] ^ 51);
                        break;
                    case 2:
                        c[i] = (char) (c[i] ^ 34);
                        break;
                    case 3:
                        c[i] = (char) (c[i] ^ 119);
                        break;
                    default:
                        c[i] = (char) (c[i] ^ 20);
                }
            }
            strings[n] = new String(c).intern();
        }
        s_Strings = strings;
    }
}
