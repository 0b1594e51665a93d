/*
 * Tracks bytes transferred against a byte limit within a repeating period. onBytesTransferred adds
 * to the running total, isExceeded compares that total with the limit, and onTimer zeroes the
 * total and schedules the next reset once the reset time has passed. The full constructor checks
 * each value through its setter and then calls onTimer once, so a reset time that is zero or
 * already past starts a fresh period at once.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;

public class TransferQuota {

	private long value;							//quota in bytes
	private long resetPeriod;					//reset period in milliseconds
	private volatile long transferredBytes;		//number of bytes transferred during the current reset period
	private long nextResetTime;					//the next time to reset transferredBytes (and set a new nextResetTime)

	private static final String strings = fromXorChars(toXorChars(""));


	/**
	 * Leaves every field at zero and skips the setter checks.
	 */
	public TransferQuota() {
	}

	public TransferQuota(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
		setValue(value);
		setResetPeriod(resetPeriod);
		setTransferredBytes(transferredBytes);
		setNextResetTime(nextResetTime);

		// Example: nextResetTime 0 is at or before now, so the period starts now, the next reset
		// is now plus resetPeriod and the total goes back to 0.
		onTimer();
	}

	public TransferQuota(Quota quota) {
		// Passes a zero total and zero reset time, so the constructor's onTimer call always opens
		// a fresh period.
		this(quota.getBytes(), quota.getResetPeriod(), 0, 0);
	}

	public TransferQuota(TransferQuota previousValue, Quota updatedQuota) {
		// Keeps the old total and reset time, so a changed limit applies to the current period at
		// once; with 80 bytes used and the limit lowered from 100 to 50, isExceeded becomes true
		// unless the reset is already due.
		this(updatedQuota.getBytes(), updatedQuota.getResetPeriod(), previousValue.getTransferredBytes(), previousValue.getNextResetTime());
	}


	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		Assert.greater(value, 0L, strings);
		this.value = value;
	}

	public long getResetPeriod() {
		return resetPeriod;
	}

	public void setResetPeriod(long resetPeriod) {
		Assert.greater(resetPeriod, 0L, strings);
		this.resetPeriod = resetPeriod;
	}

	public long getTransferredBytes() {
		return transferredBytes;
	}

	public void setTransferredBytes(long transferredBytes) {
		Assert.greaterOrEqual(transferredBytes, 0L, strings);
		this.transferredBytes = transferredBytes;
	}

	public long getNextResetTime() {
		return nextResetTime;
	}

	public void setNextResetTime(long nextResetTime) {
		this.nextResetTime = nextResetTime;
	}


	public boolean isExceeded() {
		// Reaching the limit counts: a limit of 100 and a total of exactly 100 is exceeded.
		return transferredBytes >= value;
	}


	public synchronized void onTimer() {
		long currentTime = System.currentTimeMillis();

		// A late call does not catch up on missed periods; with a 60000 ms period and a reset due
		// 150000 ms ago, the next reset becomes now plus 60000.
		if (nextResetTime <= currentTime) {
			nextResetTime = currentTime + resetPeriod;
			transferredBytes = 0;
		}
	}

	public synchronized void onBytesTransferred(long n) {
			// Synchronized because volatile alone does not make += atomic, and concurrent adds
			// could otherwise be lost.
			transferredBytes += n;
	}


	//decoding of the obfuscated string constant
	private static char[] toXorChars(String s) {
		// Only a one-character input is changed, by XOR with a fixed character.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 'j');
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
					xorState = 25;
					break;
				case 1:
					xorState = 95;
					break;
				case 2:
					xorState = 40;
					break;
				case 3:
					xorState = 93;
					break;
				default:
					xorState = 106;
					break;
			}
			chars[i] = (char) (chars[i] ^ xorState);
			++i;
		}
		return (new String(chars)).intern();
	}

}
