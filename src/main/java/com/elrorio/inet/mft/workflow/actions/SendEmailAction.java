/*
 * Builds a mail message from the configured properties, then connects to the SMTP server, logs in
 * when a user name is set, sends the message and disconnects. createMessage chooses the body form
 * from the two key lookups. With an encryption key, the headers and the text are encrypted into a
 * multipart/encrypted message, and the private key, when one was found, goes to the encryptor.
 * With only a signing key, the text goes into a multipart/signed message with a detached
 * signature. With neither key, the text is sent plain. When DebugFile is set, the SMTP client's
 * log is appended to that file, and execute closes the file on every path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.header.MimePart;
import com.elrorio.inet.smtp2.SmtpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

/**
 * Sends an e-mail message through an SMTP server (plain, SSL or STARTTLS), as PGP/MIME
 * (RFC 3156) when an encryption key or a signing key of the key store is named: the form
 * {@link CheckEmailAction} reads back.
 */
public class SendEmailAction extends PGPEmailAction {

    /**
     * Taken from CheckEmailAction, so that both actions accept the same ConnectionType values.
     */
    private static final String PLAIN = CheckEmailAction.PLAIN;
    private static final String SSL = CheckEmailAction.SSL;
    private static final String START_TLS = CheckEmailAction.START_TLS;

    private static final String DESCRIPTION = "Send e-mail";
    private static final String ASCII = "US-ASCII";
    private static final String CRLF = "\r\n";

    /**
     * Each name here matches a getter and setter pair below, for example Hostname with getHostname
     * and setHostname. LOG_ACTION_DESCRIPTOR comes from the base class.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor("Hostname", true),
            new PropertyDescriptor("Port", false, new IntegerField(25, 1, 65535, 1)),
            new PropertyDescriptor("ConnectionType", false, new ChoiceField(new String[] {PLAIN, SSL, START_TLS})),
            new PropertyDescriptor("Username", false),
            new PropertyDescriptor("Password", false, new PasswordField()),
            new PropertyDescriptor("PublicEncryptionKey", false, new ChoiceField(true)),
            new PropertyDescriptor("PrivateSigningKey", false, new ChoiceField(true)),
            new PropertyDescriptor("From", true),
            new PropertyDescriptor("To", true),
            new PropertyDescriptor("Subject", false),
            new PropertyDescriptor("Body", false, new MemoField()),
            new PropertyDescriptor("DebugFile", false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    private String hostname;
    /**
     * These defaults apply until the setters change them. createClient hands the port to whichever
     * client it makes.
     */
    private int port = 25;
    private String connectionType = PLAIN;
    private String username;
    private String password;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private String from;
    private String to;
    private String subject;
    private String body;
    private String debugFile;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    protected void execute() throws Exception {
        // The message is built before the debug file is opened and before any connection is made.
        // A failure in the key lookup, key extraction or encryption therefore throws before
        // anything is sent and leaves no connection to close.
        MailMessage message = createMessage();
        PrintStream debugStream = createDebugStream();
        try {
            SmtpClient client = createClient();
            if (debugStream != null) {
                client.setDebug(true);
                client.setLogStream(debugStream);
            }
            client.connect();
            try {
                // When the user name is not a valid string, the message is sent without a login
                // step, and the password is not used.
                if (StringTools.isValidString(username)) {
                    client.login(username, password);
                }
                client.sendMessage(message);
            } finally {
                // Runs even when login or sending throws, so every path that passes connect also
                // disconnects.
                client.disconnect();
            }
            // Set only after the send and the disconnect have both returned normally.
            resultMessage = "E-mail sent to " + to;
        } finally {
            // Runs on every path, including a failure in createClient or connect.
            IOTools.close(debugStream);
        }
    }

    private SmtpClient createClient() {
        // Any other connectionType, including null, falls through to the smtp2 client on the
        // configured port. SSL and START_TLS use the smtp client with the matching security mode.
        // That client is returned as the imported smtp2 SmtpClient type, so it must be a subtype
        // of it for this to compile.
        if (SSL.equals(connectionType) || START_TLS.equals(connectionType)) {
            com.elrorio.inet.smtp.SmtpClient client = new com.elrorio.inet.smtp.SmtpClient(hostname, port);
            client.setSecurityMode(SSL.equals(connectionType) ?
                    com.elrorio.inet.smtp.SmtpClient.SECURITY_SSL : com.elrorio.inet.smtp.SmtpClient.SECURITY_STARTTLS);
            return client;
        }
        SmtpClient client = new SmtpClient(hostname);
        client.setPort(port);
        return client;
    }

    private PrintStream createDebugStream() throws IOException {
        // Opens the file in append mode, so each run adds its log after the earlier ones. It
        // returns null when no debug file is set, and execute treats null as no logging.
        return StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }

    private MailMessage createMessage() throws Exception {
        MailMessage message = new MailMessage();
        message.setFrom(from);
        message.setTo(to);
        // A null subject or body becomes an empty string, so neither the header nor the encrypted
        // or signed content can hold the text null.
        message.setSubject(subject != null ? subject : "");

        String text = body != null ? body : "";
        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);
        // The private key is extracted with PASSWORD only when a signing key was found. This key
        // decides whether the message is signed, and userId stays empty without it.
        PGPPrivateKey privateKey = signingKey != null ?
                signingKey.extractPrivateKey(PASSWORD, BouncyCastleProvider.PROVIDER_NAME) : null;
        String userId = signingKey != null ? getUserId(signingKey.getPublicKey()) : "";

        // Encryption takes priority. With both keys, encrypt receives the private key as well;
        // sign is used only when there is no encryption key at all.
        if (encryptionKey != null) {
            encrypt(message, text, encryptionKey, privateKey, userId);
        } else if (privateKey != null) {
            sign(message, text, privateKey, userId);
        } else {
            message.setText(text);
        }
        return message;
    }

    // multipart/encrypted: a version part and the armored data, which holds the headers and the body
    // split the way PGPEmailAction.splitMessageData reads them back
    private void encrypt(MailMessage message, String text, PGPPublicKey encryptionKey,
                         PGPPrivateKey signingKey, String userId) throws Exception {
        // From, To and Subject travel inside the encrypted content, ahead of BODY_SEPARATOR, so
        // the receiver gets them back after decryption. For example, from a, to b and subject s
        // give the lines "From: a", "To: b" and "Subject: s" joined by CRLF, then the separator,
        // then the text.
        String content = "From: " + from + CRLF + "To: " + to + CRLF + "Subject: " + (subject != null ? subject : "")
                + BODY_SEPARATOR + text;
        byte[] data = FACTORY.createEncryptorFromKeys(encryptionKey, signingKey, userId)
                .encryptBytes(StringTools.encode(content, CHARSET), true, true, false);

        MimePart control = new MimePart();
        control.setContentType("application/pgp-encrypted");
        control.setText("Version: 1", ASCII);

        MimePart encrypted = new MimePart();
        encrypted.setContentType("application/octet-stream");
        encrypted.setText(new String(data, ASCII), ASCII);

        // RFC 3156 requires the control part first and the encrypted data second, so the order of
        // the addPart calls matters.
        message.setContentType("multipart/encrypted; protocol=\"application/pgp-encrypted\"");
        message.addPart(control);
        message.addPart(encrypted);
    }

    // multipart/signed: the body part and its detached armored signature
    private void sign(MailMessage message, String text, PGPPrivateKey signingKey, String userId) throws Exception {
        MimePart content = new MimePart();
        content.setContentType("text/plain");
        content.setText(text, CHARSET);

        // The signature covers the serialized part, headers included. Any change to content after
        // this line would make the signature fail to match the part that is sent.
        byte[] signature = FACTORY.createSignerFromKey(signingKey, userId).transform(content.toBytes(), true);

        MimePart signaturePart = new MimePart();
        signaturePart.setContentType("application/pgp-signature");
        signaturePart.setText(new String(signature, ASCII), ASCII);

        // The signed part comes first and the signature part second, as multipart/signed requires.
        // The micalg value is written here as a fixed string; it is not read from the signer.
        message.setContentType("multipart/signed; micalg=pgp-sha1; protocol=\"application/pgp-signature\"");
        message.addPart(content);
        message.addPart(signaturePart);
    }
}
