/*
 * Reads messages from a POP or IMAP mailbox, chosen by the protocol property, and saves each one
 * as a file named after its server id in the message directory. Each message's parts go to a
 * subfolder of the attachments directory. execute pulls EmailEntry objects from POPMessages or
 * IMAPMessages; both open their connection in the constructor and disconnect once hasNext finds no
 * more messages. Before a message is saved, applyPGP may verify its signature or decrypt it, using
 * key rings looked up through the PGPEmailAction base. Each loop over messages, parts and header
 * lines checks the static AbstractRemoteAction.flowControl and stops early when it is nonzero.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.header.MessagePart;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.MimePart;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.inet.proxy.ProxiedConnection;
import com.elrorio.inet.session2.FtpClient;
import com.elrorio.inet.session2.WrappedException;
import com.elrorio.inet.client.ProtocolClient;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.secure.SecureConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Configured through the bean-style getters and setters below, whose properties are described to
 * callers by DESCRIPTORS.
 */
public class CheckEmailAction extends PGPEmailAction {
    
    private static final String DESCRIPTION;
    
    /**
     * Choice values compared against protocol in getMessageIterator; their text is set by the
     * static initializer.
     */
    private static final String POP;
    private static final String IMAP;
    static final String PLAIN;
    static final String SSL;
    static final String START_TLS;
    
    /**
     * Twelve property entries whose field types line up with the fields declared below (integer
     * for port, choices for protocol and connection type, password, directories, boolean, file),
     * followed by the shared LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;
    
    private String hostname;
    private int port;
    private String protocol;
    private String connectionType;
    private String username;
    private String password;
    private String privateDecryptionKey;
    private String verificationKey;
    private String messageDirectory;
    private String attachmentsDirectory;
    /**
     * When true, execute removes each message from the server after it has been stored or skipped.
     */
    private boolean deleteMessages;
    /**
     * Optional path; when it is a valid string, the protocol client's session log is appended to
     * this file.
     */
    private String debugFile;
    
    /**
     * Text pieces looked up by index in the methods below; filled once by the static initializer.
     */
    private static final String[] decodedStrings;
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }
    
    public String getDescription() {
        return DESCRIPTION;
    }
    
    public String getHostname() {
        return hostname;
    }
    
    public void setHostname(String host) {
        hostname = host;
    }
    
    public int getPort() {
        return port;
    }
    
    public void setPort(int portNumber) {
        port = portNumber;
    }
    
    public String getProtocol() {
        return protocol;
    }
    
    public void setProtocol(String proto) {
        protocol = proto;
    }
    
    public String getConnectionType() {
        return connectionType;
    }
    
    public void setConnectionType(String connType) {
        connectionType = connType;
    }
    
    public String getUsername() {
        return username;
    }
    
    public void setUsername(String user) {
        username = user;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String pass) {
        password = pass;
    }
    
    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }
    
    public void setPrivateDecryptionKey(String decryptionKey) {
        privateDecryptionKey = decryptionKey;
    }
    
    public String getVerificationKey() {
        return verificationKey;
    }
    
    public void setVerificationKey(String signatureKey) {
        verificationKey = signatureKey;
    }
    
    public String getMessageDirectory() {
        return messageDirectory;
    }
    
    public void setMessageDirectory(String msgDirectory) {
        messageDirectory = msgDirectory;
    }
    
    public String getAttachmentsDirectory() {
        return attachmentsDirectory;
    }
    
    public void setAttachmentsDirectory(String attDirectory) {
        attachmentsDirectory = attDirectory;
    }
    
    public boolean getDeleteMessages() {
        return deleteMessages;
    }
    
    public void setDeleteMessages(boolean deleteMsgs) {
        deleteMessages = deleteMsgs;
    }
    
    public String getDebugFile() {
        return debugFile;
    }
    
    public void setDebugFile(String file) {
        debugFile = file;
    }
    
    /**
     * Messages are handled one at a time, so remove() always acts on the entry just returned by
     * next(). The debug stream is closed in finally even when connecting or storing throws; it is
     * null when no debug file is set.
     */
    protected void execute() throws Exception {
        PrintStream debugStream = createDebugStream();
        try {
            Iterator messages = getMessageIterator(debugStream);
            while (messages.hasNext()) {
                storeMessage((CheckEmailAction.EmailEntry) messages.next());
                if (deleteMessages) {
                    // Removal also happens when storeMessage skipped a message already on disk, so
                    // a run with deleteMessages set clears messages saved by earlier runs.
                    messages.remove();
                }
                // Checked after removal, so the current message is stored and removed before the
                // loop stops.
                if (AbstractRemoteAction.flowControl != 0) {
                    break;
                }
            }
        } finally {
            IOTools.close(debugStream);
        }
    }
    
    /**
     * The FileOutputStream opens in append mode, so logs from successive runs accumulate in one
     * file.
     */
    private PrintStream createDebugStream() throws IOException {
        return StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }
    
    /**
     * Both iterators connect in their constructors, so a bad host or login fails here before any
     * message is read. Any other protocol value throws IllegalStateException with the value
     * appended to the message text.
     */
    private Iterator getMessageIterator(PrintStream debugStream) throws Exception {
        if (POP.equals(protocol)) {
            return new CheckEmailAction.POPMessages(hostname, port, username, password, connectionType, debugStream);
        } else if (IMAP.equals(protocol)) {
            return new CheckEmailAction.IMAPMessages(hostname, port, username, password, connectionType, debugStream);
        } else {
            throw new IllegalStateException(decodedStrings[8] + protocol);
        }
    }
    
    /**
     * The file name is the entry id plus a fixed suffix. An existing file means the message was
     * handled before, so it is skipped without PGP processing or saving parts. Parts are read from
     * the message returned by applyPGP, so a decrypted message yields its decrypted parts.
     */
    private void storeMessage(CheckEmailAction.EmailEntry email) throws Exception {
        File file = new File(messageDirectory, email.id + decodedStrings[3]);
        if (file.exists()) {
            return;
        }
        MailMessage mail = email.message;
        mail = applyPGP(mail);
        store(mail.toBytes(), file);
        Enumeration attachments = mail.getParts();
        if (attachments.hasMoreElements()) {
            File attachmentsDir = new File(attachmentsDirectory, email.id);
            // Creates the attachments directory and the per-message folder as needed; the result
            // of mkdirs is not checked.
            attachmentsDir.mkdirs();
            storeAttachments(attachments, attachmentsDir);
        }
    }
    
    /**
     * A signed message is verified and, if flowControl is still zero afterwards, returned
     * unchanged without the encryption check. Only unsigned messages, or signed ones after
     * flowControl became nonzero, reach the decryption step.
     */
    private MailMessage applyPGP(MailMessage mail) throws Exception {
        String contentType = mail.getContentType2();
        if (messageSigned(contentType)) {
            verifyMessage(mail);
            if (AbstractRemoteAction.flowControl == 0) {
                return mail;
            }
        }
        if (messageEncrypted(contentType)) {
            mail = decryptMessage(mail);
        }
        return mail;
    }
    
    /**
     * Plain substring match, so the marker is found anywhere in the content type value, including
     * its parameters.
     */
    private boolean messageSigned(String contentType) {
        return contentType.indexOf(decodedStrings[9]) != -1;
    }
    
    private boolean messageEncrypted(String contentType) {
        return contentType.indexOf(decodedStrings[2]) != -1;
    }
    
    private void storeAttachments(Enumeration attachments, File attachmentsDir) throws Exception {
        while (attachments.hasMoreElements()) {
            MessagePart attachment = (MessagePart) attachments.nextElement();
            // Each part is written to disk first, then reported as a download event with its file
            // name, folder and byte length.
            File file = getAttachmentFile(attachmentsDir, attachment.getPartFileName());
            store(attachment.getData(), file);
            attachmentReceived(file.getName(), attachmentsDir.getAbsolutePath(), attachment.getData().length);
            if (AbstractRemoteAction.flowControl != 0) {
                break;
            }
        }
    }
    
    /**
     * Only the last path element of the part's name is kept. Example: "dir/report.pdf" becomes
     * attachmentsDir/report.pdf. A missing name, ".", or ".." gets the current time in
     * milliseconds plus a fixed suffix. Two parts with the same name end in one file, the later
     * one overwriting the earlier.
     */
    private File getAttachmentFile(File attachmentsDir, String filename) {
        String name = StringTools.isValidString(filename) ? new File(filename).getName() : null;
        return isPlainFileName(name) ? new File(attachmentsDir, name) : new File(attachmentsDir, System.currentTimeMillis() + decodedStrings[6]);
    }
    
    private static boolean isPlainFileName(String name) {
        return StringTools.isValidString(name) && !".".equals(name) && !"..".equals(name);
    }
    
    /**
     * Despite its name, the attachmentsDir parameter is the target file itself; the
     * FileOutputStream truncates any existing content, and the stream is closed in finally even if
     * write throws.
     */
    private void store(byte[] defaultEncoding, File attachmentsDir) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(attachmentsDir);
            out.write(defaultEncoding);
        } finally {
            IOTools.close(out);
        }
    }
    
    /**
     * Reports the saved file as an external download from the configured host and port, tagged
     * with the inherited domain.
     */
    private void attachmentReceived(String filename, String directory, long size) {
        new ExternalFileDownloadEvent(domain, hostname, port, filename, directory, size, true).fire();
    }
    
    /**
     * Without a verification key ring, verification is skipped silently. A signed message must
     * have at least two subparts: the first is the signed content, taken as raw MIME bytes, and
     * the second the signature, taken after transfer decoding. With fewer subparts, nextElement
     * throws NoSuchElementException.
     */
    private void verifyMessage(MailMessage message) throws Exception {
        PGPPublicKeyRing publicKeys = findVerificationKeys(verificationKey);
        if (publicKeys == null) {
            return;
        }
        Enumeration signatureParts = message.getSubParts();
        byte[] data = ((MimePart) signatureParts.nextElement()).toBytes();
        byte[] signature = ((MimePart) signatureParts.nextElement()).getDecodedData();
        FACTORY.createVerifierFromRing(publicKeys).copyFrom(data, signature);
    }
    
    /**
     * Returns the message untouched when no decryption key ring is found. The verification ring,
     * possibly null, goes to the key holder together with the secret keys and the inherited
     * PASSWORD. The decrypted bytes become text, their header block replaces the message's
     * headers, and the remaining body is joined to those headers in a new MailMessage.
     */
    private MailMessage decryptMessage(MailMessage message) throws Exception {
        PGPSecretKeyRing secretKeys = findDecryptionKeys(privateDecryptionKey);
        if (secretKeys == null) {
            return message;
        }
        PGPPublicKeyRing signatureKeys = findVerificationKeys(verificationKey);
        byte[] encryptedBytes = getMessageData(message);
        byte[] outputMessage = FACTORY.createKeyHolder(secretKeys, PASSWORD, signatureKeys).convertBytes(encryptedBytes);
        String outputFile = StringTools.decode(outputMessage, decodedStrings[0]);
        String decryptedFile = replaceHeaders(message, outputFile);
        return createMessage(message, decryptedFile);
    }
    
    /**
     * Returns the text of the first subpart whose content type starts with the expected prefix,
     * encoded back to bytes with the same charset used for decoding. Returns an empty array when
     * no part matches or flowControl stops the scan.
     */
    private byte[] getMessageData(MailMessage message) throws Exception {
        Enumeration messageParts = message.getSubParts();
        while (messageParts.hasMoreElements()) {
            MimePart part = (MimePart) messageParts.nextElement();
            if (part.getContentType().startsWith(decodedStrings[4])) {
                return StringTools.encode(part.getText(), decodedStrings[0]);
            }
            if (AbstractRemoteAction.flowControl != 0) {
                break;
            }
        }
        return new byte[0];
    }
    
    /**
     * All headers of msg are cleared first, so on the fallback path only the new subject remains.
     * splitMessageData's first element is treated as the header block: when it is present, those
     * headers are set on msg and only the second element is returned as the body; otherwise the
     * whole decrypted text becomes the body.
     */
    private String replaceHeaders(MailMessage msg, String pgpDecryptedText) throws Exception {
        msg.clearHeaders();
        String[] parts = splitMessageData(pgpDecryptedText);
        if (StringTools.isValidString(parts[0])) {
            setHeaders(msg, parts[0]);
            return parts[1];
        } else {
            msg.setSubject(decodedStrings[7]);
            return pgpDecryptedText;
        }
    }
    
    /**
     * Lines are joined with no separator between them. Example: for lines A, B, C where A alone
     * has no name but A+B does, one header is built from A+B and scanning resumes at C. A trailing
     * fragment that never gains a name is dropped.
     */
    private void setHeaders(MailMessage msg, String pgpDecryptedHeaders) throws Exception {
        String[] headers = pgpDecryptedHeaders.split(decodedStrings[1]);
        int i = 0;
        while (i < headers.length) {
            String headerAsString = headers[i];
            MimeHeader header = new MimeHeader(StringTools.encode(headerAsString, decodedStrings[0]));
            // join following lines until they form a complete header
            while(!header.hasName()) {
                i++;
                if (i >= headers.length) {
                    break;
                } else {
                    headerAsString = headerAsString + headers[i];
                    header = new MimeHeader(StringTools.encode(headerAsString, decodedStrings[0]));
                    if (AbstractRemoteAction.flowControl != 0) {
                        break;
                    }
                }
            }
            if (header.hasName()) {
                msg.addHeader(header);
            }
            // Steps past the last line used, whether or not it formed a header.
            i++;
            if (AbstractRemoteAction.flowControl != 0) {
                return;
            }
        }
    }
    
    /**
     * msg now carries the decrypted headers, so parts[0] is that header section. It is joined to
     * the decrypted body with a separator and parsed into a fresh message.
     */
    private MailMessage createMessage(MailMessage msg, String decryptedFile) throws Exception {
        String[] parts = splitMessageData(msg);
        String text = parts[0] + decodedStrings[5] + decryptedFile;
        byte[] revisedData = StringTools.encode(text, decodedStrings[0]);
        return new MailMessage(revisedData);
    }
    
    static {
        // Order matters: DESCRIPTORS is built last because its choice lists read POP, IMAP, PLAIN,
        // SSL and START_TLS.
        String[] strArray = new String[10];
        PLAIN = decode(toCharArray3(""));
        POP = decode(toCharArray3(""));
        DESCRIPTION = decode(toCharArray3(""));
        START_TLS = decode(toCharArray3(""));
        IMAP = decode(toCharArray3(""));
        SSL = decode(toCharArray3(""));
        strArray[0] = decode(toCharArray3(""));
        strArray[1] = decode(toCharArray3(""));
        strArray[2] = decode(toCharArray3(""));
        strArray[3] = decode(toCharArray3(""));
        strArray[4] = decode(toCharArray3(""));
        strArray[5] = decode(toCharArray3(""));
        strArray[6] = decode(toCharArray3(""));
        strArray[7] = decode(toCharArray3(""));
        strArray[8] = decode(toCharArray3(""));
        strArray[9] = decode(toCharArray3(""));
        decodedStrings = strArray;
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor(decode(toCharArray3("")), true),
                new PropertyDescriptor(decode(toCharArray3("")), false, new IntegerField(110, 1, 65535, 1)),
                new PropertyDescriptor(decode(toCharArray3("")), false, new ChoiceField(new String[] {POP, IMAP})),
                new PropertyDescriptor(decode(toCharArray3("")), false, new ChoiceField(new String[] {PLAIN, SSL, START_TLS})),
                new PropertyDescriptor(decode(toCharArray3("")), true),
                new PropertyDescriptor(decode(toCharArray3("")), true, new PasswordField()),
                new PropertyDescriptor(decode(toCharArray3("")), false, new ChoiceField(true)),
                new PropertyDescriptor(decode(toCharArray3("")), false, new ChoiceField(true)),
                new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
                new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
                new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField(false)),
                new PropertyDescriptor(decode(toCharArray3("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
                };
    }
    
    /**
     * Converts a string to a char array, flipping the first character
     * of strings shorter than two characters.
     */
    private static char[] toCharArray3(String text) {
        // The single-character XOR uses 101, the same value as decode's key for position 4. Such a
        // character is then XORed again by decode with the position-0 key, 91.
        char[] mess = text.toCharArray();
        if (mess.length == 1) {
            char[] target = mess;
            target[0] = (char) (target[0] ^ 101);
        }
        return mess;
    }
    
    /**
     * XORs each character with a key chosen by its position and returns
     * the interned result.
     */
    private static String decode(char[] chars) {
        // Keys repeat every five characters: positions 0 to 4 use 91, 54, 27, 11 and 101. Example:
        // the character at index 7 has position 2 and is XORed with 27. The passed array is
        // changed in place.
        int i = 0;
        for (int length = chars.length; length > i; i++) {
            char[] target = chars;
            char c = target[i];
            int position = i % 5;
        
            int d = 101;
        
            byte key = (byte) ((position != 0) ? ((position != 1) ? ((position != 2) ? ((position != 3) ? d : 11) : 27)
                    : 54) : 91);
        
            target[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
    

    /**
     * One message read from a mailbox by {@link CheckEmailAction}: its unique id on the server and its content.
     */
    static class EmailEntry {

    	/**
    	 * Used as the stored message's file name stem and as the name of its attachment folder.
    	 */
    	final String id;
    	final MailMessage message;

    	EmailEntry(String id, MailMessage message) {
    		this.id = id;
    		this.message = message;
    	}
    }

    /**
     * Walks the message indexes listed when the connection opens. index starts at -1, so the first
     * next() reads ids[0], and remove() passes the current iterator position, not the listed id,
     * to deleteMessage.
     */
    static class IMAPMessages implements Iterator {

    	private final FtpClient store;
    	private final int[] ids;
    	private int index;

    	/**
    	 * Logging is configured on the client before connect is called, and the index list is read
    	 * right after connecting.
    	 */
    	public IMAPMessages(String hostname, int port, String username, String password, String connectionType, PrintStream debugStream) throws WrappedException {
    		store = getStore(hostname, port, username, password, connectionType);
    		if (debugStream!=null) {
    			store.setDebug(true);
    			store.setLog(debugStream);
    		}
    		store.connect();
    		ids = getMessageIDs();
    		index = -1;
    	}

    	public void remove() {
    		try {
    			store.deleteMessage(index);
    		} catch (WrappedException e) {
    			throw new RuntimeException(e);
    		}
    	}

    	public boolean hasNext() {
    		try {
    			// With three ids, calls at index -1, 0 and 1 return true; at 2 the call
    			// disconnects and returns false. Each further call after the end calls disconnect
    			// again.
    			boolean hasNext = ids.length > 0 && index + 1 < ids.length;
    			if (!hasNext) {
    				store.disconnect();
    			}
    			return hasNext;
    		} catch (WrappedException e) {
    			throw new RuntimeException(e);
    		}
    	}

    	public Object next() {
    		index++;
    		try {
    			int messageID = ids[index];
    			// The entry id is the text of the number getFileSize returns for this message.
    			return new CheckEmailAction.EmailEntry(Integer.toString(store.getFileSize(messageID)), store.retrieveFile(messageID));
    		} catch (WrappedException e) {
    			throw new RuntimeException(e);
    		}
    	}

    	/**
    	 * One connection-type value selects a plain FtpClient. Any other value selects a
    	 * ProxiedConnection whose mode is 0 for one specific value and 1 otherwise.
    	 */
    	private FtpClient getStore(String host, int port, String user, String pass, String conType) {
    		if (decodedStrings[1].equals(conType)) {
    			FtpClient store = new FtpClient(host, user, pass);
    			store.setPort(port);
    			return store;
    		} else {
    			ProxiedConnection store = new ProxiedConnection(host, user, pass);
    			store.setMode(decodedStrings[0].equals(conType) ? 0 : 1);
    			store.setPort(port);
    			return store;
    		}
    	}

    	private int[] getMessageIDs() throws WrappedException {
    		int[] ids = store.listAllIndexes();
    		// A null listing is treated as an empty mailbox, so hasNext returns false at once.
    		return ids != null ? ids : new int[0];
    	}

    	private static final String[] decodedStrings;

    	static {
    		String[] strArray = new String[2];
    		strArray[0] = decode(toCharArray3(""));
    		strArray[1] = decode(toCharArray3(""));
    		decodedStrings = strArray;
    	}

    	/**
    	 * Converts a string to a char array, flipping the first character
    	 * of strings shorter than two characters.
    	 */
    	private static char[] toCharArray3(String text) {
    		char[] mess = text.toCharArray();
    		if (mess.length == 1) {
    			char[] target = mess;
    			// XORs with 50, which is also decode's key for position 4.
    			target[0] = (char) (target[0] ^ 50);
    		}
    		return mess;
    	}

    	/**
    	 * XORs each character with a key chosen by its position and returns
    	 * the interned result.
    	 */
    	private static String decode(char[] chars) {
    		// Keys for positions 0 to 4 are 21, 26, 37, 42 and 50, repeating every five
    		// characters.
    		int i = 0;
    		for (int length = chars.length; length > i; i++) {
    			char[] target = chars;
    			char c = target[i];
    			int x = i % 5;

    			int d = 50;

    			byte key = (byte) ((x != 0) ? ((x != 1) ? ((x != 2) ? ((x != 3) ? d : 42) : 37)
    					: 26) : 21);

    			target[i] = (char) (c ^ key);
    		}
    		return new String(chars).intern();
    	}

    }

    /**
     * Walks message numbers 1 through the count read at connect time. index starts at 0 and next()
     * increments it before retrieving, so remove() passes the number of the entry last returned.
     */
    static class POPMessages implements Iterator {

    	private final ProtocolClient store;
    	private final int count;
    	private int index;

    	public POPMessages(String hostname, int port, String username, String password, String connectionType, PrintStream debugStream) throws ProtocolException {
    		store = createImpl(hostname, port, username, password, connectionType);
    		if (debugStream!=null) {
    			store.setLogging(true);
    			store.setLogStream(debugStream);
    		}
    		store.connect();
    		count = store.getMessageCount();
    		index = 0;
    	}

    	public void remove() {
    		try {
    			store.sendNumbered(index);
    		} catch (ProtocolException e) {
    			throw new RuntimeException(e);
    		}
    	}

    	public boolean hasNext() {
    		try {
    			// With a count of 2: at index 0 and 1 the call returns true, and next reads
    			// messages 1 and 2; at index 2 it disconnects and returns false.
    			boolean hasNext = count > 0 && index < count;
    			if (!hasNext) {
    				store.disconnect();
    			}
    			return hasNext;
    		} catch (ProtocolException e) {
    			throw new RuntimeException(e);
    		}
    	}

    	public Object next() {
    		index++;
    		try {
    			// The entry id comes from getMessageUid, so the stored file name follows that
    			// value rather than the position number.
    			return new CheckEmailAction.EmailEntry(store.getMessageUid(index), store.retrieveMessage(index));
    		} catch (ProtocolException e) {
    			throw new RuntimeException(e);
    		}
    	}

    	/**
    	 * The mapping is the reverse of IMAPMessages: decodedStrings[0] selects the plain client.
    	 * Otherwise a SecureConnection is used, with mode 0 when the value equals
    	 * decodedStrings[1] and 1 for anything else.
    	 */
    	private ProtocolClient createImpl(String hostname, int port, String username, String password, String connectionType) {
    		if (decodedStrings[0].equals(connectionType)) {
    			ProtocolClient store = new ProtocolClient(hostname, username, password);
    			store.setPort(port);
    			return store;
    		} else {
    			SecureConnection store = new SecureConnection(hostname, username, password);
    			store.setConnectionMode(decodedStrings[1].equals(connectionType) ? 0 : 1);
    			store.setPort(port);
    			return store;
    		}
    	}

    	private static final String[] decodedStrings;

    	static {
    		String[] strArray = new String[2];
    		strArray[0] = decode(toCharArray3(""));
    		strArray[1] = decode(toCharArray3(""));
    		decodedStrings = strArray;
    	}

    	/**
    	 * Converts a string to a char array, flipping the first character
    	 * of strings shorter than two characters.
    	 */
    	private static char[] toCharArray3(String text) {
    		char[] mess = text.toCharArray();
    		if (mess.length == 1) {
    			char[] target = mess;
    			// XORs with 19, which is also decode's key for position 4.
    			target[0] = (char) (target[0] ^ 19);
    		}
    		return mess;
    	}

    	/**
    	 * XORs each character with a key chosen by its position and returns
    	 * the interned result.
    	 */
    	private static String decode(char[] chars) {
    		// Keys for positions 0 to 4 are 42, 120, 93, 120 and 19, repeating every five
    		// characters.
    		int i = 0;
    		for (int length = chars.length; length > i; i++) {
    			char[] target = chars;
    			char c = target[i];
    			int d = 19;
    			int x = i % 5;

    			byte key = (byte) ((x != 0) ? ((x != 1) ? ((x != 2) ? ((x != 3) ? d : 120) : 93)
    					: 120) : 42);

    			target[i] = (char) (c ^ key);
    		}
    		return new String(chars).intern();
    	}

    }
}
