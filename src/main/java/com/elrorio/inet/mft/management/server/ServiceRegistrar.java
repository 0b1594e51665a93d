/*
 * Tracks per-account transfer quotas and enforces them through file-system events. The quota
 * registry is loaded from the DataFile when the object is built and saved back to it when the
 * application is disposed. If the permission check passes, the instance binds itself to four
 * server-level event classes. Each activated domain then gets its quotas populated and eight
 * listener classes bound on that domain. Upload and download byte counts feed the account's quota;
 * later requests are denied once the matching quota is exceeded. Every handler is synchronized on
 * the instance, so registry access is serialized.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedHandler;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.AccessHandler;
import com.elrorio.inet.vfs.ByteCountEvent;
import com.elrorio.inet.vfs.ByteCountNotice;
import com.elrorio.inet.vfs.ByteCountNoticeHandler;
import com.elrorio.inet.vfs.ChangeHandler;
import com.elrorio.inet.vfs.CountEvent;
import com.elrorio.inet.vfs.CountHandler;
import com.elrorio.inet.vfs.FileAccessDenial;
import com.elrorio.inet.vfs.FileOffsetRequest;
import com.elrorio.inet.vfs.FileRangeDeniedException;
import com.elrorio.inet.vfs.FileRangeRequest;
import com.elrorio.inet.vfs.FileSystemChangeHandler;
import com.elrorio.inet.vfs.FolderAccessDenial;
import com.elrorio.inet.vfs.MoveHandler;
import com.elrorio.inet.vfs.PermissionDeniedException;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceRegistrar implements com.elrorio.util.application.ApplicationDisposedEvent.Handler, DomainListener, DomainDeletedHandler,
        AccountQueryHandler, AccountUpdatedHandler, AccountDeletedHandler, ByteCountNoticeHandler, FileSystemChangeHandler,
        ChangeHandler, AccessHandler, CountHandler, MoveHandler {

    private final EventContext eventContext;
    private final DataFile dataFile;
    private final Logger logger;
    private final TransferQuotaRegistry registry;
    /**
     * Lazily loaded binding classes, cached statically after the first loadClass call; the four
     * server classes are bound on the event context, the eight domain classes on each activated
     * domain.
     */
    static Class firstServerBindingClass;
    static Class secondServerBindingClass;
    static Class thirdServerBindingClass;
    static Class fourthServerBindingClass;
    static Class firstDomainBindingClass;
    static Class secondDomainBindingClass;
    static Class thirdDomainBindingClass;
    static Class fourthDomainBindingClass;
    static Class fifthDomainBindingClass;
    static Class sixthDomainBindingClass;
    static Class seventhDomainBindingClass;
    static Class eighthDomainBindingClass;
    /**
     * Entries 0 to 11 name the classes bound by bindListeners and bindContextListeners. Entries 12
     * to 18 hold the logger name, log messages and the toString text.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public ServiceRegistrar(EventContext eventContext, DataFile dataFile) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(dataFile);
        this.dataFile = dataFile;
        // The logger and dataFile must be set before createRegistry runs, because it reads the
        // file and logs through the logger on failure.
        this.logger = Logger.getLogger(strings[14]);
        this.registry = createRegistry();
        try {
            // A PermissionException skips bindListeners entirely, so no events reach this
            // instance; the denial is only logged at CONFIG level.
            new PermissionRequest2(this.eventContext, getClass()).check();
            logger.log(Level.INFO, strings[13]);
            bindListeners();
        } catch (PermissionException e) {
            logger.log(Level.CONFIG, strings[12]);
        }
    }


    public synchronized void handle(ApplicationDisposedEvent event) {
        try {
            // Save failures are logged and swallowed, so disposal of the application continues.
            registry.save(dataFile);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[15], e);
        }
    }

    public synchronized void handle(DomainActivator tre) {
        Domain domain = tre.getDomain();
        try {
            // Quotas are populated before the domain listeners are bound. If populateQuotas
            // throws, binding is skipped for that domain and only a warning is logged.
            registry.populateQuotas(domain);
            bindContextListeners(domain);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[18], e);
        }
    }


    public synchronized void onDomainDeleted(DomainDeleter domainEvent) {
        registry.unregister(domainEvent.getDomain());
    }

    public synchronized void onAccountQuery(AccountQueryEvent accountQueryEvent) {
        // Hands the event the registry's quota collection for the event's domain.
        accountQueryEvent.setQuotas(registry.getQuotas(accountQueryEvent.getDomain()));
    }

    public synchronized void onAccountUpdated(AccountUpdatedEvent event) {
        // The event context is cast to Domain; a context of another type raises ClassCastException
        // to the caller.
        registry.updateQuota((Domain) event.getContext(), event.getAccount());
    }

    public synchronized void onAccountDeleted(AccountDeletedEvent event) {
        // Deleting an account resets its quota entry in the registry.
        registry.resetQuota((Domain) event.getContext(), event.getAccount());
    }

    public synchronized void handle(ByteCountNotice uploadComplete) {
        AccountTransferQuota quota = registry.getQuota((Domain)uploadComplete.getContext(), uploadComplete.getAccount());
        // An account with no registered quota is not tracked, so its uploaded bytes are dropped.
        if (quota != null) {
            quota.dataUploaded(uploadComplete.getAmount(), (Domain)uploadComplete.getContext());
        }
    }

    public synchronized void handle(SizeEvent checkRequest) {
        AccountTransferQuota quota = registry.getQuota((Domain)checkRequest.getContext(), checkRequest.getAccount());
        // The size request is left untouched unless the account has a quota and its upload limit
        // is already exceeded.
        if (quota != null && quota.isUploadQuotaExceeded()) {
            checkRequest.setDenied(new PermissionDeniedException());
        }
    }

    public synchronized void handle(FileRangeRequest checkRequest) {
        AccountTransferQuota quota = registry.getQuota((Domain)checkRequest.getContext(), checkRequest.getAccount());
        // Same upload-limit rule as the size check, but the denial is a FileRangeDeniedException.
        if (quota != null && quota.isUploadQuotaExceeded()) {
            checkRequest.setDenied(new FileRangeDeniedException());
        }
    }

    public synchronized void onAccess(ByteCountEvent accessEvent) {
        AccountTransferQuota quota = registry.getQuota((Domain)accessEvent.getContext(), accessEvent.getAccount());
        // Downloaded bytes are recorded only for accounts that have a registered quota.
        if (quota != null) {
            quota.dataDownloaded(accessEvent.getAmount(), (Domain)accessEvent.getContext());
        }
    }

    public synchronized void denyAboveLimit(CountEvent checkRequest) {
        AccountTransferQuota quota = registry.getQuota((Domain)checkRequest.getContext(), checkRequest.getAccount());
        // Listing and counting are denied only after the download limit is exceeded, using a
        // FolderAccessDenial.
        if (quota != null && quota.isDownloadQuotaExceeded()) {
            checkRequest.setDenied(new FolderAccessDenial());
        }
    }

    public synchronized void onMove(FileOffsetRequest checkRequest) {
        AccountTransferQuota quota = registry.getQuota((Domain)checkRequest.getContext(), checkRequest.getAccount());
        // Offset requests are denied on the download limit, not the upload limit, with a
        // FileAccessDenial.
        if (quota != null && quota.isDownloadQuotaExceeded()) {
            checkRequest.setDenied(new FileAccessDenial());
        }
    }

    @Override
    public String toString() {
        return strings[17];
    }

    private TransferQuotaRegistry createRegistry() {
        try {
            return TransferQuotaRegistry.load(dataFile);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[16], e);
            return new TransferQuotaRegistry(new HashMap<>());
        }
    }

    private void bindListeners() {
        // Binds this instance for the server-level classes at entries 1, 3, 2 and 0, in that
        // order.
        eventContext.bind(firstServerBindingClass == null ? (firstServerBindingClass = loadClass(strings[1])) : firstServerBindingClass, this);
        eventContext.bind(secondServerBindingClass == null ? (secondServerBindingClass = loadClass(strings[3])) : secondServerBindingClass, this);
        eventContext.bind(thirdServerBindingClass == null ? (thirdServerBindingClass = loadClass(strings[2])) : thirdServerBindingClass, this);
        eventContext.bind(fourthServerBindingClass == null ? (fourthServerBindingClass = loadClass(strings[0])) : fourthServerBindingClass, this);
    }

    private void bindContextListeners(Domain domain) {
        // Runs on every domain activation and binds eight listener classes on that domain, using
        // entries 11, 4, 10, 8, 5, 7, 6 and 9 in that order.
        domain.bind(firstDomainBindingClass == null ? (firstDomainBindingClass = loadClass(strings[11])) : firstDomainBindingClass, this);
        domain.bind(secondDomainBindingClass == null ? (secondDomainBindingClass = loadClass(strings[4])) : secondDomainBindingClass, this);
        domain.bind(thirdDomainBindingClass == null ? (thirdDomainBindingClass = loadClass(strings[10])) : thirdDomainBindingClass, this);
        domain.bind(fourthDomainBindingClass == null ? (fourthDomainBindingClass = loadClass(strings[8])) : fourthDomainBindingClass, this);
        domain.bind(fifthDomainBindingClass == null ? (fifthDomainBindingClass = loadClass(strings[5])) : fifthDomainBindingClass, this);
        domain.bind(sixthDomainBindingClass == null ? (sixthDomainBindingClass = loadClass(strings[7])) : sixthDomainBindingClass, this);
        domain.bind(seventhDomainBindingClass == null ? (seventhDomainBindingClass = loadClass(strings[6])) : seventhDomainBindingClass, this);
        domain.bind(eighthDomainBindingClass == null ? (eighthDomainBindingClass = loadClass(strings[9])) : eighthDomainBindingClass, this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked ClassNotFoundException as an Error with the original as cause; in
            // handle(DomainActivator) the surrounding catch of Exception does not intercept it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Prepares an encoded entry of the string table for decoding.
    private static char[] prepare(String encoded) {
        char[] chars = encoded.toCharArray();
        // Single-character entries get an extra XOR with 0x78 before decode applies its positional
        // key.
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    // Decodes an entry of the string table with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        // The key cycles through 101, 90, 56, 21 and 120 by index modulo 5. For example, index 6
        // gives 6 % 5 = 1 and key 90. The result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
