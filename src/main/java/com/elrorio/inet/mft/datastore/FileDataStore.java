/*
 * Keeps accounts and groups in two in-memory object stores, keyed by login and by group name, and
 * mirrors each store in its own XML file inside one directory. The constructor creates or checks
 * the directory, loads both files, and only then binds to the event context, so no event reaches a
 * half-loaded store. Every handler is synchronized on the instance. A change is made in memory
 * first and the whole file is then rewritten; after that the request is marked handled and an
 * updated or deleted event is fired. A failed write is logged and leaves the request unhandled,
 * but the change stays in memory.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.inet.vfs.PermissionsDelegateEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.Serializer;
import com.elrorio.util.serialization.SerializerFactory;
import com.elrorio.util.serialization.xml.XMLSerializer;
import com.elrorio.util.serialization.xml.XMLSerializerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public final class FileDataStore extends BindableEventHandler implements GetAccountHandler, AccountCountHandler, ListAccountsHandler, UpdateAccountHandler, DeleteAccountHandler, GetOrCreateAccountHandler, GetGroupHandler, ListGroupsHandler, UpdateGroupHandler, DeleteGroupHandler {

	/**
	 * One XML factory is shared by all instances, for loading and for saving both files.
	 */
	private static final SerializerFactory serializerFactory = new XMLSerializerFactory();
	private static final String accountsFileName = decode(toChars(""));
	private static final String groupsFileName = decode(toChars(""));
	private static final String initializedMessage = decode(toChars(""));
	private static final String notDirectoryMessage = decode(toChars(""));
	private static final String createDirectoryMessage = decode(toChars(""));
	private static final String toStringSuffix = decode(toChars(""));
	private static final String toStringPrefix = decode(toChars(""));
	private static final String storeFailedMessage = decode(toChars(""));

	static {
		// This runs when the class initializes, so both delegates are registered before any
		// constructor deserializes a file.
		XMLSerializer.registerDelegate(new PermissionsDelegateEntry());
		XMLSerializer.registerDelegate(new GroupDelegateEntry());
	}


	private final File directory;
	private final File accountsFile;
	/**
	 * Account store keyed by Account.getLogin(); it holds the same content as accountsFile after
	 * each successful save.
	 */
	private final ObjectStore accounts;
	private final File groupsFile;
	/**
	 * Group store keyed by Group.getName(), mirrored in groupsFile.
	 */
	private final ObjectStore groups;


	public FileDataStore(Domain domain, FileStoreMarker settings) throws IOException {
		super(domain);
		directory = new File(settings.getDirectory());
		// This must run before the files are resolved. It asserts if the directory cannot be
		// created or if the path exists but is not a directory.
		ensureDirectory();
		accountsFile = new File(directory, accountsFileName);
		accounts = new MemoryObjectStore();
		// A missing file leaves the store empty. A file that cannot be read aborts the constructor
		// before any event is bound.
		loadAccounts();
		groupsFile = new File(directory, groupsFileName);
		groups = new MemoryObjectStore();
		loadGroups();
		logger.log(Level.INFO, initializedMessage + context);
		// Binding comes last so handlers never run before both stores are filled.
		bindEvents();
	}


	public String getDirectory() {
		return directory.getAbsolutePath();
	}


	public void configureDirectory(DatastoreMarker properties) {
		properties.setDirectory(directory.getAbsolutePath());
	}


	public synchronized void onGetAccount(GetAccountEvent event) {
		// An unknown login leaves the event untouched, so another bound handler may still answer
		// it.
		Account account = (Account) accounts.get(event.getLogin());
		if (account != null) {
			event.setAccount(account);
		}
	}


	public synchronized void onGetAccountCount(AccountCountEvent event) {
		event.setCount(accounts.size());
	}


	public synchronized void onListAccounts(ListAccountsEvent event) {
		// toArray returns Object[]. The event needs an Account[], so the elements are copied into
		// a typed array of the same length.
		Object[] _accounts = accounts.toArray();
		Account[] __accounts = new Account[_accounts.length];
		System.arraycopy(_accounts, 0, __accounts, 0, __accounts.length);
		event.setAccounts(__accounts);
	}


	public synchronized void onUpdateAccount(UpdateAccountEvent event) {
		Account account = event.getAccount();
		// An existing entry with the same login is replaced.
		accounts.put(account.getLogin(), account);
		try {
			saveAccounts();
			// This is reached only after the file was written. If firing AccountUpdatedEvent
			// throws, the request stays handled and the error is just logged.
			event.setHandled();
			new AccountUpdatedEvent(context, account).fire();
		} catch (Exception e) {
			logError(e);
		}
	}


	public synchronized void onDeleteAccount(DeleteAccountEvent event) {
		Account account = (Account) accounts.remove(event.getLogin());
		// Deleting an unknown login counts as handled and writes nothing.
		if (account == null) {
			event.setHandled();
			return;
		}
		try {
			saveAccounts();
			event.setHandled();
			new AccountDeletedEvent(context, account).fire();
		} catch (Exception e) {
			logError(e);
		}
	}


	public synchronized void onGetOrCreateAccount(GetOrCreateAccountEvent event) {
		Account account = (Account) accounts.get(event.getLogin());
		try {
			if (account == null) {
				// This branch runs only for a login not yet stored. The source authenticates the
				// user, and the result is stored under the returned account's own login, then
				// saved and announced. If anything throws, nothing is set on the event.
				account = event.getAccountSource().authenticate(context, event.getLogin(), event.getPassword(), event.getFilter());
				accounts.put(account.getLogin(), account);
				saveAccounts();
				new AccountUpdatedEvent(context, account).fire();
			}
			event.setAccount(account);
		} catch (Exception e) {
			logError(e);
		}
	}


	public synchronized void onGetGroup(GetGroupEvent event) {
		Group group = (Group) groups.get(event.getName());
		if (group != null) {
			event.setGroup(group);
		}
	}


	public synchronized void onListGroups(ListGroupsEvent event) {
		Object[] _groups = groups.toArray();
		Group[] __groups = new Group[_groups.length];
		System.arraycopy(_groups, 0, __groups, 0, __groups.length);
		event.setGroups(__groups);
	}


	public synchronized void onUpdateGroup(UpdateGroupEvent event) {
		Group group = event.getGroup();
		groups.put(group.getName(), group);
		try {
			saveGroups();
			event.setHandled();
			new GroupUpdatedEvent(context, group).fire();
		} catch (Exception e) {
			logError(e);
		}
	}


	public synchronized void onDeleteGroup(DeleteGroupEvent event) {
		// Group deletion follows the same pattern as account deletion.
		Group group = (Group) groups.remove(event.getName());
		if (group == null) {
			event.setHandled();
			return;
		}
		// Member accounts are cleared before the groups file is saved. Each affected account goes
		// through onUpdateAccount, which rewrites the accounts file once per member.
		ungroupAccounts(event.getName());
		try {
			saveGroups();
			event.setHandled();
			new GroupDeletedEvent(context, group).fire();
		} catch (Exception e) {
			logError(e);
		}
	}


	public String toString() {
		return toStringPrefix
				+ directory + toStringSuffix;
	}


	protected synchronized void bindEvents() {
		// The ten event types bound here match the ten handler interfaces this class implements.
		super.bindEvents();
		context.bind(GetGroupEvent.class, this);
		context.bind(AccountCountEvent.class, this);
		context.bind(ListAccountsEvent.class, this);
		context.bind(ListGroupsEvent.class, this);
		context.bind(UpdateAccountEvent.class, this);
		context.bind(UpdateGroupEvent.class, this);
		context.bind(DeleteAccountEvent.class, this);
		context.bind(DeleteGroupEvent.class, this);
		context.bind(GetOrCreateAccountEvent.class, this);
		context.bind(GetAccountEvent.class, this);
	}


	protected synchronized void unbindEvents() {
		context.unbind(GetGroupEvent.class, this);
		context.unbind(AccountCountEvent.class, this);
		context.unbind(ListAccountsEvent.class, this);
		context.unbind(ListGroupsEvent.class, this);
		context.unbind(UpdateAccountEvent.class, this);
		context.unbind(UpdateGroupEvent.class, this);
		context.unbind(DeleteAccountEvent.class, this);
		context.unbind(DeleteGroupEvent.class, this);
		context.unbind(GetOrCreateAccountEvent.class, this);
		context.unbind(GetAccountEvent.class, this);
		// super is unbound last, the reverse of bindEvents.
		super.unbindEvents();
	}


	private void ensureDirectory() {
		if (!directory.exists()) {
			Assert.isTrue(directory.mkdirs(), createDirectoryMessage);
		} else {
			Assert.isTrue(directory.isDirectory(), notDirectoryMessage);
		}
	}


	private void loadAccounts() throws IOException {
		// A missing file means an empty store, as on a first start.
		if (!accountsFile.exists()) {
			return;
		}
		FileInputStream accessStream = new FileInputStream(accountsFile);
		try {
			// The file's root must be an Account[]. Any parse or cast failure becomes an
			// IOException carrying only the original message.
			Account[] _accounts = (Account[]) serializerFactory.getDeserializer(accessStream).deserialize();
			for (int i = 0; i < _accounts.length; i++) {
				accounts.put(_accounts[i].getLogin(), _accounts[i]);
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			IOTools.close(accessStream);
		}
	}


	private void loadGroups() throws IOException {
		if (!groupsFile.exists()) {
			return;
		}
		FileInputStream groupsStream = new FileInputStream(groupsFile);
		try {
			Group[] _groups = (Group[]) serializerFactory.getDeserializer(groupsStream).deserialize();
			for (int i = 0; i < _groups.length; i++) {
				groups.put(_groups[i].getName(), _groups[i]);
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			IOTools.close(groupsStream);
		}
	}


	private void saveAccounts() throws IOException {
		FileOutputStream accessStream = new FileOutputStream(accountsFile);
		ListAccountsEvent event = new ListAccountsEvent(context);
		// Calling the handler directly, rather than firing the event, snapshots only this store,
		// through the same typed copy.
		onListAccounts(event);
		Account[] _accounts = event.getAccounts();
		try {
			Serializer serializer = serializerFactory.getSerializer(accessStream);
			serializer.serialize(_accounts);
			// The serializer is closed to finish its output; the finally block still closes the
			// underlying stream.
			serializer.close();
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			IOTools.close(accessStream);
		}
	}


	private void saveGroups() throws IOException {
		FileOutputStream groupsStream = new FileOutputStream(groupsFile);
		ListGroupsEvent event = new ListGroupsEvent(context);
		onListGroups(event);
		Group[] _groups = event.getGroups();
		try {
			Serializer serializer = serializerFactory.getSerializer(groupsStream);
			serializer.serialize(_groups);
			serializer.close();
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			IOTools.close(groupsStream);
		}
	}


	// Clears the group of every account that belonged to the deleted group.
	private void ungroupAccounts(String name) {
		ListAccountsEvent event = new ListAccountsEvent(context);
		onListAccounts(event);
		// Iterating over a snapshot lets onUpdateAccount modify the store during the loop. Java
		// monitors are reentrant, so the nested synchronized call does not block.
		Account[] _accounts = event.getAccounts();
		for (int i = 0; i < _accounts.length; i++) {
			Account account = _accounts[i];
			if (name.equals(account.getGroupName())) {
				// A null group name detaches the account. The account is then re-put and saved,
				// and AccountUpdatedEvent is fired.
				account.setGroupName(null);
				onUpdateAccount(new UpdateAccountEvent(context, account));
			}
		}
	}


	private void logError(Exception e) {
		// Every handler failure is logged at WARNING with the same message and the exception
		// attached.
		logger.log(Level.WARNING, storeFailedMessage, e);
	}


	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input gets this extra XOR before decode.
			chars[0] ^= 0x30;
		}
		return chars;
	}


	// Decodes a masked string constant.
	private static String decode(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key cycles with the position modulo 5. The result is interned, so equal
			// constants share one String instance.
			switch (index % 5) {
				case 0:
					key = 121;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 48;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}


}
