/*
 * Each session that raises a SourceEvent gets this one instance bound for all three messages, so
 * the handler and its repository are shared across sessions. Sending and generating follow one
 * path: check access and expiry, build one descriptor with a fresh random id for each requested
 * file, format the text through EmailFormat, store the descriptors, then fire one sent event per
 * file. Sending also dispatches the mail, and does so before the store. A download looks up a
 * descriptor by its id, streams the file it points to, and fires a retrieved event with the
 * outcome. The send reports errors to the page as keys; the other two report them as HTTP status
 * codes.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.managedtransfer.CommandFailedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileRepository;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFormat;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends files by e-mail: the recipient gets links through which the files can be downloaded without an
 * account until the links expire. Serves the three messages of the feature: sending such an e-mail
 * from the web pages ({@link EmailFileMsg}), making its text for a mail program to send
 * ({@link EmailFileGenerateMsg}), and the download through a link ({@link EmailFileDownloadMsg}).
 * The links are kept in the repository of the domain.
 */
public class EmailFileMessageHandler extends AbstractMessageHandler
        implements EmailFileMsg.Handler, EmailFileGenerateMsg.Handler, EmailFileDownloadMsg.Handler {

    /**
     * Name of the web command of {@link EmailFileMsg}, the list view it shows, and the message key of its
     * success.
     */
    public static final String COMMAND_NAME = "emailFile";
    public static final String LIST_VIEW = "list";
    public static final String SUCCESS_SENT = "emailFile.sent";
    /**
     * Error key set on the result when the expiry is not a positive whole number of days.
     */
    public static final String ERROR_EXPIRES = "emailFile.badExpires";

    /**
     * One generator shared by all calls to newId, which make the ids of the links.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Domain domain;
    /**
     * Shared by every session this handler is bound to; writes go through store, which locks on
     * it.
     */
    private final EmailFileRepository repository;

    /**
     * An IOException from building the repository over the file reaches the caller, and no handler
     * is made.
     */
    public EmailFileMessageHandler(Domain domain, DataFile repositoryFile) throws IOException {
        Assert.notNull(domain);
        this.domain = domain;
        this.repository = new EmailFileRepository(repositoryFile);
    }

    /**
     * Binds this instance on the event's session for all three messages and sets the command name
     * option to EmailFileMsg, so later requests of the session reach the handle methods below.
     */
    public void handle(SourceEvent event) {
        Session session = event.getSource();
        session.setOption(COMMAND_NAME, EmailFileMsg.class);
        session.bind(EmailFileMsg.class, this);
        session.bind(EmailFileGenerateMsg.class, this);
        session.bind(EmailFileDownloadMsg.class, this);
    }

    public void handle(EmailFileMsg msg) {
        Session session = msg.getSession();
        ResponseResult result = msg.getResult();
        try {
            // The permission check comes first, so a denied session gets ERROR_ACCESS_DENIED even
            // when its expiry is also bad.
            if (isEmailFileDenied(session)) {
                throw new PermissionException(ERROR_ACCESS_DENIED);
            }
            Date expirationDate = getExpirationDate(msg.getExpires());
            if (expirationDate == null) {
                result.setErrorKey(ERROR_EXPIRES);
            } else {
                // Any file that fails its check aborts the whole send here, before any mail goes
                // out and before anything is stored.
                EmailFileDescriptor[] files = createDescriptors(msg.getRequestContext(), session, msg.getPathes(),
                        msg.getToAddress(), expirationDate);
                String body = format(msg.getRequest(), msg.getBody(), files);
                // The mail is dispatched before the store, so when dispatch throws, no links are
                // kept and no sent events fire.
                send(getFromAddress(msg), msg.getToAddress(), msg.getSubject(), body);
                store(files);
                fireSent(session, msg.getToAddress(), files);
                result.setSuccessKey(SUCCESS_SENT, msg.getToAddress());
            }
        } catch (PermissionException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable e) {
            logger.log(Level.WARNING, msg.toString(), e);
            result.setErrorKey(ERROR_IO);
        }
        // Rendered on every path, success or error, so whichever key was set on the result is
        // shown with the list.
        createListView(LIST_VIEW, msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void handle(EmailFileGenerateMsg msg) {
        Session session = msg.getSession();
        HttpServletResponse response = msg.getResponse();
        try {
            // The expiry is parsed before the permission check, but the denied branch is tested
            // first. Example: a denied session with expires "x" gets 403, not 400.
            Date expirationDate = getExpirationDate(msg.getExpires());
            if (isEmailFileDenied(session)) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
            } else if (expirationDate == null || !StringTools.isValidString(msg.getRecipient())) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
            } else {
                EmailFileDescriptor[] files = createDescriptors(msg.getRequestContext(), session, msg.getPathes(),
                        msg.getRecipient(), expirationDate);
                String body = format(msg.getRequest(), msg.getBody(), files);
                // Nothing is mailed here: the links are stored, the events fired, and the text is
                // returned as plain text for the client to send.
                store(files);
                fireSent(session, msg.getRecipient(), files);
                new PlainTextView(body).render(msg.getRequest(), response);
            }
        } catch (PermissionException e) {
            // Uses the helper because by now the response may already be committed.
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            logger.log(Level.WARNING, msg.toString(), e);
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    public void handle(EmailFileDownloadMsg msg) {
        Session session = msg.getSession();
        HttpServletResponse response = msg.getResponse();
        // A missing id skips the lookup; both a missing id and an unknown one end in 404.
        EmailFileDescriptor descriptor = msg.getId() != null ? repository.get(msg.getId()) : null;
        try {
            if (descriptor == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            } else {
                download(session, descriptor, msg.getRequest(), response);
            }
        } catch (Throwable e) {
            logger.log(Level.WARNING, msg.toString(), e);
            fireRetrieved(session, descriptor, false);
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Resolves the stored path against the current session, checks it, and sends the whole file
     * from offset 0 as an attachment with its length. The success event fires only after the copy
     * and flush finish without throwing, and the input stream is closed either way.
     */
    private void download(Session session, EmailFileDescriptor descriptor, HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        VirtualFile file = descriptor.asFile(session);
        checkSecurity(file, request);
        InputStream in = file.getInputStream(0L);
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getPath() + "\"");
            response.setHeader("Content-Length", String.valueOf(file.getLength()));
            OutputStream out = response.getOutputStream();
            IOTools.copy(in, out);
            out.flush();
        } finally {
            IOTools.close(in);
        }
        fireRetrieved(session, descriptor, true);
    }

    /**
     * Returns one descriptor per path, in the same order; an empty array gives an empty result.
     * Each descriptor carries a new random id, the request's scheme, the login and password of the
     * request's authentication token, the file's internal path and length, the recipient and the
     * expiry.
     */
    private EmailFileDescriptor[] createDescriptors(RequestContext requestContext, Session session, String[] paths,
                                                    String recipient, Date expirationDate) throws Exception {
        Assert.notNull(paths);
        Assert.isValidString(recipient);
        AuthToken authToken = requestContext.getAuthentication();
        VirtualFileSystem vfs = getVFS(session);
        EmailFileDescriptor[] files = new EmailFileDescriptor[paths.length];
        for (int i = 0; i < paths.length; i++) {
            VirtualFile file = vfs.getFile(paths[i]);
            checkSecurity(file, requestContext.getRequest());
            // A directory or a missing file fails with an IOException naming its internal path.
            if (file.isDirectory() || !file.exists()) {
                throw new IOException(file.getInternalPath());
            }
            files[i] = new EmailFileDescriptor(newId(), requestContext.getRequest().getScheme(),
                    authToken.getUsername(), authToken.getPassword(), file.getInternalPath(), recipient,
                    expirationDate, file.getLength());
        }
        return files;
    }

    /**
     * The text is formatted with the server name, port and context path of the current request,
     * together with the given message, the descriptors and the domain.
     */
    private String format(HttpServletRequest request, String message, EmailFileDescriptor[] files) {
        return new EmailFormat(request.getServerName(), request.getServerPort(), request.getContextPath(), "")
                .format(message, files, domain);
    }

    /**
     * Hands the mail to the event system as a CommandFailedEvent of the domain, dispatched at
     * once; a null subject goes out as an empty one.
     */
    private void send(String from, String to, String subject, String body) throws Throwable {
        new CommandFailedEvent(domain, from, to, subject != null ? subject : "", body).dispatch();
    }

    /**
     * Locks on the repository so that two requests cannot interleave their adds and writes. For a
     * send, an IOException here comes after the mail was already dispatched.
     */
    private void store(EmailFileDescriptor[] files) throws IOException {
        synchronized (repository) {
            repository.addAll(files);
            repository.store();
        }
    }

    /**
     * Prefers the address the form gave. Otherwise it uses the session account's e-mail, or an
     * empty string when there is no account or the account has no address.
     */
    private String getFromAddress(EmailFileMsg msg) {
        if (StringTools.isValidString(msg.getFromAddress())) {
            return msg.getFromAddress();
        }
        Account account = getAccount(msg.getSession());
        return account != null && account.getEmailAddress() != null ? account.getEmailAddress() : "";
    }

    /**
     * Returns the date the links expire: the number of days given from now, or null if it is not a
     * positive number.
     */
    private Date getExpirationDate(String days) {
        try {
            // String.valueOf turns a null into text that fails to parse, so a missing value also
            // yields null. Example: " 7 " trims to 7 and gives now plus seven days; "0", "-3" and
            // "abc" give null.
            int count = Integer.parseInt(String.valueOf(days).trim());
            if (count <= 0) {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            // Adding to the day field rolls over into later months and years; for example, 10 days
            // from the 25th lands in the next month.
            calendar.add(Calendar.DAY_OF_MONTH, count);
            return calendar.getTime();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sixteen bytes from the shared SecureRandom, turned into text by HexFormat.formatData with an
     * empty second argument.
     */
    private static String newId() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return HexFormat.formatData(bytes, "");
    }

    /**
     * Fires one sent event per descriptor. Each carries the connection's local and remote address
     * and port, the descriptor's login, path and size, the recipient, and the file's parent path
     * followed by the separator.
     */
    private void fireSent(Session session, String recipient, EmailFileDescriptor[] files) {
        Connection connection = session.getConnection();
        for (int i = 0; i < files.length; i++) {
            String path = files[i].getPath();
            new EmailFileSentEvent(domain, connection.getLocalAddress(), connection.getLocalPort(),
                    connection.getRemoteAddress(), connection.getRemotePort(), files[i].getLogin(), recipient,
                    path, PathUtils.getParentPath(path) + PathUtils.getSeparator(), "", files[i].getSize(), true).fire();
        }
    }

    /**
     * A null descriptor returns at once, which covers a download that fails before any descriptor
     * was found. A failed retrieval reports a size of 0.
     */
    private void fireRetrieved(Session session, EmailFileDescriptor file, boolean success) {
        if (file == null) {
            return;
        }
        Connection connection = session.getConnection();
        String path = file.getPath();
        new EmailFileRetrievedEvent(domain, connection.getLocalAddress(), connection.getLocalPort(),
                connection.getRemoteAddress(), connection.getRemotePort(), file.getLogin(), file.getRecipient(),
                path, PathUtils.getParentPath(path) + PathUtils.getSeparator(), "", success ? file.getSize() : 0L,
                success).fire();
    }

    /**
     * Sends only while the response is uncommitted, since the servlet API rejects an error status
     * once body bytes have gone out. An IOException while sending is dropped.
     */
    private static void sendError(HttpServletResponse response, int status) {
        try {
            if (!response.isCommitted()) {
                response.sendError(status);
            }
        } catch (IOException ignore) {
        }
    }
}
