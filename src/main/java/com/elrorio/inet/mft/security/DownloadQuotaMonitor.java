/*
 * Counts downloaded bytes against a TransferQuota held by TransferQuotaMonitor and refuses file
 * offset moves and folder count requests while that quota is exceeded. The constructor builds the
 * quota in the parent, logs, and then binds this handler for three more event classes on top of
 * the parent's bindings. Each access adds its byte count to the quota and fires a quota-exceeded
 * event when the total reaches the limit. Event classes are loaded by name on first use and cached
 * in static fields, so bind and unbind resolve the same Class objects.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.AccessHandler;
import com.elrorio.inet.vfs.ByteCountEvent;
import com.elrorio.inet.vfs.CountEvent;
import com.elrorio.inet.vfs.CountHandler;
import com.elrorio.inet.vfs.FileAccessDenial;
import com.elrorio.inet.vfs.FileOffsetRequest;
import com.elrorio.inet.vfs.FolderAccessDenial;
import com.elrorio.inet.vfs.MoveHandler;

import java.util.logging.Level;

public class DownloadQuotaMonitor extends TransferQuotaMonitor implements AccessHandler, CountHandler, MoveHandler {

	/**
	 * Built once at class load by fromXorChars; entries 0 to 2 name the bound event classes, 3
	 * prefixes the startup log line and 4 is passed into the exceeded event.
	 */
	private static final String[] strings = {fromXorChars(toCharArray2("")), fromXorChars(toCharArray2("")), fromXorChars(toCharArray2("")), fromXorChars(toCharArray2("")), fromXorChars(toCharArray2(""))};


	public DownloadQuotaMonitor(Domain domain, long maxAllowedBytes, long resetPeriod, long innitialTransferredBytes, long innitialResetTime) {
		super(domain, maxAllowedBytes, resetPeriod, innitialTransferredBytes, innitialResetTime);

		logger.log(Level.INFO, strings[3] + context);

		// By this point the parent constructor has set quota, so events delivered after binding
		// always find it.
		bindEvents();
	}


	//implements StatisticsHandler interface
	public void reportQuota(StatisticsEvent evt) {
		// Hands the configured limit and the running total of the current period to the statistics
		// event.
		evt.setDownloadQuotas(getQuotaValue(), getTransferredBytes());
	}


	public void onAccess(ByteCountEvent evt) {
		// Locking quota takes the same monitor as TransferQuota's synchronized onBytesTransferred
		// and onTimer, so no timer reset can fall between the add and the exceeded check.
		synchronized (quota) {
			quota.onBytesTransferred(evt.getAmount());

			//fire a FileDownloadQuotaExceededEvent if quota exceeded
			if (quota.isExceeded()) {
				// Fires on every access while the total stays at or above the limit, not just the
				// first crossing; with a limit of 100 and 90 used, a 20-byte access gives 110 and
				// fires, and a later 5-byte access fires again.
				FileDownloadQuotaExceededEvent quotaEvt = new FileDownloadQuotaExceededEvent(context, quota.getValue(), strings[4], evt.getAccount().getLogin());
				quotaEvt.fire();
			}
		}

	}


	public void onMove(FileOffsetRequest evt) {
		// Decided from the current total only; the requested offset is not compared with the
		// limit.
		if (quota.isExceeded()) {
			evt.setDenied(new FileAccessDenial());
		}
	}

	/**
	 * Same rule as onMove, but the denial is a FolderAccessDenial.
	 */
	public void denyAboveLimit(CountEvent evt) {
		if (quota.isExceeded()) {
			evt.setDenied(new FolderAccessDenial());
		}
	}


	//overrides TransferQuotaMonitor.bindEvents()
	protected void bindEvents() {
		// Parent bindings go first; unbindEvents reverses this order.
		super.bindEvents();

		// Each ternary loads its class on first use and reuses the cached Class after that.
		context.bind(transferEventClass == null ? transferEventClass = loadClassByName(strings[1]) : transferEventClass, this);
		context.bind(authEventClass == null ? authEventClass = loadClassByName(strings[0]) : authEventClass, this);
		context.bind(accessEventClass == null ? accessEventClass = loadClassByName(strings[2]) : accessEventClass, this);
	}

	//overrides TransferQuotaMonitor.unbindEvents()
	protected void unbindEvents() {
		// Uses the same ternaries as bindEvents, so it detaches exactly the classes bind attached,
		// even if called first.
		context.unbind(transferEventClass == null ? transferEventClass = loadClassByName(strings[1]) : transferEventClass, this);
		context.unbind(authEventClass == null ? authEventClass = loadClassByName(strings[0]) : authEventClass, this);
		context.unbind(accessEventClass == null ? accessEventClass = loadClassByName(strings[2]) : accessEventClass, this);

		super.unbindEvents();
	}

	/**
	 * Static, so the cached classes are shared by every instance.
	 */
	static Class transferEventClass;
	static Class authEventClass;
	static Class accessEventClass;

	/**
	 * A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as its
	 * cause, thrown unchecked through sneakyThrow so callers need no throws clause.
	 */
	static Class loadClassByName(String s) {
		try {
			try {
				return Class.forName(s);
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError().initCause(ex);
			}
		} catch (Throwable t) {
			// sneakyThrow never returns; writing throw only satisfies the compiler's flow check.
			throw sneakyThrow(t);
		}
	}

	//decoding of the obfuscated string constants
	private static char[] toCharArray2(String s) {
		// Only a one-character input is changed, by XOR with a fixed character; empty or longer
		// input comes back unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ '!');
		}
		return chars;
	}

	/**
	 * XORs each character in place with one of five values picked by its position modulo 5, so
	 * position 7 uses 7 % 5 = 2, the third value, and then interns the result.
	 */
	private static String fromXorChars(char[] chars) {
		int xorState = 0;
		for (int i = 0, n = (chars = chars).length; i < n; ) {
			switch (i % 5) {
				case 0:
					xorState = 61;
					break;
				case 1:
					xorState = 107;
					break;
				case 2:
					xorState = 12;
					break;
				case 3:
					xorState = 6;
					break;
				default:
					xorState = 33;
					break;
			}
			chars[i] = (char) (chars[i] ^ xorState);
			++i;
		}
		return (new String(chars)).intern();
	}

	/**
	 * The cast to T is unchecked and erased, so the original throwable is thrown unchanged while
	 * the method still looks unchecked to callers.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
