/*
 * Carries out password change requests for one domain. handle binds this object on an event source
 * for a request event class loaded by name, and onRequest then runs its steps in a fixed order:
 * account lookup, an optional old-password check, an optional permission check, and a policy check
 * done by dispatching an AuthenticationEvent with the new password. Each failing step sets its own
 * failure on the request and returns at once. On success the password is set, one account option
 * is removed, the account is saved, a change event is fired and the request is marked handled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.InvalidOldPasswordFailure;
import com.elrorio.inet.PasswordChangeFailure;
import com.elrorio.inet.PasswordChangeNotAllowedFailure;
import com.elrorio.inet.PasswordPolicyFailure;
import com.elrorio.inet.PasswordValidationFailure;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.managedtransfer.AuthenticationEvent;
import com.elrorio.inet.managedtransfer.PasswordPolicyException;
import com.elrorio.inet.managedtransfer.PasswordValidationException;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountLookupEvent;
import com.elrorio.inet.mft.datastore.AccountUpdate;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class PasswordChangeHandler implements CommandEventHandler2, RequestEventHandler {

	private final Domain domain;

	public PasswordChangeHandler(Domain domain) {
		Assert.notNull(domain);

		this.domain = domain;
	}


	public void handle(SourceEvent evt) {
		// Loads the request event class on first use and caches it in the static field for later
		// sources.
		evt.getSource().bind(passwordEventClass == null ? passwordEventClass = loadClass(strings[1]) : passwordEventClass, this);
	}

	public void onRequest(RequestEvent evt) {
		String login = evt.getName();

		// A login with no account gets the generic PasswordChangeFailure, the same failure as an
		// unexpected exception.
		Account acct = new AccountLookupEvent(domain, login).execute().getAccount();
		if (acct == null) {
			evt.setFailure(new PasswordChangeFailure());
			return;
		}

		//ensure the old password is accurate
		if (evt.isOldPasswordCheckRequired() && !acct.accepts(evt.getArg().toCharArray())) {
			evt.setFailure(new InvalidOldPasswordFailure());
			return;
		}

		//ensure that the password is allowed to be changed:
		if (evt.isPermissionCheckRequired() && !acct.getPasswordChangingAllowed()) {
			evt.setFailure(new PasswordChangeNotAllowedFailure());
			return;
		}

		//test the new password for compliance with a password policy
		char[] newPassword = evt.getExtra().toCharArray();
		try {
			// The catch clauses below turn a PasswordPolicyException or
			// PasswordValidationException raised here into the matching failure; when nothing is
			// thrown, the change goes ahead.
			new AuthenticationEvent(domain, acct, newPassword).dispatch();

			//set new password
			acct.setPassword(newPassword);

			//remove an account option
			acct.getOptions().remove(strings[0]);

			//save account details (including options)
			new AccountUpdate(domain, acct).execute();

			UserPasswordChangedEvent uwpce = new UserPasswordChangedEvent(domain, acct, evt.getExtra());
			uwpce.fire();

			//sending response
			evt.setHandled();
		} catch (PasswordPolicyException e) {
			// Copies the minimum length and all four character-class requirements from the
			// exception into the failure.
			evt.setFailure(new PasswordPolicyFailure(e.getMinPasswordLength(), e.isUppercaseRequired(), e.isLowercaseRequired(), e.isNumericRequired(), e.isNonAlphaNumericRequired()));
		} catch (PasswordValidationException nce) {
			evt.setFailure(new PasswordValidationFailure(nce.getReason()));
		} catch (Exception e) {
			// Any other exception, including one from the save or the fired event after
			// setPassword has already run on the account object, becomes a generic
			// PasswordChangeFailure.
			evt.setFailure(new PasswordChangeFailure());
		}
	}

	static Class passwordEventClass;

	/**
	 * A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as its
	 * cause, thrown unchecked through sneakyThrow.
	 */
	static Class loadClass(String s) {
		try {
			try {
				return Class.forName(s);
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError().initCause(ex);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Entry 1 names the bound request event class; entry 0 is the option key removed after a
	 * successful change.
	 */
	private static final String[] strings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

	//decoding of the obfuscated string constants
	private static char[] toXorChars(String s) {
		// Only a one-character input is changed, by XOR with a fixed character.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ '\002');
		}
		return chars;
	}

	/**
	 * XORs each character in place with one of five values chosen by position modulo 5, then
	 * interns the result.
	 */
	private static String fromXorChars(char[] chars) {
		int xorState = 0;
		for (int i = 0, n = (chars = chars).length; i < n; ) {
			switch (i % 5) {
				case 0:
					xorState = 63;
					break;
				case 1:
					xorState = 37;
					break;
				case 2:
					xorState = 54;
					break;
				case 3:
					xorState = 97;
					break;
				default:
					xorState = 2;
					break;
			}
			chars[i] = (char) (chars[i] ^ xorState);
			++i;
		}
		return (new String(chars)).intern();
	}

	/**
	 * The unchecked, erased cast rethrows the original throwable unchanged.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
