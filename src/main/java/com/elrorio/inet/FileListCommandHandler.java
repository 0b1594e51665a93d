/*
 * Serves directory-listing and single-entry status commands for a session. On a session source
 * event it registers the codec set, then binds four event types to this handler; the types are
 * looked up by class name and cached in static fields. The three listing entry points resolve a
 * path, run two access checks, list the directory if browsing is allowed, and filter by wildcard.
 * Each entry is then formatted with that entry point's own format and the encoded text is streamed
 * through a transfer task. The status entry point instead sends a single 250 reply, and failures
 * map to reply 530 or 450.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.vfs.FileRemovalRequest;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.NameFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;
import com.elrorio.util.Wildcard;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.ByteArrayInputStream;

public class FileListCommandHandler extends CommandHandlerBase
        implements CommandEventHandler2, ResponseEventHandler2, PacketHandler, JobEventHandler, SessionListener {
 
	
    /**
     * Formats shared by all instances: unixFormat is the default per-instance format, nameFormat
     * serves onEvent, and detailFormat serves handlePacket and the status reply.
     */
    protected static final FileInfoFormat unixFormat = new UnixFormat();
    protected static final FileInfoFormat nameFormat = new NameFormat();
    protected static final FileInfoFormat detailFormat = new FileInfoLineFormat();

    /**
     * Codecs added to every session in runHandlers.
     */
    protected static final Codec2[] handlers = {
        new TextTypeCodec(), new StatusMessageCodec(), new StringMessageCodec2(), new CommandArgsSerializer()
    };

    /**
     * Used only by handle10; set at construction and never null.
     */
    private final FileInfoFormat format;
    /**
     * Filled on first use in bindEventTypes; being static, each resolved class is reused by every
     * instance and session.
     */
    static Class firstBindType;
    static Class secondBindType;
    static Class thirdBindType;
    static Class fourthBindType; 
     
	/**
	 * Built once at class load. By use: index 0 is a system property key for the line separator,
	 * and 1 is the fallback separator, also placed between the parts of the status reply. Index 2
	 * names the encoding passed to StringTools.encode, 3 to 6 are class names bound to this
	 * handler, and 8 and 7 open and close the status reply.
	 */
	private static final String[] strings = {
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
		 xorDecode(toXorChars("")),
	};

    public FileListCommandHandler() {
        this(unixFormat);
    }

    public FileListCommandHandler(FileInfoFormat fileInfoFormat) {
        // A null format is rejected here, so format is never null afterwards.
        Assert.notNull(fileInfoFormat);
        format = fileInfoFormat;
    }

    public void handle(SourceEvent e) {
        final Session source = e.getSource();
        // Codecs are registered first, then the four event types are bound to this handler for the
        // session.
        runHandlers(source);
        bindEventTypes(source);
    }

    public void handle10(TransferCommand transferCommand) {
        Session connection = transferCommand.getConnection();
        try {
            VirtualFileSystem folder = getFolder(connection);
            String cmdArgs = transferCommand.getValue();
            // A wildcard argument is never resolved as a path; it lists the root and filters by
            // pattern. Example: "*.txt" lists the root filtered to matches, "docs" lists docs
            // unfiltered, and "" lists the root.
            boolean isWildcard = Wildcard.isWildcard(cmdArgs);
            VirtualFile virtualFile = (cmdArgs.length() > 0 && !isWildcard) ?
                    folder.getFile(cmdArgs) : folder.getRoot();
            // checkAccess2 fires a FileRemovalRequest and checkAccess is the inherited check; a
            // throw from either stops the command before anything is listed.
            checkAccess2(connection, virtualFile);
            checkAccess(connection, virtualFile);

            FileInfo[] fileInfoArray;
            // Without subdirectory browsing permission the listing is empty rather than an error,
            // so the client still receives a transfer, just with no lines.
            if (virtualFile.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
                fileInfoArray = folder.list(virtualFile);
            } else {
                fileInfoArray = new FileInfo[0];
            }

            // FileInfoFilter always applies; with a wildcard it is wrapped so that entries must
            // also match the pattern.
            fileInfoArray = (isWildcard ? new WildcardFilter(new Wildcard(cmdArgs), new FileInfoFilter()) : new FileInfoFilter())
                    .filter(fileInfoArray);

            String information = formatListing(fileInfoArray, format);
            // The whole listing is encoded with the encoding named by strings[2] and held in
            // memory before the transfer starts.
            ByteArrayInputStream inputStream =
                    new ByteArrayInputStream(StringTools.encode(information, strings[2]));
            StreamTransferTask transferTask = runTask(connection);
            // The listener receives the session, account, target and task so it can act when the
            // streamed transfer ends.
            TransferCompletionListener transferCompletionListener =
                    new TransferCompletionListener(connection, getAccount(connection), virtualFile, transferTask);
            transferTask.startInput(inputStream, transferCompletionListener);
        } catch (CommandException e) {
            reportMessage(connection, 530);
        } catch (HandleException e) {
            //do nothing
        } catch (Throwable t) {
            reportMessage(connection, 450);
        } finally {
            transferCommand.setHandled();
        }
    }

    /**
     * Same flow as handle10, but the argument comes from the event text and each entry is
     * formatted with detailFormat.
     */
    public void handlePacket(TextEvent2 textEvent) {
        Session connection = textEvent.getConnection();
        try {
            VirtualFileSystem folder = getFolder(connection);
            String cmdArgs = textEvent.getText();
            boolean isWildcard = Wildcard.isWildcard(cmdArgs);
            VirtualFile virtualFile = (cmdArgs.length() > 0 && !isWildcard) ?
                    folder.getFile(cmdArgs) : folder.getRoot();
            checkAccess2(connection, virtualFile);
            checkAccess(connection, virtualFile);

            FileInfo[] fileInfoArray;
            if (virtualFile.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
                fileInfoArray = folder.list(virtualFile);
            } else {
                fileInfoArray = new FileInfo[0];
            }

            fileInfoArray = (isWildcard ? new WildcardFilter(new Wildcard(cmdArgs), new FileInfoFilter()) : new FileInfoFilter())
                    .filter(fileInfoArray);

            String information = formatListing(fileInfoArray, detailFormat);
            ByteArrayInputStream inputStream =
                    new ByteArrayInputStream(StringTools.encode(information, strings[2]));
            StreamTransferTask transferTask = runTask(connection);
            TransferCompletionListener transferCompletionListener =
                    new TransferCompletionListener(connection, getAccount(connection), virtualFile, transferTask);
            transferTask.startInput(inputStream, transferCompletionListener);
        } catch (CommandException e) {
            reportMessage(connection, 530);
        } catch (HandleException e) {
            //do nothing
        } catch (Throwable t) {
            reportMessage(connection, 450);
        } finally {
            textEvent.setHandled();
        }
    }

    /**
     * Single-entry status: an empty argument means the root, and wildcards are not treated
     * specially.
     */
    public void handle(NamedArgument namedArgument) {
        Session connection = namedArgument.getConnection();
        try {
            VirtualFileSystem folder = getFolder(connection);
            String cmdArgs = namedArgument.getArgument();
            VirtualFile virtualFile = cmdArgs.length() > 0 ?
                    folder.getFile(cmdArgs) : folder.getRoot();
            checkAccess2(connection, virtualFile);
            // The parent is resolved in the same file system. checkSameDirectory throws
            // SecurityException when the parent's path differs from the target's and the parent
            // forbids subdirectory browsing.
            String parentPath = PathUtils.getParentPath(virtualFile.getInternalPath());
            VirtualFile parentDir = folder.getFile(parentPath);
            checkSameDirectory(parentDir, virtualFile);
            // Only the first listed entry is used; an empty array throws
            // ArrayIndexOutOfBoundsException, which the Throwable branch turns into 450.
            FileInfo fileInfo = folder.list(virtualFile)[0];

            // The reply is header, name, separator, detail line, separator and trailer, sent
            // together as one 250 message.
            StringBuffer buffer = new StringBuffer(strings[8]).append(fileInfo.getName());
            buffer.append(strings[1]).append(detailFormat.format(fileInfo));
            buffer.append(strings[1]).append(strings[7]);
            sendMessage(connection, 250, buffer.toString());
        } catch (CommandException e) {
            reportMessage(connection, 530);
        } catch (Throwable t) {
            reportMessage(connection, 450);
        } finally {
            namedArgument.setHandled();
        }
    }

    /**
     * Same flow as handle10, using the event's second value and nameFormat.
     */
    public void onEvent(DualValueEvent dualValueEvent) {
        Session connection = dualValueEvent.getConnection();
        try {
            VirtualFileSystem folder = getFolder(connection);
            String cmdArgs = dualValueEvent.getSecond();
            boolean isWildcard = Wildcard.isWildcard(cmdArgs);
            VirtualFile virtualFile = (cmdArgs.length() > 0 && !isWildcard) ?
                    folder.getFile(cmdArgs) : folder.getRoot();
            checkAccess2(connection, virtualFile);
            checkAccess(connection, virtualFile);

            FileInfo[] fileInfoArray;
            if (virtualFile.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
                fileInfoArray = folder.list(virtualFile);
            } else {
                fileInfoArray = new FileInfo[0];
            }

            fileInfoArray = (isWildcard ? new WildcardFilter(new Wildcard(cmdArgs), new FileInfoFilter()) : new FileInfoFilter())
                    .filter(fileInfoArray);

            String information = formatListing(fileInfoArray, nameFormat);
            ByteArrayInputStream inputStream =
                    new ByteArrayInputStream(StringTools.encode(information, strings[2]));

            StreamTransferTask transferTask = runTask(connection);
            TransferCompletionListener transferCompletionListener =
                    new TransferCompletionListener(connection, getAccount(connection), virtualFile, transferTask);
            transferTask.startInput(inputStream, transferCompletionListener);
        } catch (CommandException e) {
            reportMessage(connection, 530);
        } catch (HandleException e) {
            //do nothing
        } catch (Throwable t) {
            reportMessage(connection, 450);
        } finally {
            dualValueEvent.setHandled();
        }
    }

    protected void runHandlers(Session connection) {
        addListeners(connection, handlers);
    }

    protected void bindEventTypes(Session connection) {
        // Each type is resolved on first call and cached in its static field; a class that cannot
        // be found surfaces as NoClassDefFoundError.
        connection.bind(firstBindType == null?(firstBindType = classForName(strings[6])):firstBindType, this);
        connection.bind(secondBindType == null?(secondBindType = classForName(strings[5])):secondBindType, this);
        connection.bind(thirdBindType == null?(thirdBindType = classForName(strings[4])):thirdBindType, this);
        connection.bind(fourthBindType == null?(fourthBindType = classForName(strings[3])):fourthBindType, this);
    }

    protected void checkAccess2(Session connection, VirtualFile file) throws PermissionException, CommandException {
        // Access is checked by firing a FileRemovalRequest for the account and file; a
        // PermissionException or CommandException from firing reaches the caller.
        FileRemovalRequest event = new FileRemovalRequest(connection, getAccount(connection), file);
        event.fire();
    }

    protected void checkSameDirectory(VirtualFile requestDir, VirtualFile currentDir) {
        // Nothing is checked when the parent is null or has the same internal path as the target.
        if (requestDir != null && !requestDir.getInternalPath().equals(currentDir.getInternalPath())) {
            if (!requestDir.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
                throw new SecurityException();
            }
        }
    }

    // private methods

    private String formatListing(FileInfo[] fileInfoArray, FileInfoFormat fileInfoFormat) {
        StringBuffer buffer = new StringBuffer();
        // Every entry, the last included, is followed by the separator, which falls back to
        // strings[1] when the property is unset. Example: two entries give "a", separator, "b",
        // separator, while an empty array gives an empty string.
        String lineBreak = System.getProperty(strings[0]);
        if (lineBreak == null) {
            lineBreak = strings[1];
        }

        for (int i = 0; i < fileInfoArray.length; i++) {
            buffer.append(fileInfoFormat.format(fileInfoArray[i])).append(lineBreak);
        }

        return buffer.toString();
    }
    
    // eof private methods
    
    
    
    
     
  	  static Class classForName(String str) {
		try {
			// A ClassNotFoundException is rethrown as NoClassDefFoundError with the original as
			// its cause, so callers need no checked handling.
			return Class.forName(str);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	  } 
	  
    
    private static char [] toXorChars(String s){
  	   // A one-character input gets an extra XOR with a fixed value before xorDecode; input of any
  	   // other length passes through unchanged.
  	   char [] c = s.toCharArray();
  	   if(c.length == 1)
  		   c[0] ^= 97;
  	   return c;
     } 
     
    private static String xorDecode(char [] c){ 
     	   // XORs each char in place with one of five constants picked by index mod 5, then
     	   // interns the result.
     	   for(int i = 0,n = c.length; i < n; i++){ 
     		   c[i] ^= (i % 5 ==0 ? 45 : (i%5 == 1 ? 117 : ( i%5 == 2 ? 23 : ( i%5 == 3 ? 24 : 97))));
     	   } 
     	   return new String(c).intern();      
     }
}
