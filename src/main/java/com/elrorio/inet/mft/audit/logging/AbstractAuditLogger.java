/*
 * Turns events from across the server into audit entries: domain and service start and stop,
 * client sessions and commands, file and directory operations, email transfers, account, group,
 * reverse-proxy, IP-rule, manager and directory-monitor changes. Each handler fills a fresh
 * TransferRecord and passes it to the abstract writeEntry, which subclasses implement to store the
 * entry. Message texts come from a Resources bundle, using keys and class names held in a string
 * table that the static initializer builds. Transport events share buildTransportEntry for their
 * server and client address fields. bindEvents registers the instance with the event context for
 * each cached event class, and unbindEvents removes it again in mirrored order.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.ActionExecutedListener;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadHandler;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerConnectedListener;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedListener;
import com.elrorio.inet.mft.common.ServiceEventHandler;
import com.elrorio.inet.mft.common.ServiceListener;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.inet.mft.common.UploadEventListener;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedListener;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedListener;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedListener;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedListener;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedListener;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedListener;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.AccountDisabledListener;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedListener;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedEventHandler;
import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.AbstractTransportEvent;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;

import java.io.File;

/**
 * Implements one listener or handler interface per event kind, so a single instance can be bound
 * to every event class. Subclasses only have to supply writeEntry; every handler ends by calling
 * it once, except the command and reply handlers when logCommands is false.
 */
public abstract class AbstractAuditLogger extends BindableEventHandler implements ServiceListener,
        ServiceEventHandler, ServiceStartEvent.Handler, ServiceStopEvent.Handler, UserConnectEvent.Handler,
        UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler, CommandReceivedEvent.Handler,
        ReplySentEvent.Handler, DirectoryCreateEvent.Handler, DirectoryDeleteEvent.Handler,
        DirectoryChangeEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileRenameEvent.Handler,
        FileDeleteEvent.Handler, EmailFileSentEvent.Handler, EmailFileRetrievedEvent.Handler,
        ExternalFileDownloadHandler, UploadEventListener, AccountDisabledListener,
        IPBlockedEventHandler, ActionExecutedListener, ArchiveEventListener, AccountUpdatedListener,
        AccountDeletedListener, GroupUpdatedListener, GroupDeletedListener,
        ReverseProxyUpdatedEvent.Handler, ReverseProxyDeletedEvent.Handler, IPAccessRulesUpdatedListener,
        ManagerConnectedListener, ManagerDisconnectedListener, DirectoryMonitorUpdatedListener,
        DirectoryMonitorDeletedListener {

    /**
     * Filled once in the static block with 95 entries, indexes 0 to 94. Handlers use entries as
     * resource keys or as prefixes, and bindEvents and unbindEvents use entries as class names. An
     * index used here must stay below 95, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] stringTable;
    /**
     * Lazily cached Class objects for the event types this logger binds to. Each field stays null
     * until the first bindEvents or unbindEvents call loads it through loadClass14, and later
     * calls reuse it. The fields are static and package-private, so every instance and the rest of
     * the package share the cache.
     */
    static Class eventClass1;
    static Class eventClass2;
    static Class eventClass3;
    static Class eventClass4;
    static Class eventClass5;
    static Class eventClass6;
    static Class eventClass7;
    static Class eventClass8;
    static Class eventClass9;
    static Class eventClass10;
    static Class eventClass11;
    static Class eventClass12;
    static Class eventClass13;
    static Class eventClass14;
    static Class eventClass15;
    static Class eventClass16;
    static Class eventClass17;
    static Class eventClass18;
    static Class eventClass19;
    static Class eventClass20;
    static Class eventClass21;
    static Class eventClass22;
    static Class eventClass23;
    static Class eventClass24;
    static Class eventClass25;
    static Class eventClass26;
    static Class eventClass27;
    static Class eventClass28;
    static Class eventClass29;
    static Class eventClass30;
    static Class eventClass31;
    static Class eventClass32;
    static Class eventClass33;
    static Class eventClass34;
    static Class eventClass35;
    static Class eventClass36;
    static Class eventClass37;
    static Class eventClass38;
    static Class eventClass39;
    /**
     * Set in the static block before any instance exists, so the resources field initializer can
     * rely on it being assigned.
     */
    protected static final String bundleName;
    /**
     * Static, so it is shared by all instances. bindEvents raises it by one only while
     * Event.eventToggle is true, and unbindEvents reads it to decide whether to flip that toggle.
     */
    public static int bindCount;
    /**
     * Final and set once in the constructor. When false, the CommandReceivedEvent and
     * ReplySentEvent handlers return before building any record.
     */
    protected final boolean logCommands;
    /**
     * Per-instance lookup of message texts in the bundle named by bundleName. Handlers that
     * declare a local array named resources must write this.resources to reach this field.
     */
    protected final Resources resources = new Resources(AbstractAuditLogger.bundleName);

    /**
     * Only stores the domain in the superclass and keeps the command-logging flag. Event
     * registration happens later, through bindEvents.
     */
    public AbstractAuditLogger(Domain domain, boolean logCommands) {
        super(domain);
        this.logCommands = logCommands;
    }

    /**
     * Writes a record that was already built elsewhere, unchanged, then marks the event as
     * handled. The mark comes after writeEntry, so an exception thrown while writing leaves the
     * event unhandled.
     */
    public void onEvent(final RecordEvent recordEvent) {
        this.writeEntry(recordEvent.getRecord());
        recordEvent.setHandled();
    }

    /**
     * Domain-level entry that carries no address fields. The comment is the keyed message, and the
     * description is the entry-17 prefix joined directly to the domain name.
     */
    public void handle(final DomainStartedEvent domainStartedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[16]));
        record.setDescription(String.valueOf(AbstractAuditLogger.stringTable[17]) + domainStartedEvent.getDomainName());
        this.writeEntry(record);
    }

    /**
     * Same layout as the domain-start entry, with its own comment key. It reuses the entry-17
     * prefix, so start and stop descriptions read alike apart from the domain name.
     */
    public void handle(final DomainStoppedEvent domainStoppedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[21]));
        record.setDescription(String.valueOf(AbstractAuditLogger.stringTable[17]) + domainStoppedEvent.getDomainName());
        this.writeEntry(record);
    }

    /**
     * Service entries store the server address in record slots whose names differ from their
     * content: remotePath holds the server IP and status holds the server port. The service name
     * goes into the description.
     */
    public void handle(final ServiceStartEvent serviceStartEvent) {
        final TransferRecord record = new TransferRecord();
        record.setRemotePath(serviceStartEvent.getServerIP());
        record.setStatus(serviceStartEvent.getServerPort());
        // Success selects key 94 and failure key 93. For example, a service that fails to start is
        // logged with the text stored under stringTable[93].
        final String key = serviceStartEvent.isSuccess() ? AbstractAuditLogger.stringTable[94] : AbstractAuditLogger.stringTable[93];
        record.setComment(this.resources.getString(key));
        record.setDescription(serviceStartEvent.getService());
        this.writeEntry(record);
    }

    /**
     * Uses the same slot layout as a service start, but a stop has no success flag, so it always
     * uses key 89.
     */
    public void handle(final ServiceStopEvent serviceStopEvent) {
        final TransferRecord record = new TransferRecord();
        record.setRemotePath(serviceStopEvent.getServerIP());
        record.setStatus(serviceStopEvent.getServerPort());
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[89]));
        record.setDescription(serviceStopEvent.getService());
        this.writeEntry(record);
    }

    /**
     * The connect entry carries only the four address values from buildTransportEntry plus a fixed
     * comment. No username is recorded at this point.
     */
    public void handle(final UserConnectEvent userConnectEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(userConnectEvent);
        buildTransportEntry.setComment(this.resources.getString(AbstractAuditLogger.stringTable[71]));
        this.writeEntry(buildTransportEntry);
    }

    /**
     * Mirrors the connect entry, using a different comment key.
     */
    public void handle(final UserDisconnectEvent userDisconnectEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(userDisconnectEvent);
        buildTransportEntry.setComment(this.resources.getString(AbstractAuditLogger.stringTable[25]));
        this.writeEntry(buildTransportEntry);
    }

    /**
     * The username is stored in the checksum slot, which is where every transport handler that
     * records a user puts it.
     */
    public void handle(final UserLoginEvent userLoginEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(userLoginEvent);
        buildTransportEntry.setChecksum(userLoginEvent.getUsername());
        // A successful login selects key 20 and a failed one key 19, so failed attempts get their
        // own audit text with the same address fields.
        final String key = userLoginEvent.isSuccess() ? AbstractAuditLogger.stringTable[20] : AbstractAuditLogger.stringTable[19];
        buildTransportEntry.setComment(this.resources.getString(key));
        this.writeEntry(buildTransportEntry);
    }

    /**
     * Logout always uses one comment key and records the username in the checksum slot.
     */
    public void handle(final UserLogoutEvent userLogoutEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(userLogoutEvent);
        buildTransportEntry.setChecksum(userLogoutEvent.getUsername());
        buildTransportEntry.setComment(this.resources.getString(AbstractAuditLogger.stringTable[68]));
        this.writeEntry(buildTransportEntry);
    }

    /**
     * Command logging can produce many entries, so it is gated by logCommands. The check comes
     * first, so when it is off no record is built.
     */
    public void handle(final CommandReceivedEvent commandReceivedEvent) {
        if (!this.logCommands) {
            return;
        }
        final TransferRecord buildTransportEntry = this.buildTransportEntry(commandReceivedEvent);
        buildTransportEntry.setChecksum(commandReceivedEvent.getUsername());
        // The command word goes into the host slot and its parameters into the protocol slot. No
        // resource text is looked up, so the entry holds exactly what the event reports.
        buildTransportEntry.setHost(commandReceivedEvent.getCommand());
        buildTransportEntry.setProtocol(commandReceivedEvent.getParameters());
        this.writeEntry(buildTransportEntry);
    }

    /**
     * Gated by logCommands in the same way as received commands, so commands and replies are
     * either both logged or both dropped.
     */
    public void handle(final ReplySentEvent replySentEvent) {
        if (!this.logCommands) {
            return;
        }
        final TransferRecord buildTransportEntry = this.buildTransportEntry(replySentEvent);
        buildTransportEntry.setChecksum(replySentEvent.getUsername());
        // The reply text itself becomes the comment, and the reply parameters become the
        // description, instead of resource messages.
        buildTransportEntry.setComment(replySentEvent.getReply());
        buildTransportEntry.setDescription(replySentEvent.getParameters());
        this.writeEntry(buildTransportEntry);
    }

    /**
     * The created directory's name becomes the description. Success selects key 11 and failure key
     * 10.
     */
    public void handle(final DirectoryCreateEvent directoryCreateEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(directoryCreateEvent);
        final String key = directoryCreateEvent.isSuccess() ? AbstractAuditLogger.stringTable[11] : AbstractAuditLogger.stringTable[10];
        buildTransportEntry.setComment(this.resources.getString(key));
        buildTransportEntry.setDescription(directoryCreateEvent.getName());
        this.writeEntry(buildTransportEntry);
    }

    /**
     * For deletes the key order is reversed compared with create: success uses key 7 and failure
     * key 8.
     */
    public void handle(final DirectoryDeleteEvent directoryDeleteEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(directoryDeleteEvent);
        final String key = directoryDeleteEvent.isSuccess() ? AbstractAuditLogger.stringTable[7] : AbstractAuditLogger.stringTable[8];
        buildTransportEntry.setComment(this.resources.getString(key));
        buildTransportEntry.setDescription(directoryDeleteEvent.getName());
        this.writeEntry(buildTransportEntry);
    }

    /**
     * The description is one keyed message with the old path and the new path as its two
     * arguments. Both paths therefore appear in one field.
     */
    public void handle(final DirectoryChangeEvent directoryChangeEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(directoryChangeEvent);
        buildTransportEntry.setChecksum(directoryChangeEvent.getUsername());
        final String key = directoryChangeEvent.isSuccess() ? AbstractAuditLogger.stringTable[2] : AbstractAuditLogger.stringTable[1];
        buildTransportEntry.setComment(this.resources.getString(key));
        buildTransportEntry.setDescription(this.resources.getString(AbstractAuditLogger.stringTable[0], directoryChangeEvent.getPath(), directoryChangeEvent.getNewPath()));
        this.writeEntry(buildTransportEntry);
    }

    /**
     * The upload byte count goes into startOffset. Downloads put theirs into endOffset, so the
     * slot that is filled shows the direction of the transfer.
     */
    public void handle(final FileUploadEvent fileUploadEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(fileUploadEvent);
        final String key = fileUploadEvent.isSuccess() ? AbstractAuditLogger.stringTable[6] : AbstractAuditLogger.stringTable[5];
        buildTransportEntry.setComment(this.resources.getString(key));
        buildTransportEntry.setDescription(fileUploadEvent.getName());
        buildTransportEntry.setStartOffset(fileUploadEvent.getBytes());
        this.writeEntry(buildTransportEntry);
    }

    /**
     * Download entries put the byte count into endOffset. Success selects key 70 and failure key
     * 69.
     */
    public void handle(final FileDownloadEvent fileDownloadEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(fileDownloadEvent);
        final String key = fileDownloadEvent.isSuccess() ? AbstractAuditLogger.stringTable[70] : AbstractAuditLogger.stringTable[69];
        buildTransportEntry.setComment(this.resources.getString(key));
        buildTransportEntry.setDescription(fileDownloadEvent.getName());
        buildTransportEntry.setEndOffset(fileDownloadEvent.getBytes());
        this.writeEntry(buildTransportEntry);
    }

    /**
     * The description is one keyed message that takes the old and new name as arguments. Success
     * selects key 79 and failure key 77.
     */
    public void handle(final FileRenameEvent fileRenameEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(fileRenameEvent);
        final String key = fileRenameEvent.isSuccess() ? AbstractAuditLogger.stringTable[79] : AbstractAuditLogger.stringTable[77];
        buildTransportEntry.setComment(this.resources.getString(key));
        buildTransportEntry.setDescription(this.resources.getString(AbstractAuditLogger.stringTable[78], fileRenameEvent.getName(), fileRenameEvent.getNewName()));
        this.writeEntry(buildTransportEntry);
    }
    
    /**
     * Only the deleted file's name is recorded. Success selects key 92 and failure key 91.
     */
    public void handle(final FileDeleteEvent fileDeleteEvent) {
    	final TransferRecord buildTransportEntry = this.buildTransportEntry(fileDeleteEvent);
    	final String key = fileDeleteEvent.isSuccess() ? AbstractAuditLogger.stringTable[92] : AbstractAuditLogger.stringTable[91];
    	buildTransportEntry.setComment(this.resources.getString(key));
    	buildTransportEntry.setDescription(fileDeleteEvent.getName());
    	this.writeEntry(buildTransportEntry);
    }

    /**
     * The recipient is put into the keyed message stored in the protocol slot. The file name and
     * the sent byte count fill description and endOffset.
     */
    public void handle(final EmailFileSentEvent emailFileSentEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(emailFileSentEvent);
        buildTransportEntry.setProtocol(this.resources.getString(AbstractAuditLogger.stringTable[13], emailFileSentEvent.getRecipient()));
        buildTransportEntry.setComment(this.resources.getString(AbstractAuditLogger.stringTable[12]));
        buildTransportEntry.setDescription(emailFileSentEvent.getName());
        buildTransportEntry.setEndOffset(emailFileSentEvent.getBytes());
        this.writeEntry(buildTransportEntry);
    }

    /**
     * Here the recipient goes into the checksum slot, and the username is passed as the argument
     * of the keyed message in the protocol slot.
     */
    public void handle(final EmailFileRetrievedEvent emailFileRetrievedEvent) {
        final TransferRecord buildTransportEntry = this.buildTransportEntry(emailFileRetrievedEvent);
        buildTransportEntry.setChecksum(emailFileRetrievedEvent.getRecipient());
        buildTransportEntry.setProtocol(this.resources.getString(AbstractAuditLogger.stringTable[66], emailFileRetrievedEvent.getUsername()));
        buildTransportEntry.setComment(this.resources.getString(AbstractAuditLogger.stringTable[66]));
        buildTransportEntry.setDescription(emailFileRetrievedEvent.getName());
        buildTransportEntry.setEndOffset(emailFileRetrievedEvent.getBytes());
        this.writeEntry(buildTransportEntry);
    }

    /**
     * External uploads arrive without a client connection, so only the server address is filled
     * and no buildTransportEntry call is made. An attachment selects key 87 and any other upload
     * key 86.
     */
    public void onUpload(final ExternalFileUploadEvent externalFileUploadEvent) {
        final TransferRecord record = new TransferRecord();
        record.setRemotePath(externalFileUploadEvent.getServerIP());
        record.setStatus(externalFileUploadEvent.getServerPort());
        final String key = externalFileUploadEvent.isAttachment() ? AbstractAuditLogger.stringTable[87] : AbstractAuditLogger.stringTable[86];
        record.setComment(this.resources.getString(key));
        // The local path and the file name are joined with no separator in between, so the local
        // path must already end with one. For example, "/in/" and "a.txt" give "/in/a.txt".
        // getAbsolutePath then resolves a relative result against the working directory. A null
        // local path becomes the text "null" through String.valueOf.
        record.setDescription(new File(String.valueOf(externalFileUploadEvent.getLocalPath()) + "" + externalFileUploadEvent.getName()).getAbsolutePath());
        record.setStartOffset(externalFileUploadEvent.getBytes());
        this.writeEntry(record);
    }

    /**
     * Mirrors onUpload, but the byte count goes into endOffset. An attachment selects key 14 and
     * any other download key 15.
     */
    public void onExternalFileDownload(final ExternalFileDownloadEvent externalFileDownloadEvent) {
        final TransferRecord record = new TransferRecord();
        record.setRemotePath(externalFileDownloadEvent.getServerIP());
        record.setStatus(externalFileDownloadEvent.getServerPort());
        final String key = externalFileDownloadEvent.isAttachment() ? AbstractAuditLogger.stringTable[14] : AbstractAuditLogger.stringTable[15];
        record.setComment(this.resources.getString(key));
        // Joins the local path and the name with no separator in the same way as onUpload, so the
        // same trailing-separator rule applies.
        record.setDescription(new File(String.valueOf(externalFileDownloadEvent.getLocalPath()) + "" + externalFileDownloadEvent.getName()).getAbsolutePath());
        record.setEndOffset(externalFileDownloadEvent.getBytes());
        this.writeEntry(record);
    }
    
    /**
     * The action class and the action's message are both passed to one keyed description, so a
     * failed action's text is logged next to the class that ran it.
     */
    public void logActionExecuted(final ActionExecutedEvent actionExecutedEvent) {
        final TransferRecord record = new TransferRecord();
        final String comment = actionExecutedEvent.isSuccess() ? AbstractAuditLogger.stringTable[73] : AbstractAuditLogger.stringTable[72];
        record.setComment(this.resources.getString(comment));
        final String description = this.resources.getString(AbstractAuditLogger.stringTable[74], actionExecutedEvent.getActionClass(), actionExecutedEvent.getMessage());
        record.setDescription(description);
        this.writeEntry(record);
    }

    /**
     * The account's username and its login are formatted into the description. getAccount() must
     * be non-null, or the call throws NullPointerException.
     */
    public void onAccountUpdated(final AccountUpdatedEvent accountUpdatedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[24]));
        final String description = this.resources.getString(AbstractAuditLogger.stringTable[23], accountUpdatedEvent.getAccount().getUsername(), accountUpdatedEvent.getAccount().getLogin());
        record.setDescription(description);
        this.writeEntry(record);
    }

    /**
     * Uses the same two account values as the update entry, with the delete comment key 85 and
     * description key 84.
     */
    public void onAccountDeleted(final AccountDeletedEvent accountDeletedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[85]));
        final String description = this.resources.getString(AbstractAuditLogger.stringTable[84], accountDeletedEvent.getAccount().getUsername(), accountDeletedEvent.getAccount().getLogin());
        record.setDescription(description);
        this.writeEntry(record);
    }

    /**
     * Unlike the account update and delete entries, only the username is recorded, with no
     * formatted message.
     */
    public void onAccountDisabled(final AccountDisabledEvent accountDisabledEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[18]));
        record.setDescription(accountDisabledEvent.getUsername());
        this.writeEntry(record);
    }

    /**
     * The local array named resources hides the resources field, so the bundle is reached through
     * this.resources. Only the group's first resource is described, so getResources() must return
     * at least one element, or resources[0] throws ArrayIndexOutOfBoundsException.
     */
    public void onGroupUpdated(final GroupUpdatedEvent groupUpdatedEvent) {
        final TransferRecord record = new TransferRecord();
        final Group group = groupUpdatedEvent.getGroup();
        final VirtualFileDescriptor[] resources = group.getResources();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[82]));
        // An empty virtual path is replaced by the path separator, so a group mounted at the root
        // shows as the separator rather than as a blank value.
        final String path = (resources[0].getPath().equals(PathUtils.getEmptyPath()) ? PathUtils.getSeparator() : resources[0].getPath());
        // Only local descriptors have a real file-system path. For other descriptor types an empty
        // string is passed so the message still receives its third argument.
        final String realPath = (resources[0] instanceof VirtualLocalFileDescriptor) ? ((VirtualLocalFileDescriptor)resources[0]).getRealPath() : "";
        final String description = this.resources.getString(AbstractAuditLogger.stringTable[83], group.getName(), path, realPath);
        record.setDescription(description);
        this.writeEntry(record);
    }

    /**
     * Same first-resource logic as onGroupUpdated, with delete keys 3 and 4. It has the same
     * precondition that the group has at least one resource.
     */
    public void onGroupDeleted(final GroupDeletedEvent groupDeletedEvent) {
        final TransferRecord record = new TransferRecord();
        final Group group = groupDeletedEvent.getGroup();
        final VirtualFileDescriptor[] resources = group.getResources();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[3]));
        final String path = (resources[0].getPath().equals(PathUtils.getEmptyPath()) ? PathUtils.getSeparator() : resources[0].getPath());
        final String realPath = (resources[0] instanceof VirtualLocalFileDescriptor) ? ((VirtualLocalFileDescriptor)resources[0]).getRealPath() : "";
        final String description = this.resources.getString(AbstractAuditLogger.stringTable[4], group.getName(), path, realPath);
        record.setDescription(description);
        this.writeEntry(record);
    }

    /**
     * The port is converted to text with Integer.toString, so all three message arguments are
     * strings: the proxy name, the host and the port.
     */
    public void handle(final ReverseProxyUpdatedEvent reverseProxyUpdatedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[75]));
        final String description = this.resources.getString(AbstractAuditLogger.stringTable[76], reverseProxyUpdatedEvent.getReverseProxyName(), reverseProxyUpdatedEvent.getHost(), Integer.toString(reverseProxyUpdatedEvent.getPort()));
        record.setDescription(description);
        this.writeEntry(record);
    }

    /**
     * Mirrors the reverse-proxy update entry, with keys 80 and 81.
     */
    public void handle(final ReverseProxyDeletedEvent reverseProxyDeletedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[80]));
        final String description = this.resources.getString(AbstractAuditLogger.stringTable[81], reverseProxyDeletedEvent.getReverseProxyName(), reverseProxyDeletedEvent.getHost(), Integer.toString(reverseProxyDeletedEvent.getPort()));
        record.setDescription(description);
        this.writeEntry(record);
    }

    /**
     * Only a fixed comment is recorded. The event's details are not copied into the record.
     */
    public void onIPAccessRulesUpdated(final IPAccessRulesUpdatedEvent ipAccessRulesUpdatedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[65]));
        this.writeEntry(record);
    }

    /**
     * The blocked address is stored as the description.
     */
    public void onIPBlocked(final IPBlockedEvent ipBlockedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[67]));
        record.setDescription(ipBlockedEvent.getIP());
        this.writeEntry(record);
    }

    /**
     * For manager connections the host goes into the localPath slot. Transport entries use that
     * same slot for the client IP.
     */
    public void logManagerConnected(final ManagerConnectedEvent managerConnectedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setLocalPath(managerConnectedEvent.getHost());
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[22]));
        this.writeEntry(record);
    }

    /**
     * Uses the same slot as the connect entry, with its own comment key 90.
     */
    public void logManagerDisconnected(final ManagerDisconnectedEvent managerDisconnectedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setLocalPath(managerDisconnectedEvent.getHost());
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[90]));
        this.writeEntry(record);
    }

    /**
     * Records only the monitor name, under comment key 9.
     */
    public void onDirectoryMonitorUpdated(final DirectoryMonitorUpdatedEvent directoryMonitorUpdatedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[9]));
        record.setDescription(directoryMonitorUpdatedEvent.getMonitorName());
        this.writeEntry(record);
    }

    /**
     * Records only the monitor name, under comment key 88.
     */
    public void onDirectoryMonitorDeleted(final DirectoryMonitorDeletedEvent directoryMonitorDeletedEvent) {
        final TransferRecord record = new TransferRecord();
        record.setComment(this.resources.getString(AbstractAuditLogger.stringTable[88]));
        record.setDescription(directoryMonitorDeletedEvent.getMonitorName());
        this.writeEntry(record);
    }
    
    /**
     * Every handler ends by passing exactly one fully filled record here. Subclasses decide where
     * and how the entry is stored.
     */
    protected abstract void writeEntry(final TransferRecord record);

    /**
     * The superclass bindings are made first, then this instance is bound to each event class.
     * Every class comes from its cached field, or is loaded through loadClass14 on first use and
     * stored in that field. synchronized only serialises calls on the same instance, while the
     * class cache and bindCount are static.
     */
    protected synchronized void bindEvents() {
        // The counter is read before super.bindEvents runs, so the increment at the end is based
        // on the value at entry.
        final int bindCount = AbstractAuditLogger.bindCount;
        super.bindEvents();
        context.bind((AbstractAuditLogger.eventClass1==null) ? (AbstractAuditLogger.eventClass1 = loadClass14(AbstractAuditLogger.stringTable[27])) : AbstractAuditLogger.eventClass1, this);
        context.bind((AbstractAuditLogger.eventClass2==null) ? (AbstractAuditLogger.eventClass2 = loadClass14(AbstractAuditLogger.stringTable[63])) : AbstractAuditLogger.eventClass2, this);
        context.bind((AbstractAuditLogger.eventClass3==null) ? (AbstractAuditLogger.eventClass3 = loadClass14(AbstractAuditLogger.stringTable[54])) : AbstractAuditLogger.eventClass3, this);
        context.bind((AbstractAuditLogger.eventClass4==null) ? (AbstractAuditLogger.eventClass4 = loadClass14(AbstractAuditLogger.stringTable[55])) : AbstractAuditLogger.eventClass4, this);
        context.bind((AbstractAuditLogger.eventClass5==null) ? (AbstractAuditLogger.eventClass5 = loadClass14(AbstractAuditLogger.stringTable[33])) : AbstractAuditLogger.eventClass5, this);
        context.bind((AbstractAuditLogger.eventClass6==null) ? (AbstractAuditLogger.eventClass6 = loadClass14(AbstractAuditLogger.stringTable[42])) : AbstractAuditLogger.eventClass6, this);
        context.bind((AbstractAuditLogger.eventClass7==null) ? (AbstractAuditLogger.eventClass7 = loadClass14(AbstractAuditLogger.stringTable[40])) : AbstractAuditLogger.eventClass7, this);
        context.bind((AbstractAuditLogger.eventClass8==null) ? (AbstractAuditLogger.eventClass8 = loadClass14(AbstractAuditLogger.stringTable[56])) : AbstractAuditLogger.eventClass8, this);
        context.bind((AbstractAuditLogger.eventClass9==null) ? (AbstractAuditLogger.eventClass9 = loadClass14(AbstractAuditLogger.stringTable[34])) : AbstractAuditLogger.eventClass9, this);
        context.bind((AbstractAuditLogger.eventClass10==null) ? (AbstractAuditLogger.eventClass10 = loadClass14(AbstractAuditLogger.stringTable[38])) : AbstractAuditLogger.eventClass10, this);
        context.bind((AbstractAuditLogger.eventClass11==null) ? (AbstractAuditLogger.eventClass11 = loadClass14(AbstractAuditLogger.stringTable[57])) : AbstractAuditLogger.eventClass11, this);
        context.bind((AbstractAuditLogger.eventClass12==null) ? (AbstractAuditLogger.eventClass12 = loadClass14(AbstractAuditLogger.stringTable[61])) : AbstractAuditLogger.eventClass12, this);
        context.bind((AbstractAuditLogger.eventClass13==null) ? (AbstractAuditLogger.eventClass13 = loadClass14(AbstractAuditLogger.stringTable[52])) : AbstractAuditLogger.eventClass13, this);
        context.bind((AbstractAuditLogger.eventClass14==null) ? (AbstractAuditLogger.eventClass14 = loadClass14(AbstractAuditLogger.stringTable[62])) : AbstractAuditLogger.eventClass14, this);
        context.bind((AbstractAuditLogger.eventClass15==null) ? (AbstractAuditLogger.eventClass15 = loadClass14(AbstractAuditLogger.stringTable[60])) : AbstractAuditLogger.eventClass15, this);
        context.bind((AbstractAuditLogger.eventClass16==null) ? (AbstractAuditLogger.eventClass16 = loadClass14(AbstractAuditLogger.stringTable[64])) : AbstractAuditLogger.eventClass16, this);
        context.bind((AbstractAuditLogger.eventClass17==null) ? (AbstractAuditLogger.eventClass17 = loadClass14(AbstractAuditLogger.stringTable[47])) : AbstractAuditLogger.eventClass17, this);
        context.bind((AbstractAuditLogger.eventClass18==null) ? (AbstractAuditLogger.eventClass18 = loadClass14(AbstractAuditLogger.stringTable[58])) : AbstractAuditLogger.eventClass18, this);
        context.bind((AbstractAuditLogger.eventClass19==null) ? (AbstractAuditLogger.eventClass19 = loadClass14(AbstractAuditLogger.stringTable[53])) : AbstractAuditLogger.eventClass19, this);
        context.bind((AbstractAuditLogger.eventClass20==null) ? (AbstractAuditLogger.eventClass20 = loadClass14(AbstractAuditLogger.stringTable[41])) : AbstractAuditLogger.eventClass20, this);
        context.bind((AbstractAuditLogger.eventClass21==null) ? (AbstractAuditLogger.eventClass21 = loadClass14(AbstractAuditLogger.stringTable[26])) : AbstractAuditLogger.eventClass21, this);
        context.bind((AbstractAuditLogger.eventClass22==null) ? (AbstractAuditLogger.eventClass22 = loadClass14(AbstractAuditLogger.stringTable[45])) : AbstractAuditLogger.eventClass22, this);
        context.bind((AbstractAuditLogger.eventClass23==null) ? (AbstractAuditLogger.eventClass23 = loadClass14(AbstractAuditLogger.stringTable[39])) : AbstractAuditLogger.eventClass23, this);
        context.bind((AbstractAuditLogger.eventClass24==null) ? (AbstractAuditLogger.eventClass24 = loadClass14(AbstractAuditLogger.stringTable[37])) : AbstractAuditLogger.eventClass24, this);
        context.bind((AbstractAuditLogger.eventClass25==null) ? (AbstractAuditLogger.eventClass25 = loadClass14(AbstractAuditLogger.stringTable[32])) : AbstractAuditLogger.eventClass25, this);
        context.bind((AbstractAuditLogger.eventClass26==null) ? (AbstractAuditLogger.eventClass26 = loadClass14(AbstractAuditLogger.stringTable[29])) : AbstractAuditLogger.eventClass26, this);
        context.bind((AbstractAuditLogger.eventClass27==null) ? (AbstractAuditLogger.eventClass27 = loadClass14(AbstractAuditLogger.stringTable[44])) : AbstractAuditLogger.eventClass27, this);
        context.bind((AbstractAuditLogger.eventClass28==null) ? (AbstractAuditLogger.eventClass28 = loadClass14(AbstractAuditLogger.stringTable[50])) : AbstractAuditLogger.eventClass28, this);
        context.bind((AbstractAuditLogger.eventClass29==null) ? (AbstractAuditLogger.eventClass29 = loadClass14(AbstractAuditLogger.stringTable[30])) : AbstractAuditLogger.eventClass29, this);
        context.bind((AbstractAuditLogger.eventClass30==null) ? (AbstractAuditLogger.eventClass30 = loadClass14(AbstractAuditLogger.stringTable[28])) : AbstractAuditLogger.eventClass30, this);
        context.bind((AbstractAuditLogger.eventClass31==null) ? (AbstractAuditLogger.eventClass31 = loadClass14(AbstractAuditLogger.stringTable[31])) : AbstractAuditLogger.eventClass31, this);
        context.bind((AbstractAuditLogger.eventClass32==null) ? (AbstractAuditLogger.eventClass32 = loadClass14(AbstractAuditLogger.stringTable[43])) : AbstractAuditLogger.eventClass32, this);
        context.bind((AbstractAuditLogger.eventClass33==null) ? (AbstractAuditLogger.eventClass33 = loadClass14(AbstractAuditLogger.stringTable[49])) : AbstractAuditLogger.eventClass33, this);
        context.bind((AbstractAuditLogger.eventClass31==null) ? (AbstractAuditLogger.eventClass31 = loadClass14(AbstractAuditLogger.stringTable[31])) : AbstractAuditLogger.eventClass31, this);
        context.bind((AbstractAuditLogger.eventClass34==null) ? (AbstractAuditLogger.eventClass34 = loadClass14(AbstractAuditLogger.stringTable[46])) : AbstractAuditLogger.eventClass34, this);
        context.bind((AbstractAuditLogger.eventClass35==null) ? (AbstractAuditLogger.eventClass35 = loadClass14(AbstractAuditLogger.stringTable[51])) : AbstractAuditLogger.eventClass35, this);
        context.bind((AbstractAuditLogger.eventClass36==null) ? (AbstractAuditLogger.eventClass36 = loadClass14(AbstractAuditLogger.stringTable[35])) : AbstractAuditLogger.eventClass36, this);
        context.bind((AbstractAuditLogger.eventClass37==null) ? (AbstractAuditLogger.eventClass37 = loadClass14(AbstractAuditLogger.stringTable[36])) : AbstractAuditLogger.eventClass37, this);
        context.bind((AbstractAuditLogger.eventClass38==null) ? (AbstractAuditLogger.eventClass38 = loadClass14(AbstractAuditLogger.stringTable[48])) : AbstractAuditLogger.eventClass38, this);
        context.bind((AbstractAuditLogger.eventClass39==null) ? (AbstractAuditLogger.eventClass39 = loadClass14(AbstractAuditLogger.stringTable[59])) : AbstractAuditLogger.eventClass39, this);
        // The counter only grows while the shared toggle is true. Trace: with the toggle true and
        // the counter 0, binding sets the counter to 1. The next unbind sees 1 and flips the
        // toggle to false, so the following bind leaves the counter at 1.
        if (Event.eventToggle) {
            AbstractAuditLogger.bindCount = 1 + bindCount;
        }
    }

    /**
     * Removes this instance from each event class that bindEvents registered, loading classes
     * through the same cache if needed. super.unbindEvents runs last, the reverse of bindEvents,
     * which calls the superclass first.
     */
    protected synchronized void unbindEvents() {
        final int bindCount = AbstractAuditLogger.bindCount;
        context.unbind((AbstractAuditLogger.eventClass1==null) ? (AbstractAuditLogger.eventClass1 = loadClass14(AbstractAuditLogger.stringTable[27])) : AbstractAuditLogger.eventClass1, this);
        context.unbind((AbstractAuditLogger.eventClass2==null) ? (AbstractAuditLogger.eventClass2 = loadClass14(AbstractAuditLogger.stringTable[63])) : AbstractAuditLogger.eventClass2, this);
        context.unbind((AbstractAuditLogger.eventClass3==null) ? (AbstractAuditLogger.eventClass3 = loadClass14(AbstractAuditLogger.stringTable[54])) : AbstractAuditLogger.eventClass3, this);
        context.unbind((AbstractAuditLogger.eventClass4==null) ? (AbstractAuditLogger.eventClass4 = loadClass14(AbstractAuditLogger.stringTable[55])) : AbstractAuditLogger.eventClass4, this);
        context.unbind((AbstractAuditLogger.eventClass5==null) ? (AbstractAuditLogger.eventClass5 = loadClass14(AbstractAuditLogger.stringTable[33])) : AbstractAuditLogger.eventClass5, this);
        context.unbind((AbstractAuditLogger.eventClass6==null) ? (AbstractAuditLogger.eventClass6 = loadClass14(AbstractAuditLogger.stringTable[42])) : AbstractAuditLogger.eventClass6, this);
        context.unbind((AbstractAuditLogger.eventClass7==null) ? (AbstractAuditLogger.eventClass7 = loadClass14(AbstractAuditLogger.stringTable[40])) : AbstractAuditLogger.eventClass7, this);
        context.unbind((AbstractAuditLogger.eventClass8==null) ? (AbstractAuditLogger.eventClass8 = loadClass14(AbstractAuditLogger.stringTable[56])) : AbstractAuditLogger.eventClass8, this);
        context.unbind((AbstractAuditLogger.eventClass9==null) ? (AbstractAuditLogger.eventClass9 = loadClass14(AbstractAuditLogger.stringTable[34])) : AbstractAuditLogger.eventClass9, this);
        context.unbind((AbstractAuditLogger.eventClass10==null) ? (AbstractAuditLogger.eventClass10 = loadClass14(AbstractAuditLogger.stringTable[38])) : AbstractAuditLogger.eventClass10, this);
        context.unbind((AbstractAuditLogger.eventClass11==null) ? (AbstractAuditLogger.eventClass11 = loadClass14(AbstractAuditLogger.stringTable[57])) : AbstractAuditLogger.eventClass11, this);
        context.unbind((AbstractAuditLogger.eventClass12==null) ? (AbstractAuditLogger.eventClass12 = loadClass14(AbstractAuditLogger.stringTable[61])) : AbstractAuditLogger.eventClass12, this);
        context.unbind((AbstractAuditLogger.eventClass13==null) ? (AbstractAuditLogger.eventClass13 = loadClass14(AbstractAuditLogger.stringTable[52])) : AbstractAuditLogger.eventClass13, this);
        context.unbind((AbstractAuditLogger.eventClass14==null) ? (AbstractAuditLogger.eventClass14 = loadClass14(AbstractAuditLogger.stringTable[62])) : AbstractAuditLogger.eventClass14, this);
        context.unbind((AbstractAuditLogger.eventClass15==null) ? (AbstractAuditLogger.eventClass15 = loadClass14(AbstractAuditLogger.stringTable[60])) : AbstractAuditLogger.eventClass15, this);
        context.unbind((AbstractAuditLogger.eventClass16==null) ? (AbstractAuditLogger.eventClass16 = loadClass14(AbstractAuditLogger.stringTable[64])) : AbstractAuditLogger.eventClass16, this);
        context.unbind((AbstractAuditLogger.eventClass19==null) ? (AbstractAuditLogger.eventClass19 = loadClass14(AbstractAuditLogger.stringTable[53])) : AbstractAuditLogger.eventClass19, this);
        context.unbind((AbstractAuditLogger.eventClass20==null) ? (AbstractAuditLogger.eventClass20 = loadClass14(AbstractAuditLogger.stringTable[41])) : AbstractAuditLogger.eventClass20, this);
        context.unbind((AbstractAuditLogger.eventClass17==null) ? (AbstractAuditLogger.eventClass17 = loadClass14(AbstractAuditLogger.stringTable[47])) : AbstractAuditLogger.eventClass17, this);
        context.unbind((AbstractAuditLogger.eventClass18==null) ? (AbstractAuditLogger.eventClass18 = loadClass14(AbstractAuditLogger.stringTable[58])) : AbstractAuditLogger.eventClass18, this);
        context.unbind((AbstractAuditLogger.eventClass21==null) ? (AbstractAuditLogger.eventClass21 = loadClass14(AbstractAuditLogger.stringTable[26])) : AbstractAuditLogger.eventClass21, this);
        context.unbind((AbstractAuditLogger.eventClass22==null) ? (AbstractAuditLogger.eventClass22 = loadClass14(AbstractAuditLogger.stringTable[45])) : AbstractAuditLogger.eventClass22, this);
        context.unbind((AbstractAuditLogger.eventClass23==null) ? (AbstractAuditLogger.eventClass23 = loadClass14(AbstractAuditLogger.stringTable[39])) : AbstractAuditLogger.eventClass23, this);
        context.unbind((AbstractAuditLogger.eventClass24==null) ? (AbstractAuditLogger.eventClass24 = loadClass14(AbstractAuditLogger.stringTable[37])) : AbstractAuditLogger.eventClass24, this);
        context.unbind((AbstractAuditLogger.eventClass25==null) ? (AbstractAuditLogger.eventClass25 = loadClass14(AbstractAuditLogger.stringTable[32])) : AbstractAuditLogger.eventClass25, this);
        context.unbind((AbstractAuditLogger.eventClass26==null) ? (AbstractAuditLogger.eventClass26 = loadClass14(AbstractAuditLogger.stringTable[29])) : AbstractAuditLogger.eventClass26, this);
        context.unbind((AbstractAuditLogger.eventClass27==null) ? (AbstractAuditLogger.eventClass27 = loadClass14(AbstractAuditLogger.stringTable[44])) : AbstractAuditLogger.eventClass27, this);
        context.unbind((AbstractAuditLogger.eventClass28==null) ? (AbstractAuditLogger.eventClass28 = loadClass14(AbstractAuditLogger.stringTable[50])) : AbstractAuditLogger.eventClass28, this);
        context.unbind((AbstractAuditLogger.eventClass29==null) ? (AbstractAuditLogger.eventClass29 = loadClass14(AbstractAuditLogger.stringTable[30])) : AbstractAuditLogger.eventClass29, this);
        context.unbind((AbstractAuditLogger.eventClass30==null) ? (AbstractAuditLogger.eventClass30 = loadClass14(AbstractAuditLogger.stringTable[28])) : AbstractAuditLogger.eventClass30, this);
        context.unbind((AbstractAuditLogger.eventClass31==null) ? (AbstractAuditLogger.eventClass31 = loadClass14(AbstractAuditLogger.stringTable[31])) : AbstractAuditLogger.eventClass31, this);
        context.unbind((AbstractAuditLogger.eventClass32==null) ? (AbstractAuditLogger.eventClass32 = loadClass14(AbstractAuditLogger.stringTable[43])) : AbstractAuditLogger.eventClass32, this);
        context.unbind((AbstractAuditLogger.eventClass33==null) ? (AbstractAuditLogger.eventClass33 = loadClass14(AbstractAuditLogger.stringTable[49])) : AbstractAuditLogger.eventClass33, this);
        context.unbind((AbstractAuditLogger.eventClass31==null) ? (AbstractAuditLogger.eventClass31 = loadClass14(AbstractAuditLogger.stringTable[31])) : AbstractAuditLogger.eventClass31, this);
        context.unbind((AbstractAuditLogger.eventClass34==null) ? (AbstractAuditLogger.eventClass34 = loadClass14(AbstractAuditLogger.stringTable[46])) : AbstractAuditLogger.eventClass34, this);
        context.unbind((AbstractAuditLogger.eventClass35==null) ? (AbstractAuditLogger.eventClass35 = loadClass14(AbstractAuditLogger.stringTable[51])) : AbstractAuditLogger.eventClass35, this);
        context.unbind((AbstractAuditLogger.eventClass36==null) ? (AbstractAuditLogger.eventClass36 = loadClass14(AbstractAuditLogger.stringTable[35])) : AbstractAuditLogger.eventClass36, this);
        context.unbind((AbstractAuditLogger.eventClass37==null) ? (AbstractAuditLogger.eventClass37 = loadClass14(AbstractAuditLogger.stringTable[36])) : AbstractAuditLogger.eventClass37, this);
        context.unbind((AbstractAuditLogger.eventClass38==null) ? (AbstractAuditLogger.eventClass38 = loadClass14(AbstractAuditLogger.stringTable[48])) : AbstractAuditLogger.eventClass38, this);
        context.unbind((AbstractAuditLogger.eventClass39==null) ? (AbstractAuditLogger.eventClass39 = loadClass14(AbstractAuditLogger.stringTable[59])) : AbstractAuditLogger.eventClass39, this);
        super.unbindEvents();
        // The toggle flips only when the counter read at entry is nonzero. While the counter stays
        // 0, repeated unbinds leave the toggle unchanged.
        if (bindCount != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    /**
     * Fills the four address values shared by all transport entries: server IP in remotePath,
     * server port in status, client IP in localPath and client port in mode. Callers then add
     * their own comment and description before writing.
     */
    private TransferRecord buildTransportEntry(final AbstractTransportEvent abstractTransportEvent) {
        final TransferRecord record = new TransferRecord();
        record.setRemotePath(abstractTransportEvent.getServerIP());
        record.setStatus(abstractTransportEvent.getServerPort());
        record.setLocalPath(abstractTransportEvent.getClientIP());
        record.setMode(abstractTransportEvent.getClientPort());
        return record;
    }
    
    // File system events resolve to this overload, which also records the username.
    private TransferRecord buildTransportEntry(final AbstractFileSystemEvent abstractFileSystemEvent) {
    	// The cast makes Java choose the base overload. Without it, the call would resolve to this
    	// same method and recurse until the stack overflows.
    	final TransferRecord record = this.buildTransportEntry((AbstractTransportEvent) abstractFileSystemEvent);
    	record.setChecksum(abstractFileSystemEvent.getUsername());
    	return record;
    }
    
    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
     * keeps the original as its cause. This lets the loader be called inside the conditional
     * expressions in bindEvents and unbindEvents.
     */
    static Class loadClass14(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    /**
     * Works on a fresh char array from toCharArray. Only a one-character input gets an extra XOR
     * with the form-feed constant, and longer inputs are returned untouched.
     */
    private static char[] toCharArray2(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= '\f';
        }
        return charArray;
    }
    
    // XOR with a repeating five-character key.
    private static String decodeString(final char[] array) {
        // The key character is chosen by the position modulo 5, so positions 0, 5, 10 and so on
        // share one key character. For example, position 7 gives 7 % 5 = 2 and uses the case-2
        // character. The array is changed in place, then copied into an interned String.
        for (int length = array.length, i = 0; i < length; ++i) {
            final char[] array2 = array;
            final int n = i;
            array2[n] ^= switch (i % 5) {
                case 0 -> '^';
                case 1 -> '-';
                case 2 -> ' ';
                case 3 -> 'Z';
                default -> '\f';
            };
        }
        return new String(array).intern();
    }
    
    static {
        // Builds all table entries, plus bundleName, in a fixed order during class initialization,
        // before any instance or static method can use them. The array is assigned to the final
        // field only after every slot is filled.
        final String[] stringTable2 = new String[95];
        // bundleName is assigned first, and the resources initializer of every instance depends on
        // it.
        bundleName = decodeString(toCharArray2(""));
        stringTable2[0] = decodeString(toCharArray2(""));
        stringTable2[1] = decodeString(toCharArray2(""));
        stringTable2[2] = decodeString(toCharArray2(""));
        stringTable2[3] = decodeString(toCharArray2(""));
        stringTable2[4] = decodeString(toCharArray2(""));
        stringTable2[5] = decodeString(toCharArray2(""));
        stringTable2[6] = decodeString(toCharArray2(""));
        stringTable2[7] = decodeString(toCharArray2(""));
        stringTable2[8] = decodeString(toCharArray2(""));
        stringTable2[9] = decodeString(toCharArray2(""));
        stringTable2[10] = decodeString(toCharArray2(""));
        stringTable2[11] = decodeString(toCharArray2(""));
        stringTable2[12] = decodeString(toCharArray2(""));
        stringTable2[13] = decodeString(toCharArray2(""));
        stringTable2[14] = decodeString(toCharArray2(""));
        stringTable2[15] = decodeString(toCharArray2(""));
        stringTable2[16] = decodeString(toCharArray2(""));
        stringTable2[17] = decodeString(toCharArray2(""));
        stringTable2[18] = decodeString(toCharArray2(""));
        stringTable2[19] = decodeString(toCharArray2(""));
        stringTable2[20] = decodeString(toCharArray2(""));
        stringTable2[21] = decodeString(toCharArray2(""));
        stringTable2[22] = decodeString(toCharArray2(""));
        stringTable2[23] = decodeString(toCharArray2(""));
        stringTable2[24] = decodeString(toCharArray2(""));
        stringTable2[25] = decodeString(toCharArray2(""));
        stringTable2[26] = decodeString(toCharArray2(""));
        stringTable2[27] = decodeString(toCharArray2(""));
        stringTable2[28] = decodeString(toCharArray2(""));
        stringTable2[29] = decodeString(toCharArray2(""));
        stringTable2[30] = decodeString(toCharArray2(""));
        stringTable2[31] = decodeString(toCharArray2(""));
        stringTable2[32] = decodeString(toCharArray2(""));
        stringTable2[33] = decodeString(toCharArray2(""));
        stringTable2[34] = decodeString(toCharArray2(""));
        stringTable2[35] = decodeString(toCharArray2(""));
        stringTable2[36] = decodeString(toCharArray2(""));
        stringTable2[37] = decodeString(toCharArray2(""));
        stringTable2[38] = decodeString(toCharArray2(""));
        stringTable2[39] = decodeString(toCharArray2(""));
        stringTable2[40] = decodeString(toCharArray2(""));
        stringTable2[41] = decodeString(toCharArray2(""));
        stringTable2[42] = decodeString(toCharArray2(""));
        stringTable2[43] = decodeString(toCharArray2(""));
        stringTable2[44] = decodeString(toCharArray2(""));
        stringTable2[45] = decodeString(toCharArray2(""));
        stringTable2[46] = decodeString(toCharArray2(""));
        stringTable2[47] = decodeString(toCharArray2(""));
        stringTable2[48] = decodeString(toCharArray2(""));
        stringTable2[49] = decodeString(toCharArray2(""));
        stringTable2[50] = decodeString(toCharArray2(""));
        stringTable2[51] = decodeString(toCharArray2(""));
        stringTable2[52] = decodeString(toCharArray2(""));
        stringTable2[53] = decodeString(toCharArray2(""));
        stringTable2[54] = decodeString(toCharArray2(""));
        stringTable2[55] = decodeString(toCharArray2(""));
        stringTable2[56] = decodeString(toCharArray2(""));
        stringTable2[57] = decodeString(toCharArray2(""));
        stringTable2[58] = decodeString(toCharArray2(""));
        stringTable2[59] = decodeString(toCharArray2(""));
        stringTable2[60] = decodeString(toCharArray2(""));
        stringTable2[61] = decodeString(toCharArray2(""));
        stringTable2[62] = decodeString(toCharArray2(""));
        stringTable2[63] = decodeString(toCharArray2(""));
        stringTable2[64] = decodeString(toCharArray2(""));
        stringTable2[65] = decodeString(toCharArray2(""));
        stringTable2[66] = decodeString(toCharArray2(""));
        stringTable2[67] = decodeString(toCharArray2(""));
        stringTable2[68] = decodeString(toCharArray2(""));
        stringTable2[69] = decodeString(toCharArray2(""));
        stringTable2[70] = decodeString(toCharArray2(""));
        stringTable2[71] = decodeString(toCharArray2(""));
        stringTable2[72] = decodeString(toCharArray2(""));
        stringTable2[73] = decodeString(toCharArray2(""));
        stringTable2[74] = decodeString(toCharArray2(""));
        stringTable2[75] = decodeString(toCharArray2(""));
        stringTable2[76] = decodeString(toCharArray2(""));
        stringTable2[77] = decodeString(toCharArray2(""));
        stringTable2[78] = decodeString(toCharArray2(""));
        stringTable2[79] = decodeString(toCharArray2(""));
        stringTable2[80] = decodeString(toCharArray2(""));
        stringTable2[81] = decodeString(toCharArray2(""));
        stringTable2[82] = decodeString(toCharArray2(""));
        stringTable2[83] = decodeString(toCharArray2(""));
        stringTable2[84] = decodeString(toCharArray2(""));
        stringTable2[85] = decodeString(toCharArray2(""));
        stringTable2[86] = decodeString(toCharArray2(""));
        stringTable2[87] = decodeString(toCharArray2(""));
        stringTable2[88] = decodeString(toCharArray2(""));
        stringTable2[89] = decodeString(toCharArray2(""));
        stringTable2[90] = decodeString(toCharArray2(""));
        stringTable2[91] = decodeString(toCharArray2(""));
        stringTable2[92] = decodeString(toCharArray2(""));
        stringTable2[93] = decodeString(toCharArray2(""));
        stringTable2[94] = decodeString(toCharArray2(""));
        // Publishing the completed array in one assignment keeps stringTable final and fully
        // filled before any method reads it.
        stringTable = stringTable2;
    }
}
