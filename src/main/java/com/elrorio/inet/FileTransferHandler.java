/*
 * Carries out a session's file transfers. Retrieve reads from an offset, store writes from an
 * offset, append writes at the current file length, and store-unique writes a newly created file
 * from zero. onStatus records a restart offset as a session option. Every transfer method removes
 * that option in finally, so an offset affects at most the next transfer. Each transfer follows
 * the same order: resolve the file, run the permission checks, open the stream, dispatch a file
 * event, then start a StreamTransferTask with a listener. Exceptions map to reply codes: 530 for
 * CommandException, 552 for PermissionException, 450 for any other Throwable, and no reply for
 * HandleException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.vfs.CountEvent;
import com.elrorio.inet.vfs.ListEvent;
import com.elrorio.inet.vfs.MkdirEvent;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles the file transfer commands of a session: retrieve, store, append,
 * store unique and the restart offset used by the next transfer.
 */
public class FileTransferHandler extends CommandHandlerBase
    implements CommandEventHandler2, ReadRequestHandler, StatusListener, FileHandler,
               TransferEventHandler3, ControlEventHandler, ResponseHandler {


    /** Session option holding the restart offset of the next transfer. */
    protected static final String optionKey = decodeString(decodeChars(""));
    /**
     * Codecs added to every session by registerHandlers.
     */
    protected static final Codec2[] handlers = {
        new NameMessageCodec(), new LongMessageCodec(), new StringMessageCodec3(),
        new ResponseCodec(), new TextMessageCodec3()};

    public FileTransferHandler() {
    }

    /**
     * Codecs are added before the handler classes are bound for the session.
     */
    public void handle(SourceEvent evt) {
        Session sess = evt.getSession();
        registerHandlers(sess);
        bindClasses(sess);
    }

    public void visit(ValueEvent writeDataEvent) {
        Session sess = writeDataEvent.getSession();
        try {
            VirtualFile targetFile = getFolder(sess).getFile(writeDataEvent.getValue());
            checkWritable(sess, targetFile);
            checkAccess(sess, targetFile);
            OutputStream
                out = targetFile.getOutputStream(targetFile.getLength());
            StreamTransferTask task = runTask(sess);
            ListEvent event = new ListEvent(sess, getAccount(sess), targetFile);
            event.dispatch();
            // The final argument is false for append and plain store, and true only for
            // store-unique.
            task.startOutput(
                out, new TransferListener2(sess, getAccount(sess), targetFile,
                                                    task, false));
        } catch (CommandException commandexception) {
            reportMessage(sess, 530);
        } catch (PermissionException permissionexception) {
            reportMessage(sess, 552);
        } catch (HandleException handleexception) {
        } catch (Throwable error) {
            reportMessage(sess, 450);
        } finally {
            // Clears the restart offset even when the transfer failed, so it cannot carry over to
            // a later command.
            sess.removeOption(optionKey);
            writeDataEvent.setHandled();
        }
    }

    public void onStatus(StatusEvent statusEvent) {
        Session sess = statusEvent.getSession();
        try {
            // Called only for the CommandException it may throw, which becomes reply 530 before
            // any offset is stored.
            getFolder(sess);
            // The value is stored as a Long, which the transfer methods cast back from the session
            // option.
            sess.setOption(optionKey,
                           new Long(statusEvent.getValue()));
            reportMessage(sess, 350);
        } catch (CommandException commandexception) {
            reportMessage(sess, 530);
        } finally {
            statusEvent.setHandled();
        }
    }

    public void handleFile(com.elrorio.inet.ValidatedCommand validatedCommand) {
        Session sess = validatedCommand.getSession();
        try {
            VirtualFile targetFile = getFolder(sess).getFile(validatedCommand.
                getArgument());
            // Retrieve runs verifyAccess, while the store variants run checkWritable. Both are
            // followed by checkAccess.
            verifyAccess(sess, targetFile);
            checkAccess(sess, targetFile);
            // If no offset is stored, reading starts at 0. For example, after onStatus with 500,
            // the read starts at byte 500 and the option is then removed.
            Long offset = (Long)sess.getOption(optionKey);
            InputStream
                in = targetFile.getInputStream(
                    (offset != null) ? offset.longValue() : ((long)(0)));
            StreamTransferTask task = runTask(sess);
            (new MkdirEvent(sess, getAccount(sess), targetFile)).dispatch();
            task.startInput(in,
                                          new TransferListener(sess,
                                              getAccount(sess),
                                              targetFile,
                                              task));
        } catch (CommandException commandexception) {
            reportMessage(sess, 530);
        } catch (PermissionException permissionexception) {
            reportMessage(sess, 552);
        } catch (HandleException handleexception) {
        } catch (Throwable error) {
            reportMessage(sess, 450);
        } finally {
            sess.removeOption(optionKey);
            validatedCommand.setHandled();
        }

    }

    public void handle(NameCommand nameCommand) {
        Session sess = nameCommand.getSession();
        try {
            VirtualFile targetFile = getFolder(sess).getFile(nameCommand.getValue());
            checkWritable(sess, targetFile);
            checkAccess(sess, targetFile);
            Long offset = (Long)sess.getOption(optionKey);
            // Store writes from the stored restart offset, or from 0 when none is set.
            OutputStream out = targetFile.getOutputStream((offset != null)
                ? offset.longValue() : ((long)(0)));
            StreamTransferTask task = runTask(sess);
            ListEvent event = new ListEvent(sess, getAccount(sess), targetFile);
            event.dispatch();
            task.startOutput(
                out, new TransferListener2(sess, getAccount(sess), targetFile,
                                                    task, false));
        } catch (CommandException commandexception) {
            reportMessage(sess, 530);
        } catch (PermissionException permissionexception) {
            reportMessage(sess, 552);
        } catch (HandleException handleexception) {
        } catch (Throwable error) {
            reportMessage(sess, 450);
        } finally {
            sess.removeOption(optionKey);
            nameCommand.setHandled();
        }
    }

    public void handleTextMessage(TextMessageEvent evt) {
        Session sess = evt.getSession();
        try {
            // Creates a new file with a unique name under the root of the current folder, using
            // the event text, and writes it from offset 0.
            VirtualFile targetFile =
                getFolder(sess).getRoot().createUniqueFile(evt.getText());
            checkWritable(sess, targetFile);
            checkAccess(sess, targetFile);
            OutputStream
                out = targetFile.getOutputStream((long)(0));
            StreamTransferTask task = runTask(sess);
            ListEvent event = new ListEvent(sess, getAccount(sess), targetFile);
            event.dispatch();
            task.startOutput(
                out, new TransferListener2(sess, getAccount(sess), targetFile,
                                                    task, true));
        } catch (CommandException commandexception) {
            reportMessage(sess, 530);
        } catch (PermissionException permissionexception) {
            reportMessage(sess, 552);
        } catch (HandleException handleexception) {
        } catch (Throwable error) {
            reportMessage(sess, 450);
        } finally {
            sess.removeOption(optionKey);
            evt.setHandled();
        }
    }

    public void handleResponse(SimpleCommand2 command) {
        // Discards any pending restart offset when this response event arrives.
        command.getSession().removeOption(optionKey);
    }

    protected void registerHandlers(Session sess) {
        addListeners(sess, handlers);
    }

    protected void bindClasses(Session sess) {
        // Each of the six classes is loaded on first use, cached in its static field, and then
        // bound to this handler for the session.
        sess.bind((contextClass != null) ? contextClass : (contextClass = loadClass(strings[2])), this);
        sess.bind((requestClass != null) ? requestClass : (requestClass = loadClass(strings[5])), this);
        sess.bind((sessionClass != null) ? sessionClass : (sessionClass = loadClass(strings[1])), this);
        sess.bind((handlerClass != null) ? handlerClass : (handlerClass = loadClass(strings[3])), this);
        sess.bind((eventClass != null) ? eventClass : (eventClass = loadClass(strings[4])), this);
        sess.bind((taskClass != null) ? taskClass : (taskClass = loadClass(strings[0])), this);
    }

    protected void verifyAccess(Session sess, VirtualFile file)
        throws PermissionException, CommandException {
        // Dispatches a CountEvent for the file. The method declares PermissionException and
        // CommandException, which callers turn into replies 552 and 530.
        CountEvent event = new CountEvent(sess, getAccount(sess), file);
        event.dispatch();
    }

    protected void checkWritable(Session sess, VirtualFile file)
        throws PermissionException, CommandException {
        // Uses fire rather than dispatch for the SizeEvent. The declared exceptions map to the
        // same replies as in verifyAccess.
        SizeEvent event = new SizeEvent(sess, getAccount(sess), file);
        event.fire();

    }

    private static final String[] strings;

    static {
        // The decoded names are indexed in the order that bindClasses reads them from strings.
        String decoded[] = new String[6];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        decoded[5] = decodeString(decodeChars(""));
        strings = decoded;
    }

    static Class contextClass;
    static Class requestClass;
    static Class sessionClass;
    static Class handlerClass;
    static Class eventClass;
    static Class taskClass;

    static Class loadClass(String class_name) {
        try {
            return Class.forName(class_name);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Converts the checked lookup failure into an unchecked error, keeping the original as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }


    // XOR-decodes an obfuscated string constant with a five-byte key.
    private static String decodeString(char[] c) {
        for (int i = 0, len = c.length; len > i; i++) {
            // The key position is i % 5. For example, i = 9 gives 9 % 5 = 4, so it uses 0x3a.
            c[i] ^= ((i % 5 == 0) ?
                0x000e :
                (i % 5 == 1) ?
                0x0050 :
                (i % 5 == 2) ?
                0x004a :
                (i % 5 == 3) ? 0x0054 : 0x003a);
        }

        return new String(c).intern();
    }

    private static char[] decodeChars(String s) {
        char c[] = s.toCharArray();
        // Only one-character input gets this extra XOR with 0x3a. Other lengths pass through
        // unchanged.
        if (1 == c.length) {
            c[0] = ((char)(c[0] ^ 0x3a));
        }
        return c;
    }

}
