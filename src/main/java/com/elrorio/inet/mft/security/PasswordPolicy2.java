/*
 * Applies a password policy, copied from a PasswordPolicy at construction, to authentication,
 * login and time events of a domain. On authentication it checks composition rules and, when the
 * event has an account, reuse against that account's history. On login it checks composition when
 * that is required and then the password's age. On time events it counts ticks and, on each
 * 1440th, starts a daemon MonitorThread. checkExpiredPasswords, reached through runExpiryCheck,
 * scans all accounts and sends notices for passwords nearing expiry, flagging each notified
 * account in its options.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.managedtransfer.AuthenticationEvent;
import com.elrorio.inet.managedtransfer.CommandFailedEvent;
import com.elrorio.inet.managedtransfer.LoginEvent;
import com.elrorio.inet.managedtransfer.LoginPasswordRequirementsFailure;
import com.elrorio.inet.managedtransfer.PasswordExpiredFailure;
import com.elrorio.inet.managedtransfer.PasswordHistoryFailure;
import com.elrorio.inet.managedtransfer.PasswordRequirementsFailure;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.PropertyRequest;
import com.elrorio.inet.mft.datastore.AccountStore;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class PasswordPolicy2
    extends BindableEventHandler
    implements com.elrorio.inet.mft.common.CurrentTimeHandler, com.elrorio.inet.managedtransfer.AuthenticationHandler, com.elrorio.inet.managedtransfer.LoginHandler {

    /**
     * Property key, template name, placeholders and date pattern for expiry notices, decoded once
     * in the static block.
     */
    private static final String encodingKey;
    private static final String templateName;
    private static final String loginPlaceholder;
    private static final String datePlaceholder;
    private static final String dateFormatPattern;

    /**
     * Nullable settings: a null value switches off the check that uses it (length, age, history),
     * and a null age or null notice days also switches off the expiry scan.
     */
    private final Integer minPasswordLength;
    private final Long maxPasswordAge;
    private final Integer expirationNotificationDays;
    private final Integer historyLength;
    private final boolean requireUppercase;
    private final boolean requireLowercase;
    private final boolean requireNumeric;
    private final boolean requireNonAlphanumeric;
    private final boolean denyNonCompliantLogin;

    /**
     * Tick counter for onCurrentTime; it starts at -1, so the first event brings it to 0 and
     * triggers a scan, and the 1441st event triggers the next one.
     */
    private long checkCounter;

    static Class accountEventClass;
    static Class timeEventClass;
    static Class passwordEventClass;
    private static final String[] encodedStrings;

    static {
        // Fills eighteen slots by position; the rest of the class reaches them only by index, so
        // reordering these assignments changes which message or class name each use gets.
        String[] strings = new String[18];
        templateName = decodeString(toCharArray2(""));
        datePlaceholder = decodeString(toCharArray2(""));
        loginPlaceholder = decodeString(toCharArray2(""));
        encodingKey = decodeString(toCharArray2(""));
        dateFormatPattern = decodeString(toCharArray2(""));
        strings[0] = decodeString(toCharArray2(""));
        strings[1] = decodeString(toCharArray2(""));
        strings[2] = decodeString(toCharArray2(""));
        strings[3] = decodeString(toCharArray2(""));
        strings[4] = decodeString(toCharArray2(""));
        strings[5] = decodeString(toCharArray2(""));
        strings[6] = decodeString(toCharArray2(""));
        strings[7] = decodeString(toCharArray2(""));
        strings[8] = decodeString(toCharArray2(""));
        strings[9] = decodeString(toCharArray2(""));
        strings[10] = decodeString(toCharArray2(""));
        strings[11] = decodeString(toCharArray2(""));
        strings[12] = decodeString(toCharArray2(""));
        strings[13] = decodeString(toCharArray2(""));
        strings[14] = decodeString(toCharArray2(""));
        strings[15] = decodeString(toCharArray2(""));
        strings[16] = decodeString(toCharArray2(""));
        strings[17] = decodeString(toCharArray2(""));
        encodedStrings = strings;
    }

    /**
     * Copies each setting into final fields, so later changes made through the passed policy do
     * not reach this handler; bindEvents runs last, once every field is set.
     */
    public PasswordPolicy2(Domain context, PasswordPolicy policy) {
        super(context);

        minPasswordLength = policy.getMinPasswordLength();
        maxPasswordAge = policy.getMaxPasswordAge();
        expirationNotificationDays = policy.getPasswordExpirationNotificationDays();
        historyLength = policy.getEqualPasswordsHistoryLength();
        requireUppercase = policy.isUppercaseRequired();
        requireLowercase = policy.isLowercaseRequired();
        requireNumeric = policy.isNumericRequired();
        requireNonAlphanumeric = policy.isNonAlphaNumericRequired();
        denyNonCompliantLogin = policy.isNonCompliantPasswordLoginDenied();
        checkCounter = -1;

        logger.log(Level.INFO, encodedStrings[14] + this.context);

        bindEvents();
    }

    public void onCurrentTime(CurrentTimeEvent event) {
        // Without both a maximum age and a notice period there is nothing to warn about, so ticks
        // are not even counted.
        if (expirationNotificationDays == null || maxPasswordAge == null) {
            return;
        }

        // the expiry check runs on every 1440th time event only
        checkCounter = ++checkCounter % 1440L;

        if (checkCounter != 0) {
            return;
        }

        // The scan runs on its own daemon thread, so this handler does not wait for it and the
        // thread does not keep the JVM alive.
        Thread thread = new MonitorThread(this);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Checks run in order and stop at the first failure. Any composition failure becomes one
     * PasswordRequirementsFailure that lists all active rules, and a reused password becomes a
     * PasswordHistoryFailure. History is checked only when the event carries an account and all
     * composition checks have passed.
     */
    public void authenticationRequested(AuthenticationEvent event) {
        try {
            checkMinLength(event.getPassword());
            checkUppercase(event.getPassword());
            checkLowercase(event.getPassword());
            checkDigits(event.getPassword());
            checkNonAlphanumeric(event.getPassword());

            if (event.hasAccount()) {
                checkHistory(event.getPassword(), event.getAccount());
            }
        } catch (QuotaExceededException ex) {
            event.setFailure(new PasswordRequirementsFailure(minPasswordLength, requireUppercase, requireLowercase, requireNumeric, requireNonAlphanumeric));
        } catch (SessionExpiredException ex) {
            // historyLength is non-null here because checkHistory throws only after its null
            // check.
            event.setFailure(new PasswordHistoryFailure(historyLength.intValue()));
        }
    }

    /**
     * Composition is enforced only when denyNonCompliantLogin is set; age is checked whenever an
     * account is present, even when the composition checks were skipped.
     */
    public void loginRequested(LoginEvent event) {
        try {
            if (denyNonCompliantLogin) {
                checkMinLength(event.getPassword());
                checkUppercase(event.getPassword());
                checkLowercase(event.getPassword());
                checkDigits(event.getPassword());
                checkNonAlphanumeric(event.getPassword());
            }

            if (event.getAccount() != null) {
                checkMaxAge(event.getPassword(), event.getAccount());
            }
        } catch (QuotaExceededException ex) {
            event.setFailure(new LoginPasswordRequirementsFailure(minPasswordLength, requireUppercase, requireLowercase, requireNumeric, requireNonAlphanumeric));
        } catch (PasswordRejectedException ex) {
            event.setFailure(new PasswordExpiredFailure());
        }
    }

    /**
     * Copies every setting out to the setter, the reverse of what the constructor does.
     */
    public void applyPolicyTo(PasswordPolicySetter policy) {
        policy.setMinPasswordLength(minPasswordLength);
        policy.setMaxPasswordAge(maxPasswordAge);
        policy.setPasswordExpirationNotificationDays(expirationNotificationDays);
        policy.setEqualPasswordsHistoryLength(historyLength);
        policy.setUppercaseRequired(requireUppercase);
        policy.setLowercaseRequired(requireLowercase);
        policy.setNumericRequired(requireNumeric);
        policy.setNonAlphaNumericRequired(requireNonAlphanumeric);
        policy.setNonCompliantPasswordLoginDenied(denyNonCompliantLogin);
    }

    /**
     * Each of the three event classes is resolved on first use and cached in its own static field;
     * unbindEvents removes the same three bindings before the superclass's bindings.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();

        context.bind(accountEventClass == null ? (accountEventClass = classForName(encodedStrings[1])) : accountEventClass, this);
        context.bind(timeEventClass == null ? (timeEventClass = classForName(encodedStrings[2])) : timeEventClass, this);
        context.bind(passwordEventClass == null ? (passwordEventClass = classForName(encodedStrings[0])) : passwordEventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(accountEventClass == null ? (accountEventClass = classForName(encodedStrings[1])) : accountEventClass, this);
        context.unbind(timeEventClass == null ? (timeEventClass = classForName(encodedStrings[2])) : timeEventClass, this);
        context.unbind(passwordEventClass == null ? (passwordEventClass = classForName(encodedStrings[0])) : passwordEventClass, this);

        super.unbindEvents();
    }
	
    /**
     * An account is notified when passwordDate + maxAge falls on or before now plus the notice
     * window; with 7 days the window is 604800000 ms. Passwords that have already expired are
     * included, accounts without a password date are skipped, and any exception ends the scan with
     * a warning.
     */
    private void checkExpiredPasswords() {
        logger.log(Level.INFO, encodedStrings[15]);

        try {
            Account[] accounts = new AccountStore(context).execute().getAccounts();

            long maxAge = maxPasswordAge;
            // expirationNotificationDays unboxes to int and is multiplied by 1000L first, so the
            // whole product is computed in long.
            long threshold = System.currentTimeMillis() + expirationNotificationDays * 1000L * 60L * 60L * 24L;
            int i = 0;

            while (i < accounts.length) {
            	Account account = accounts[i];
            	Date passwordDate = account.getPasswordDate();

            	if (passwordDate != null) {
                    long passwordExpiration = passwordDate.getTime() + maxAge;
                    if (threshold >= passwordExpiration) {
                        notifyExpiringAccount(account);
                    }
            	}
                ++i;
			}

            logger.log(Level.INFO, encodedStrings[16]);
        } catch (Exception ex) {
            logger.log(Level.WARNING, encodedStrings[17], ex);
        }
    }

    /**
     * Skips accounts whose options already hold the notified flag and logs accounts without a
     * valid email address. Otherwise it loads a sender value and a template from domain
     * properties, fills in the login and the formatted password date, and dispatches a
     * CommandFailedEvent to the account's address. The flag is set only after dispatch returns, so
     * a failure leaves the account eligible in the next scan.
     */
    private void notifyExpiringAccount(Account account) {
        if (account.getOptions().get(encodedStrings[10]) != null) {
            return;
        }

        if (!StringTools.isValidString(account.getEmailAddress())) {
            logger.log(Level.INFO, encodedStrings[8] + account.getLogin() + encodedStrings[3]);
            return;
        }

        try {
			String fromKey = new PropertyRequest(context, encodedStrings[9]).load().getValue(encodingKey);

			// replaceAll reads each placeholder as a regular expression and treats $ and \ in the
			// replacement text as group references or escapes.
			String body = new PropertyRequest(context, encodedStrings[6]).load().getValue(templateName)
                    .replaceAll(loginPlaceholder, account.getLogin())
                    .replaceAll(datePlaceholder, new SimpleDateFormat(dateFormatPattern).format(account.getPasswordDate()));

            logger.log(Level.INFO, encodedStrings[13] + account.getLogin() + encodedStrings[5]);
            new CommandFailedEvent(context, "", account.getEmailAddress(), fromKey, body).dispatch();

            account.getOptions().put(encodedStrings[10], Boolean.TRUE);

            logger.log(Level.INFO, encodedStrings[7] + account.getLogin() + encodedStrings[12]);
        } catch (Throwable ex) {
            logger.log(Level.WARNING, encodedStrings[11] + account.getLogin() + encodedStrings[4], ex);
        }
    }

    /**
     * A null minimum skips the check; with a minimum of 8, a 7-character password throws.
     */
    private void checkMinLength(char [] password) throws QuotaExceededException {
        if (minPasswordLength != null && password.length < minPasswordLength) {
            throw new QuotaExceededException();
        }
    }

    /**
     * Passes as soon as one uppercase character is found; when the rule is on, an empty password
     * fails.
     */
    private void checkUppercase(char [] password) throws QuotaExceededException {
        if (!requireUppercase) {
            return;
        }

        for (int i = 0; i < password.length; ++i) {
            if (Character.isUpperCase(password[i])) {
                return;
            }
        }

        throw new QuotaExceededException();
    }

    /**
     * Same pattern as the uppercase check, using Character.isLowerCase.
     */
    private void checkLowercase(char [] password) throws QuotaExceededException {
        if (!requireLowercase) {
            return;
        }

        for (int i = 0; i < password.length; ++i) {
            if (Character.isLowerCase(password[i])) {
                return;
            }
        }

        throw new QuotaExceededException();
    }

    /**
     * Same pattern again; Character.isDigit also accepts non-ASCII Unicode digits.
     */
    private void checkDigits(char [] password) throws QuotaExceededException {
        if (!requireNumeric) {
            return;
        }

        for (int i = 0; i < password.length; ++i) {
            if (Character.isDigit(password[i])) {
                return;
            }
        }

        throw new QuotaExceededException();
    }

    /**
     * Any character that is neither a letter nor a digit, including a space, satisfies this rule.
     */
    private void checkNonAlphanumeric(char [] password) throws QuotaExceededException {
        if (!requireNonAlphanumeric) {
            return;
        }

        for (int i = 0; i < password.length; ++i) {
            if (!Character.isLetterOrDigit(password[i])) {
                return;
            }
        }

        throw new QuotaExceededException();
    }

    /**
     * The comparison against earlier passwords, bounded by historyLength, is done by
     * Account.isUsedPassword.
     */
    private void checkHistory(char [] password, Account account) throws SessionExpiredException {
        if (historyLength == null) {
            return;
        }

        if (account.isUsedPassword(password, historyLength)) {
            throw new SessionExpiredException();
        }
    }

    /**
     * Age is enforced only when the account accepts the supplied password and has a password date.
     * For example, a date at day 0 with a 90-day maximum rejects logins after day 90. Strict <
     * lets the exact expiry millisecond pass.
     */
    private void checkMaxAge(char [] password, Account account) throws PasswordRejectedException {
        if (maxPasswordAge == null) {
            return;
        }

        if (account.accepts(password) && account.getPasswordDate() != null) {
            long passwordExpiration = account.getPasswordDate().getTime() + maxPasswordAge;
            if (passwordExpiration < System.currentTimeMillis()) {
                throw new PasswordRejectedException();
            }
        }
    }

    /**
     * Static entry that gives other package classes a way to run the private scan for a given
     * policy.
     */
    static void runExpiryCheck(PasswordPolicy2 policy) {
        policy.checkExpiredPasswords();
    }
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original cause and rethrows it
     * unchecked.
     */
    static Class classForName(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable ex) {
            throw rethrowUnchecked(ex);
        }
    }
    
    // Single-character strings get an extra XOR before decoding.
    private static char[] toCharArray2(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 22;
		}
		return chars;
	}
    
    // Reverses the XOR scrambling of the string constants.
	private static String decodeString(char[] encoded) {
		char[] chars = encoded;
		for (int index = 0; chars.length > index; ++index) {
			char current = chars[index];
			char key;
			// The key depends on the character's position mod 5, as in the package's other
			// decoders.
			switch (index % 5) {
			case 0:
				key = 21;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 19;
				break;
			case 3:
				key = 36;
				break;
			default:
				key = 22;
			}

			chars[index] = (char) (current ^ key);
		}

		return (new String(chars)).intern();
	}

	// Throws any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
