/*
 * Handles file-system commands for a session against its VirtualFileSystem, reached through
 * getFolder. Most handlers follow one pattern: resolve the path, run a permission check that fires
 * or dispatches an event, perform the operation, reply with a numeric code, dispatch a
 * notification event, and mark the incoming event handled in a finally block. A CommandException
 * from getFolder or a check is answered with 530; other failures are mostly answered with 550.
 * Renaming spans two calls that share the session option under optionKey. Setup on a SourceEvent
 * first adds the codecs, then binds this object under class names from the string table.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.vfs.FileException;
import com.elrorio.inet.vfs.ItemEvent2;
import com.elrorio.inet.vfs.MountEvent;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.RecursiveEvent;
import com.elrorio.inet.vfs.ResourceEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.FileOperationRequest;
import com.elrorio.inet.vfs.FileTransferRequest;
import com.elrorio.inet.vfs.ListingEvent;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance implements all these handler interfaces, and bindServices registers that same
 * instance under each class it looks up.
 */
public class StandardHandlers
        extends CommandHandlerBase
        implements CommandEventHandler2, TaskEventHandler2, TypedEventHandler, DescriptorRequest, DataHolderAdapter, PathCommandHandler,
        ChallengeHandler, ListEventHandler, SimpleEventHandler,
        ListHandler2, TransferEventHandler, SessionEventHandler3, NameStringEventHandler, TransferEventHandler6,
        RequestHandler4, ItemEventHandler, TimestampedCommandHandler, StatusEventHandler5, ResponseHandler3, RangeEvent2Handler {
    /**
     * Session option key that holds the VirtualFile chosen by the first rename step until
     * onTransfer reads it and removes it.
     */
    protected static final String optionKey;
    /**
     * Codecs that initHandlers adds to each session.
     */
    protected static final Codec2[] handlers;
    /**
     * String table: entries 0 and 1 are MessageFormat patterns that take a formatted timestamp and
     * an internal path, entries 21 and 22 are SimpleDateFormat patterns, and entries 2 through 20
     * are class names bound in bindServices.
     */
    private static final String[] messages;

    static {
        // Filled through a local array so that messages is assigned only after every entry has
        // been decoded.
        String[] values = new String[23];

        optionKey = decryptString(toXorChars(""));
        values[0] = decryptString(toXorChars(""));
        values[1] = decryptString(toXorChars(""));
        values[2] = decryptString(toXorChars(""));
        values[3] = decryptString(toXorChars(""));
        values[4] = decryptString(toXorChars(""));
        values[5] = decryptString(toXorChars(""));
        values[6] = decryptString(toXorChars(""));
        values[7] = decryptString(toXorChars(""));
        values[8] = decryptString(toXorChars(""));
        values[9] = decryptString(toXorChars(""));
        values[10] = decryptString(toXorChars(""));
        values[11] = decryptString(toXorChars(""));
        values[12] = decryptString(toXorChars(""));
        values[13] = decryptString(toXorChars(""));
        values[14] = decryptString(toXorChars(""));
        values[15] = decryptString(toXorChars(""));
        values[16] = decryptString(toXorChars(""));
        values[17] = decryptString(toXorChars(""));
        values[18] = decryptString(toXorChars(""));
        values[19] = decryptString(toXorChars(""));
        values[20] = decryptString(toXorChars(""));
        values[21] = decryptString(toXorChars(""));
        values[22] = decryptString(toXorChars(""));
        messages = values;
        handlers = new Codec2[]{
                new SizeCodec(), new PlainFormat(), new PingCodec3(), new StringMessageCodec(),
                new ClientNameCodec(), new TextValueFormat(), new EmptyCodec(), new EmptyMarkerCodec(),
                new PlainMessageCodec(), new TextMessageCodec(), new RequestCodec(), new StringResponseCodec(),
                new LineCodec(), new DatedTextFormat(), new DateCodec(), new DateStringCodec(),
                new NamedMessageSerializer(), new SizedPathCodec(), new FileEntryCodec()};
    }

    /**
     * Setup runs in two steps, with codecs added before the service bindings; both steps are
     * protected, so a subclass can change either one.
     */
    public void handle(SourceEvent event) {
        Session session = event.getSource();

        initHandlers(session);
        bindServices(session);
    }

    /**
     * The folder is fetched only to test the session: if getFolder throws CommandException the
     * reply is 530, otherwise it is 202.
     */
    public void handleMessage(ShutdownEvent event) {
        Session session = event.getSession();

        try {
            this.getFolder(session);
            this.reportMessage(session, 202);
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Moves to the parent directory by building a ChangeDirectoryEvent and running it directly;
     * the inner event is marked handled by handleChangeDirectory, and this one is marked after it.
     */
    public void onResult(CommandEvent3 event) {
        Session session = event.getSession();

        this.handleChangeDirectory(new ChangeDirectoryEvent(session, PathUtils.getParentDir()));
        event.setHandled();
    }

    /**
     * Performs the same parent-directory move as onResult, for a different event type.
     */
    public void handle(SimpleEventB event) {
        Session session = event.getSession();

        this.handleChangeDirectory(new ChangeDirectoryEvent(session, PathUtils.getParentDir()));
        event.setHandled();
    }

    public void handleChangeDirectory(ChangeDirectoryEvent event) {
        Session session = event.getSession();

        try {
            // waitForTask runs before the lookup and the root change; a CommandException from it
            // also yields 530.
            this.waitForTask(session);

            VirtualFileSystem fs = this.getFolder(session);
            // Kept before setRoot so that the ItemEvent2 can report both the old and the new
            // directory.
            VirtualFile previous = fs.getRoot();
            VirtualFile target = fs.getFile(event.getPath());

            // A null target makes checkAccess throw when it reads the path, which ends in 550, as
            // does a SecurityException from the check.
            this.checkAccess(fs, target);
            fs.setRoot(target);
            // The 250 reply is sent before the ItemEvent2 is dispatched; an exception from
            // dispatch is still caught and answered with 550.
            this.reportMessage(session, 250);
            new ItemEvent2(session, this.getAccount(session), previous, target, true).dispatch();
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            this.reportMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Creates the directory named by the command; the permission check fires a
     * FileOperationRequest before createDirectory runs.
     */
    public void onEvent(PathCommand2 event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile dir = fs.getFile(event.getValue());

            this.checkCreate(session, dir);
            dir.createDirectory();
            // The 257 reply carries the new directory's internal path followed by the path
            // separator.
            this.sendMessage(session, 257,
                    new StringBuffer().append("").append(dir.getInternalPath()).append(PathUtils.getSeparator()).append("").toString());
            // The ReadEvent is dispatched only after the directory has been created and the reply
            // has been sent.
            new ReadEvent(session, this.getAccount(session), dir, true).dispatch();
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            this.reportMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Delegates to onEvent with the same path, then marks this event handled as well.
     */
    public void handleChallenge(NamedValueCommand event) {
        Session session = event.getSession();

        this.onEvent(new PathCommand2(session, event.getValue()));
        event.setHandled();
    }

    /**
     * Reports the current directory, which is the file system's root, with 257. Only
     * CommandException is caught here; any other exception leaves the method, though finally still
     * marks the event handled.
     */
    public void handle(SimpleNamedEvent event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile current = fs.getRoot();

            this.sendMessage(session, 257,
                    new StringBuffer().append("").append(current.getInternalPath()).append(PathUtils.getSeparator()).append("").toString());
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Delegates to the SimpleNamedEvent handler.
     */
    public void handleSimpleNamedCommand(SimpleNamedCommand event) {
        Session session = event.getSession();

        this.handle(new SimpleNamedEvent(session));
        event.setHandled();
    }

    /**
     * Removes a directory; a path that is not a directory gets 550 without any permission check.
     */
    public void onConnectionEvent(ValueCommand event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile dir = fs.getFile(event.getValue());

            if (dir.isDirectory()) {
                // Throws if deletion is refused, or if the path is the current directory or one of
                // the roots.
                this.checkRemoveDirectory(session, dir, fs);
                dir.delete(false);
                this.reportMessage(session, 250);
                // RecursiveEvent's first flag is true here, for a directory, and false in the
                // file-delete handler.
                new RecursiveEvent(session, this.getAccount(session), dir, true, true).dispatch();
            } else {
                this.reportMessage(session, 550);
            }
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            this.reportMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Delegates to onConnectionEvent with the same value.
     */
    public void handle(TextValueEvent event) {
        Session session = event.getSession();

        this.onConnectionEvent(new ValueCommand(session, event.getValue()));
        event.setHandled();
    }

    /**
     * Deletes a plain file; a directory is refused with 550 and left to onConnectionEvent.
     */
    public void handle(ParameterizedCommand3 event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile file = fs.getFile(event.getArgument());

            if (!file.isDirectory()) {
                // Delete permission is requested through a FileTransferRequest before the file is
                // deleted.
                this.checkDeletePermission(session, file);
                file.delete(false);
                this.reportMessage(session, 250);
                new RecursiveEvent(session, this.getAccount(session), file, false, true).dispatch();
            } else {
                this.reportMessage(session, 550);
            }
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            this.reportMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * First rename step: records the source file and replies 350. Only a null lookup is refused,
     * with 550; the file's existence is not checked here.
     */
    public void handleEvent(NameStringEvent event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile file = fs.getFile(event.getValue());

            if (file == null) {
                throw new Exception();
            } else {
                // Overwrites any source left by an earlier first step.
                session.setOption(StandardHandlers.optionKey, file);
                this.reportMessage(session, 350);
            }
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            this.reportMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Second rename step: renames the stored source to the target named in the text.
     */
    public void onTransfer(TextEvent event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile source = (VirtualFile) session.getOption(StandardHandlers.optionKey);
            VirtualFile target = fs.getFile(event.getText());

            // If no first step has run, no source is stored and the reply is 503.
            if (source != null) {
                this.checkRename(session, source, target, fs);
                source.rename(target);
                this.reportMessage(session, 250);
                new MountEvent(session, this.getAccount(session), source, target, true).dispatch();
            } else {
                this.reportMessage(session, 503);
            }
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            // Failures in this step, including a SecurityException from checkRename, are answered
            // with 553 rather than 550.
            this.reportMessage(session, 553);
        } finally {
            // The option is removed on every outcome, so each stored source serves at most one
            // rename attempt.
            session.removeOption(StandardHandlers.optionKey);
            event.setHandled();
        }
    }

    /**
     * Either sets or reports a file's modification time, depending on whether the command carried
     * a date.
     */
    public void handleRequest(NamedDateRecord event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile file = fs.getFile(event.getName2());
            Date date = event.getDate();

            // Setting the time needs modify permission; the file is not checked for existence
            // first.
            if (date != null) {
                this.checkModify(session, file);
                file.setModificationTime(date.getTime());
                this.reportMessage(session, 200);
            } else if (file.exists()) {
                long modificationTime = file.getModificationTime();
                // The pattern is chosen by whether the time has a millisecond part: 5000 ms leaves
                // a remainder of 0 and uses messages[22], while 5250 ms leaves 250 and uses
                // messages[21].
                SimpleDateFormat format = modificationTime % 1000L == 0L ? new SimpleDateFormat(messages[22]) : new SimpleDateFormat(messages[21]);

                // Reading the time needs no permission check.
                this.sendMessage(session, 213, format.format(new Date(modificationTime)));
            } else {
                this.reportMessage(session, 550);
            }
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            this.reportMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Sets a file's modification time and echoes the formatted timestamp and the path through
     * messages[0]; a file that does not exist gets 550.
     */
    public void handle(TimestampParameter event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile file = fs.getFile(event.getValue());
            Date date = event.getTimestamp();

            if (file.exists()) {
                this.checkModify(session, file);
                // A null timestamp makes getTime throw, which is answered with 550.
                file.setModificationTime(date.getTime());
                this.sendMessage(session, 213,
                        (new MessageFormat(messages[0])).format(new Object[]{event.formatTimestamp(), file.getInternalPath()}));
            } else {
                this.reportMessage(session, 550);
            }
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            this.reportMessage(session, 550);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Works like the TimestampParameter handler, but the path comes from getLabel and the reply
     * uses messages[1].
     */
    public void handleTimestampedCommand(TimestampedCommand event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile file = fs.getFile(event.getLabel());
            Date date = event.getTimestamp();

            if (file.exists()) {
                this.checkModify(session, file);
                file.setModificationTime(date.getTime());
                this.sendMessage(session, 213,
                        (new MessageFormat(messages[1])).format(new Object[]{event.formatTimestamp(), file.getInternalPath()}));
            } else {
                this.reportMessage(session, 550);
            }
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            this.reportMessage(session, 550);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Replies 213 with the file's length in decimal; a file that does not exist gets 550.
     */
    public void visit(ArgumentCommand event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile file = fs.getFile(event.getArgument());

            if (!file.exists()) {
                throw new Exception();
            } else {
                this.sendMessage(session, 213, Long.toString(file.getLength()));
            }
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            this.reportMessage(session, 550);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Replies 250 with a checksum of a byte range, written in lowercase hex by Long.toHexString.
     */
    public void handleRangeEvent(RangeEvent event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile file = fs.getFile(event.getLabel());
            Long start = event.getMinValue();
            Long limit = event.getMaxValue();
            // A missing start reads from offset 0; a missing end passes Long.MAX_VALUE as the
            // limit to StreamUtils.checksum.
            InputStream in = file.getInputStream(start != null ? start.longValue() : 0L);

            try {
                this.sendMessage(session, 250,
                        Long.toHexString(StreamUtils.checksum(in, limit != null ? limit.longValue() : Long.MAX_VALUE)));
            } finally {
                // Closes the stream whether or not the checksum succeeds.
                IOTools.close(in);
            }
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            // Failures while opening or reading the file are answered with 450, unlike the 550
            // used by the other handlers.
            this.reportMessage(session, 450);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Uses the same range handling as handleRangeEvent, but replies with the range's bytes
     * formatted by HexFormat.formatData instead of a checksum.
     */
    public void onRangeEvent(RangeEvent2 event) {
        Session session = event.getSession();

        try {
            VirtualFileSystem fs = this.getFolder(session);
            VirtualFile file = fs.getFile(event.getLabel());
            Long start = event.getMinValue();
            Long limit = event.getMaxValue();
            InputStream in = file.getInputStream(start != null ? start.longValue() : 0L);

            try {
                this.sendMessage(session, 250, HexFormat.formatData(StreamUtils.readBytes(in, limit != null ? limit.longValue() : Long.MAX_VALUE), ""));
            } finally {
                IOTools.close(in);
            }
        } catch (CommandException commandexception) {
            this.reportMessage(session, 530);
        } catch (Throwable throwable) {
            this.reportMessage(session, 450);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Adds the shared static codec array to the session.
     */
    protected void initHandlers(Session session) {
        this.addListeners(session, StandardHandlers.handlers);
    }

    /**
     * Binds this object under the class named by each of entries 2 to 20; if one class cannot be
     * loaded, classForName throws and the later bindings are not made.
     */
    protected void bindServices(Session session) {
        session.bind(classForName(messages[6]), this);
        session.bind(classForName(messages[8]), this);
        session.bind(classForName(messages[11]), this);
        session.bind(classForName(messages[18]), this);
        session.bind(classForName(messages[19]), this);
        session.bind(classForName(messages[17]), this);
        session.bind(classForName(messages[15]), this);
        session.bind(classForName(messages[7]), this);
        session.bind(classForName(messages[20]), this);
        session.bind(classForName(messages[4]), this);
        session.bind(classForName(messages[14]), this);
        session.bind(classForName(messages[5]), this);
        session.bind(classForName(messages[10]), this);
        session.bind(classForName(messages[16]), this);
        session.bind(classForName(messages[2]), this);
        session.bind(classForName(messages[13]), this);
        session.bind(classForName(messages[9]), this);
        session.bind(classForName(messages[12]), this);
        session.bind(classForName(messages[3]), this);
    }

    /**
     * Throws SecurityException when the file's parent disallows subdirectory browsing. No check is
     * made when the parent lookup returns null or the parent has the file's own path.
     */
    protected void checkAccess(VirtualFileSystem fs, VirtualFile file) throws FileException {
        VirtualFile parent = fs.getFile(PathUtils.getParentPath(file.getInternalPath()));

        if (parent != null) {
            if (!parent.hasSamePath(file) && !parent.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
                throw new SecurityException();
            }
        }
    }

    /**
     * Asks for delete permission by firing a FileTransferRequest; a PermissionException or
     * CommandException from it propagates to the caller.
     */
    protected void checkDeletePermission(Session session, VirtualFile file) throws PermissionException, CommandException {
        (new FileTransferRequest(session, this.getAccount(session), file)).fire();
    }

    // The current directory and any root directory must not be removed.
    protected void checkRemoveDirectory(Session session, VirtualFile dir, VirtualFileSystem fs) throws PermissionException, CommandException {
        // Delete permission is checked first, so a refusal from it is thrown before the path tests
        // run.
        this.checkDeletePermission(session, dir);
        if (fs.getRoot().hasSamePath(dir) || this.hasSubdirectory(dir, fs)) {
            throw new SecurityException();
        }
    }

    /**
     * Returns true only when dir has the same path as an entry of fs.getRoots(); an empty array
     * gives false.
     */
    protected boolean hasSubdirectory(VirtualFile dir, VirtualFileSystem fs) {
        VirtualFile[] roots = fs.getRoots();

        for (int i = 0; i < roots.length; ++i) {
            if (roots[i].hasSamePath(dir)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Create permission is requested by firing a FileOperationRequest.
     */
    protected void checkCreate(Session session, VirtualFile dir) throws PermissionException, CommandException {
        (new FileOperationRequest(session, this.getAccount(session), dir)).fire();
    }

    /**
     * Dispatches a ResourceEvent for the source and target, then refuses to rename any path equal
     * to a root.
     */
    protected void checkRename(Session session, VirtualFile source, VirtualFile dest, VirtualFileSystem fs) throws PermissionException, CommandException {
        (new ResourceEvent(session, this.getAccount(session), source, dest)).dispatch();
        if (this.hasSubdirectory(source, fs)) {
            throw new SecurityException();
        }
    }

    /**
     * Modify permission is requested by firing a ListingEvent.
     */
    protected void checkModify(Session session, VirtualFile dir) throws PermissionException, CommandException {
        (new ListingEvent(session, this.getAccount(session), dir)).fire();
    }

    /**
     * Only a one-char input is changed here, XORed with 71, before decryptString applies its own
     * key.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 71);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5, so the caller's array is modified,
     * and returns the interned String.
     */
    private static String decryptString(char[] encoded) {
        char[] chars = encoded;
        int length = encoded.length;

        for (int i = 0; length > i; ++i) {
            char[] target = chars;
            int index = i;

            target[index] = (char) (target[index] ^ (i % 5 == 0 ? 76 : (i % 5 == 1 ? 39 : (i % 5 == 2 ? 81 : (i % 5 == 3 ? '\r' : 'G')))));
        }

        return (new String(chars)).intern();
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }
}
