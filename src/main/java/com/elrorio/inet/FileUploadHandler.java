/*
 * Serves requests to open a virtual-file-system file. A session event binds this handler to the
 * session and registers three codecs. Each flagged open message is then resolved to a file,
 * checked against the account and turned into a transfer stream. The stream goes out through a
 * RequestResponseEvent whose response bytes are sent as a DataCommand, and any failure becomes a
 * StatusMessage instead. prepareTarget keeps a fixed order: existence test, truncate or create,
 * permission checks, opening the stream, then the follow-up events.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ListEvent;
import com.elrorio.inet.vfs.MkdirEvent;
import com.elrorio.inet.vfs.CountEvent;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

/**
 * Handles requests to open a file of the virtual file system for reading and/or writing.
 */
public class FileUploadHandler extends BaseAccountHandler implements FlaggedMessageHandler {

	/**
	 * This one array is shared by every session this handler registers on.
	 */
	private static final MessageCodec5[] handlers = new MessageCodec5[]{
		new HeaderCodec(),
		new LongBytesCodec(),
		new ConnectionMessageCodec()
	};

	static Class cachedClass;

    public void handle(SourceEvent event) {
    	Session connection = event.getSource();
    	// The bind key is resolved by name on first use and cached in cachedClass; a missing class
    	// surfaces as NoClassDefFoundError from loadClass.
    	connection.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) : cachedClass, this);
		registerAll(connection, handlers);
    }
    
    public void handle(FlaggedMessage2 fileMessage) {
    	Session connection = fileMessage.getConnection();
    	
    	try {
    		VfsTransferStream transferStream;
    		byte[] response;
    		VirtualFile file = getFileSystemSession(connection).getFile(fileMessage.getText());
    	
    		if (!file.isDirectory()) {
    			transferStream = prepareTarget(fileMessage, file);
    			response = new RequestResponseEvent(connection, transferStream).dispatch().getResponse();
				sendData(connection, fileMessage.getRequestId(), response);
			} else {
				// Directories are refused with a null cause, which sendError maps to status 4.
				sendError(connection, fileMessage.getRequestId(), null);
			}
    	} catch (Throwable t) {
			sendError(connection, fileMessage.getRequestId(), t);
		} finally {
			// Runs on success and failure alike, so the message is marked handled even after an
			// error status was sent.
			fileMessage.setHandled();
		}
    }

    /**
     * Checks access to the target according to the message flags and opens a transfer stream on it.
     */
    protected VfsTransferStream prepareTarget(FlaggedMessage2 fileMessage, VirtualFile target) throws IOException, HandleException, PermissionException {
		Session connection = fileMessage.getConnection();
		Account account = getAccount(connection);
		// Existence is read once here; the later steps do not test it again after truncating or
		// creating the target.
		boolean targetExists = target.exists();

		if (targetExists && fileMessage.isTimestamped()) {
    		throw new IOException();
    	}
    	
    	// truncate an existing target if requested
    	if (targetExists && fileMessage.isSigned()) {
    		checkWritePermission(connection, account, target);
    		truncate(target);
    	}
    	
    	// create a missing target if requested
    	if (!targetExists && fileMessage.isEncrypted()) {
    		checkWritePermission(connection, account, target);
    		create(target);
    	}
    	

    	if (fileMessage.isReadable() && fileMessage.isWritable()) {
			checkReadPermission(connection, account, target);
			checkWritePermission(connection, account, target);
    		VfsTransferStream tStream = VfsTransferStream.openReadWrite(
    				connection, account, target, 0, (fileMessage.isAppendable() ? target.getLength() : 0));
			// These events are dispatched only after the stream has opened without throwing.
			new MkdirEvent(connection, account, target).dispatch();
			new ListEvent(connection, account, target).dispatch();
			
    		return tStream;
    	} else if (fileMessage.isReadable()) {
			checkReadPermission(connection, account, target);
    		VfsTransferStream tStream = VfsTransferStream.openForRead(connection, account, target, 0);
			new MkdirEvent(connection, account, target).dispatch();

    		return tStream;
    	} else if (fileMessage.isWritable()) {
			checkWritePermission(connection, account, target);
    		VfsTransferStream tStream = VfsTransferStream.openForWrite(connection, account, target, (fileMessage.isAppendable() ? target.getLength() : 0) );
    		new ListEvent(connection, account, target).dispatch();

    		return tStream;
    	} else {
    		// With neither the read nor the write flag set, this IOException reaches handle, which
    		// sends status 4.
    		throw new IOException(); 
    	}
	
    }

    protected void truncate(VirtualFile target) throws IOException {
    	// Opens an output stream at offset 0 and closes it at once; create uses the same step for
    	// a missing target.
    	IOTools.close(target.getOutputStream(0));
    }
    
    protected void create(VirtualFile target) throws IOException {
    	IOTools.close(target.getOutputStream(0));
    }

    protected void checkReadPermission(Session connection, Account account, VirtualFile target) throws PermissionException {
    	new CountEvent(connection, account, target).dispatch();
    }

    protected void checkWritePermission(Session connection, Account account, VirtualFile target) throws PermissionException {
    	// Any rejection has to come from the event's handlers as a PermissionException, since this
    	// method returns nothing.
    	new SizeEvent(connection, account, target).fire();
    }

    protected void sendData(Session connection, long requestId, byte[] response) {
    	new DataCommand(connection, requestId, response).send();
    }

	// status 3 for handle exceptions, 4 for any other failure
	protected void sendError(Session connection, long requestId, Throwable t) {
		if (t instanceof HandleException) {
			new StatusMessage(connection, requestId, 3).send();
		} else {
			new StatusMessage(connection, requestId, 4).send();
		}
	}

	/**
	 * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that carries
	 * it as cause, so the inline lazy lookups need no throws clause.
	 */
	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ (char)'C');
		}
		return chars;
	}

	private static String xorDecode(char[] data) {
		for (int i = 0; i < data.length; i++) {
			int mask;
			switch (i % 5) {
				case 0 : mask = 123; break;
				case 1 : mask = 77; break;
				case 2 : mask = 66; break;
				case 3 : mask = 90; break;
				default : mask = 67;
			}
			
			data[i] = (char)(data[i] ^ (char)mask);
		}
		
		return new String(data).intern();
	}
	private static final String lookupName = xorDecode(toXorChars(""));
    
}
