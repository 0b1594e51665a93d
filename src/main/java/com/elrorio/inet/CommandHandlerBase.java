package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.Reply;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class CommandHandlerBase
{

	protected static final String listenersKey = decodeString(toXorChars(""));
	protected static final String statusKey = decodeString(toXorChars(""));
	protected static final String accountKey = decodeString(toXorChars(""));
	protected static final String groupKey = decodeString(toXorChars(""));
	protected static final String folderKey = decodeString(toXorChars(""));
	protected static final String connectionKey = decodeString(toXorChars(""));
	protected static final String localeKey = decodeString(toXorChars(""));
	protected static final String flagKey = decodeString(toXorChars(""));
	protected static final String runningTaskKey = decodeString(toXorChars(""));
	protected static final String bundleBaseName = decodeString(toXorChars(""));;

	public CommandHandlerBase() 
	{
	}

	protected void addListeners(EventContext context, Codec2[] codecs) 
	{
		CommandCodec commandCodec = (CommandCodec)context.getOption(listenersKey);
		for(int i = 0; i < codecs.length; i++) {
			commandCodec.register(codecs[i]);
		}
	}

	protected String getLocalizedString(EventContext context, String code) 
	{
		Locale locale = (Locale)context.getOption(localeKey);
		return ResourceBundle.getBundle(bundleBaseName, locale).getString(code);
	}

	protected String getLocalizedMessage(EventContext context, int code) 
	{
		return getLocalizedString(context, Integer.toString(code));
	}

	protected void reportMessage(EventContext context, int code) 
	{
		sendMessage(context, code, getLocalizedMessage(context, code));
	}

	protected void sendMessage(EventContext context, int code, String message) 
	{
		new Reply((Session)context, code, message).dispatch3();
	}

	protected Account getAccount(EventContext context) throws CommandException {
		Account account = (Account)context.getOption(accountKey);
		if(account == null) {
			throw new CommandException();
		}
		return account;
	}

	protected Group getGroup(EventContext context) {
		return (Group)context.getOption(groupKey);
	}

	protected VirtualFileSystem getFolder(EventContext context) throws CommandException {
		VirtualFileSystem folder = (VirtualFileSystem)context.getOption(folderKey);
		if(folder == null) {
			throw new CommandException();
		}
		return folder;
	}
	protected boolean isFlagSet(EventContext context) {
		Boolean value = (Boolean)context.getOption(flagKey);
		return value != null && value.booleanValue();
	}

	protected StreamTransferTask runTask(Session session) throws HandleException {
		return new ResultEvent2(session, true).dispatch().getResult();
	}

	protected void initSession(Session session) {
		new DispatchEvent(session).dispatch();
	}

	protected void checkAccess(Session session, VirtualFile file) {
		if(file.isSecured() && !isFlagSet(session)) {
			throw new SecurityException();
		}
	}

	protected void checkSocketAccess(Session context, VirtualFile file) {
		if(file.isSecured() && context.getConnection() instanceof SocketConnection) {
			throw new SecurityException();
		}
	}

	protected void waitForTask(EventContext context) {
		StreamTransferTask task = (StreamTransferTask)context.getOption(runningTaskKey);
		if(task != null) {
			task.waitUntilDone();
		}
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= '\f';
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants.
	private static String decodeString(char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= (i % 5) == 0 ? '\u0010' :
						(i % 5) == 1 ? '\u0005' :
						(i % 5) == 2 ? '\'' :
						(i % 5) == 3 ? 'N' : '\f';
		}
		return new String(chars).intern();
	}
}
