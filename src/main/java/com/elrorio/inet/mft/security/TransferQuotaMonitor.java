/*
 * Base for handlers that watch one TransferQuota within a domain. The constructor builds the quota
 * from the limit, period, starting total and reset time; the getters expose it, and onCurrentTime
 * lets time events roll it into a new period. bindEvents attaches this handler for a time event
 * class and a second event class, both loaded by name and cached in static fields, and
 * unbindEvents detaches them before calling the parent's unbind. Subclasses use the shared quota
 * field and add their own bindings on top.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StatisticsException;
import com.elrorio.inet.mft.common.StatisticsHandler;

public abstract class TransferQuotaMonitor extends BindableEventHandler implements StatisticsHandler, StatisticsException {

	/**
	 * Subclasses lock on this object to make an add and a limit check one step, matching
	 * TransferQuota's synchronized methods.
	 */
	protected final TransferQuota quota;

	private static final String[] strings = {fromXorChars(toCharArray2("")), fromXorChars(toCharArray2(""))};


	public TransferQuotaMonitor(Domain domain, long maxAllowedBytes, long resetPeriod, long innitialTransferredBytes, long innitialResetTime) {
		super(domain);

		// The TransferQuota constructor runs onTimer immediately, so a starting reset time already
		// in the past discards the starting total.
		quota = new TransferQuota(maxAllowedBytes, resetPeriod, innitialTransferredBytes, innitialResetTime);
	}


	public long getQuotaValue() {
		return quota.getValue();
	}

	public long getResetPeriod() {
		return quota.getResetPeriod();
	}

	public long getTransferredBytes() {
		return quota.getTransferredBytes();
	}

	public long getNextResetTime() {
		return quota.getNextResetTime();
	}


	public void onCurrentTime(CurrentTimeEvent evt) {
		// A period ends only when a time event arrives here, so a reset can fall later than
		// nextResetTime by up to the gap between these events.
		quota.onTimer();
	}


	//overrides BindableEventHandler.bindEvents()
	protected void bindEvents() {
		super.bindEvents();

		// Entry 1 names the time event class and entry 0 the second bound class; each is loaded
		// once and then read from the cache.
		context.bind(timeEventClass == null ? timeEventClass = loadClass(strings[1]) : timeEventClass, this);
		context.bind(quotaEventClass == null ? quotaEventClass = loadClass(strings[0]) : quotaEventClass, this);
	}

	//overrides BindableEventHandler.unbindEvents()
	protected void unbindEvents() {
		// Mirrors bindEvents with the same cached classes, then runs the parent's unbind last.
		context.unbind(timeEventClass == null ? timeEventClass = loadClass(strings[1]) : timeEventClass, this);
		context.unbind(quotaEventClass == null ? quotaEventClass = loadClass(strings[0]) : quotaEventClass, this);

		super.unbindEvents();
	}

	/**
	 * Static, so the cached classes are shared by every monitor instance and subclass.
	 */
	static Class timeEventClass;
	static Class quotaEventClass;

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

	//decoding of the obfuscated string constants
	private static char[] toCharArray2(String s) {
		// Only a one-character input is changed, by XOR with a fixed character.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ '.');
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
					xorState = 79;
					break;
				case 1:
					xorState = 78;
					break;
				case 2:
					xorState = 90;
					break;
				case 3:
					xorState = 51;
					break;
				default:
					xorState = 46;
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
