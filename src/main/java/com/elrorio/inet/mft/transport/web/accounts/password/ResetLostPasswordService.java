/*
 * Runs the lost-password flow for web accounts. A lost-password request creates a random
 * challenge, stores it in the shared repository, dispatches an email event whose text carries a
 * reset link with the challenge id, and then persists the repository. A later get-challenge
 * request looks the challenge up by its value. A reset request applies the new password for the
 * challenge's domain and login, then marks the challenge used and stores it again. The two
 * handlers that change the repository synchronize on it, so put, send or apply, store and rollback
 * run as one unit.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.Sha1Digest2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.managedtransfer.CommandFailedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.common.UriBuilder;
import com.elrorio.inet.mft.management.server.AbstractManagerHandler;
import com.elrorio.inet.mft.management.server.BindingRequest;
import com.elrorio.inet.mft.management.server.ConnectionRequestHandler2;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;

public class ResetLostPasswordService extends AbstractManagerHandler implements ConnectionRequestHandler2, LostPasswordRequest.Handler, ResetPasswordRequest.Handler, GetChallengeRequest.Handler {


    /**
     * These constants are set in the static initializer; the pattern, subject and body feed the
     * UriBuilder that produces the email.
     */
    private static final String RESET_PASSWORD_PATTERN;

    private static final String DEFAULT_SUBJECT;
    private static final String DEFAULT_BODY;
    private static final String RESET_PASSWORD_PATH;
    private static final String PARAM_CHALLENGE = "";

    /**
     * One shared generator supplies the 16 salt bytes for every challenge id.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Holds challenges keyed by id; both mutating handlers lock on this object.
     */
    private final ChallengeRepository repository;



    /**
     * The repository is loaded from the data file before bindEvents registers this handler, so no
     * bound event can reach a handler before the field is set; an IOException aborts construction.
     */
    public ResetLostPasswordService(EventContext eventContext, DataFile repositoryFile) throws IOException {
        super(eventContext);

        this.repository = new ChallengeRepository(repositoryFile);

        bindEvents();
    }

    /**
     * Runs for each bound domain: it registers this service for one request class and a fresh
     * PasswordChangeHandler for another; the Class objects are loaded once and cached in the
     * static fields.
     */
    public void handle(BindingRequest request) {
        Domain domain = request.getDomain();

        domain.bind(lostPasswordRequestClass == null ? (lostPasswordRequestClass = loadClass(strings[8])) : lostPasswordRequestClass, this);
        domain.bind(changePasswordRequestClass == null ? (changePasswordRequestClass = loadClass(strings[7])) : changePasswordRequestClass, new PasswordChangeHandler(domain));
    }

    public void handle(LostPasswordRequest request) {
        Domain domain = request.getDomain();
        Account user = request.getAccount();

        String scheme = request.getScheme();
        String host = request.getHost();
        int port = request.getPort();
        Date expirationDate = request.getExpirationDate();

        synchronized (repository) {
            
            Challenge challenge = createChallenge(domain, user, expirationDate);

            try {
                // The challenge is put before the email is sent and stored only after sending
                // succeeds, so a failed send never reaches the persisted file.
                repository.put(challenge);
                sendLostPasswordEmail(domain, user.getEmailAddress(), scheme, host, port, challenge);
                repository.store();
                request.setHandled();
            } catch (Throwable throwable) {
                
                // Rollback is in memory only; store is not called again, so the file still holds
                // its previous contents. The Throwable is wrapped because setError takes an
                // Exception.
                repository.remove(challenge.getId());
                request.setError(new Exception(throwable));
            }
        }
    }

    /**
     * The domain is resolved by the name saved in the challenge, outside the lock; only the
     * password change and challenge update are synchronized.
     */
    public void handle(ResetPasswordRequest request) {
        Challenge challenge = request.getChallenge();
        String newPassword = request.getNewPassword();

        Domain domain = new DomainFinder(eventContext, challenge.getDomain()).execute().getDomain();
        
        synchronized (repository) {
            try {
                
                // throwIfFailed throws when the change fails, so the challenge is not marked used
                // and the error goes to the request.
                new RequestEvent(domain, challenge.getLogin(), newPassword).throwIfFailed();

                // A used challenge is kept for one more hour, counted from the moment of reset;
                // for example, a reset at 10:15 expires at 11:15.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.HOUR_OF_DAY, 1);

                
                challenge.setExpirationDate(calendar.getTime());
                challenge.setUsed(true);
                
                // Putting the same id overwrites the stored entry before it is persisted.
                repository.put(challenge);
                repository.store();
                request.setHandled();
            } catch (Exception error) {
                request.setError(error);
            }
        }
    }

    /**
     * Looks up the challenge by the submitted value and hands the repository's result back on the
     * request unchanged.
     */
    public void handle(GetChallengeRequest request) {
        request.setChallenge(repository.get(request.getChallengeValue()));
    }

    private void bindEvents() {
        eventContext.bind(domainCreatedEventClass == null ? (domainCreatedEventClass = loadClass(strings[4])) : domainCreatedEventClass, this);
        eventContext.bind(getChallengeRequestClass == null ? (getChallengeRequestClass = loadClass(strings[6])) : getChallengeRequestClass, this);
        eventContext.bind(resetPasswordRequestClass == null ? (resetPasswordRequestClass = loadClass(strings[5])) : resetPasswordRequestClass, this);
    }

    // The challenge id is the hex digest of domain, login, time and random bytes.
    private Challenge createChallenge(Domain domain, Account user, Date expirationDate) {
        // The random salt makes ids unpredictable even for the same domain, login and millisecond;
        // the joined text is encoded with the charset name in strings[0] before digesting.
        Sha1Digest2 digest = new Sha1Digest2();
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        String value = domain.getName() + user.getLogin() + System.currentTimeMillis() + HexFormat.formatData(salt, "");
        byte[] hash = digest.digest(StringTools.encode(value, strings[0]));
        String id = HexFormat.formatData(hash, "");
        
        Challenge challenge = new Challenge(id);
        challenge.setDomain(domain.getName());
        challenge.setLogin(user.getLogin());
        challenge.setExpirationDate(expirationDate);
        
        return challenge;
    }

    /**
     * Fills a UriBuilder with the path and query defaults, an empty authority and the recipient
     * address, then builds the reset URI from the caller's scheme, host and port plus strings[1]
     * followed by the challenge id. That URI replaces the pattern in the message, and the event is
     * dispatched. Any Throwable goes to the caller, which rolls back.
     */
    private void sendLostPasswordEmail(Domain domain, String emailAddress, String scheme, String host, int port, Challenge challenge) throws Throwable {
        UriBuilder uriBuilder = new UriBuilder(domain);
        uriBuilder.setPath(strings[3], DEFAULT_SUBJECT);
        uriBuilder.setQuery(strings[2], DEFAULT_BODY);
        uriBuilder.setAuthority("");
        uriBuilder.setScheme(emailAddress);

        URI uri =
                uriBuilder
                        .buildUri(scheme, host, port,  RESET_PASSWORD_PATH, strings[1] + challenge.getId());

        uriBuilder.putReplacement(RESET_PASSWORD_PATTERN, uri);
        new CommandFailedEvent(uriBuilder).dispatch();
    }


    static Class domainCreatedEventClass;
    static Class getChallengeRequestClass;
    static Class resetPasswordRequestClass;
    static Class changePasswordRequestClass;
    static Class lostPasswordRequestClass;
    /**
     * A missing class becomes a NoClassDefFoundError carrying the original cause, and rethrow
     * throws it without a checked declaration.
     */
    static Class loadClass(String string) {
        try {
            try {
                return Class.forName(string);
            } catch (ClassNotFoundException error) {
                throw new NoClassDefFoundError().initCause(error);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }


    private static final String[] strings;

    static {
        // Fills the path, pattern, subject and body constants and table slots 0 to 8.
        String[] strings1 = new String[9];
        RESET_PASSWORD_PATH = decode(toXorChars(""));
        RESET_PASSWORD_PATTERN = decode(toXorChars(""));
        DEFAULT_SUBJECT = decode(toXorChars(""));
        DEFAULT_BODY = decode(toXorChars(""));
        strings1[8] = decode(toXorChars(""));
        strings1[7] = decode(toXorChars(""));
        strings1[6] = decode(toXorChars(""));
        strings1[5] = decode(toXorChars(""));
        strings1[4] = decode(toXorChars(""));
        strings1[3] = decode(toXorChars(""));
        strings1[2] = decode(toXorChars(""));
        strings1[1] = decode(toXorChars(""));
        strings1[0] = decode(toXorChars(""));
        strings = strings1;
    }

    /**
     * Only a one-character input has its character XORed with 79 here; longer inputs pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] = (char) (cs[0] ^ 79);
        return cs;
    }

    // Reverses the XOR applied to the string constants.
    private static String decode(char[] cs) {
        // The key repeats every five positions; index 7, for example, uses 7 % 5 = 2, so its key
        // is 'o'.
        for (int i = 0; i < cs.length; ++i) {
            char c = (char) (cs[i] ^ switch (i % 5) {
                case 0 -> '.';
                case 1 -> 'R';
                case 2 -> 'o';
                case 3 -> '\036';
                default -> 'O';
            });
            cs[i] = c;
        }

        return new String(cs).intern();
    }

    /**
     * The unchecked cast lets a checked throwable leave without a throws clause; the
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
