/*
 * Keeps counters for a running service: session, file and byte totals, the logged-in users, and a
 * start and stop time. The counters, dates and user list are read and changed through synchronized
 * methods, so several threads can update one instance, and the copy constructor takes its snapshot
 * while holding the source's lock. The six quota values are plain unsynchronized properties that
 * StatisticsEvent.getStatistics fills in.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class Statistics
{
	private Date startDate;
	private Date stopDate;
	/**
	 * Counts every session ever started, while currentSessions counts those not yet closed.
	 */
	private int totalSessions;
	private int currentSessions;
	private long filesUploaded;
	private long filesDownloaded;
	private long filesDeleted;
	private long bytesUploaded;
	private long bytesDownloaded;
	/**
	 * Can hold the same login more than once; each login adds an entry and each logout removes
	 * one.
	 */
	private final List users;
	/**
	 * Each quota value is null until it is set.
	 */
	private Long uploadsQuota;
	private Long currentUploads;
	private Long downloadsQuota;
	private Long currentDownloads;
	private Long transfersQuota;
	private Long currentTransfers;

	public Statistics()
	{
		setStartDate(new Date());
		users = new ArrayList();
	}

	public Statistics(Statistics statistics)
	{
		boolean flag = AbstractDomainEvent.flag;
		// Holding the source's lock stops its synchronized mutators from changing it during the
		// copy. The users list is copied into a new list, but the Date objects are shared with the
		// source.
		synchronized(statistics)
		{
			startDate = statistics.startDate;
			stopDate = statistics.stopDate;
			totalSessions = statistics.totalSessions;
			currentSessions = statistics.currentSessions;
			filesUploaded = statistics.filesUploaded;
			filesDownloaded = statistics.filesDownloaded;
			filesDeleted = statistics.filesDeleted;
			bytesUploaded = statistics.bytesUploaded;
			bytesDownloaded = statistics.bytesDownloaded;
			users = new ArrayList(statistics.users);
			uploadsQuota = statistics.uploadsQuota;
			currentUploads = statistics.currentUploads;
			downloadsQuota = statistics.downloadsQuota;
			currentDownloads = statistics.currentDownloads;
			transfersQuota = statistics.transfersQuota;
			currentTransfers = statistics.currentTransfers;
		}
		if(flag)
			Event.flag = !Event.flag;
	}

	public synchronized Date getStartDate()
	{
		return startDate;
	}

	public synchronized void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public synchronized Date getStopDate()
	{
		return stopDate;
	}

	public synchronized void setStopDate(Date stopDate)
	{
		this.stopDate = stopDate;
	}

	public synchronized void stop()
	{
		stopDate = new Date();
	}

	/**
	 * True only after a start time is set and before stop sets a stop time; clearing stopDate with
	 * setStopDate(null) makes it true again.
	 */
	public synchronized boolean isRunning()
	{
		return startDate != null && stopDate == null;
	}

	public synchronized int getTotalSessions()
	{
		return totalSessions;
	}

	public synchronized void setTotalSessions(int totalSessions)
	{
		this.totalSessions = totalSessions;
	}

	/**
	 * Example: three sessionStarted calls and one sessionClosed leave a total of 3 and a current
	 * count of 2.
	 */
	public synchronized void sessionStarted()
	{
		totalSessions++;
		currentSessions++;
	}

	public synchronized void sessionClosed()
	{
		currentSessions--;
	}

	public synchronized int getCurrentSessions()
	{
		return currentSessions;
	}

	public synchronized void setCurrentSessions(int currentSessions)
	{
		this.currentSessions = currentSessions;
	}

	public synchronized long getFilesUploaded()
	{
		return filesUploaded;
	}

	public synchronized void setFilesUploaded(long filesUploaded)
	{
		this.filesUploaded = filesUploaded;
	}

	/**
	 * Adds one file and size bytes; uploads of 100 and 250 bytes give 2 files and 350 bytes.
	 */
	public synchronized void fileUploaded(long size)
	{
		filesUploaded++;
		bytesUploaded += size;
	}

	public synchronized long getFilesDownloaded()
	{
		return filesDownloaded;
	}

	public synchronized void setFilesDownloaded(long filesDownloaded)
	{
		this.filesDownloaded = filesDownloaded;
	}

	public synchronized void fileDownloaded(long size)
	{
		filesDownloaded++;
		bytesDownloaded += size;
	}

	public synchronized long getFilesDeleted()
	{
		return filesDeleted;
	}

	public synchronized void setFilesDeleted(long filesDeleted)
	{
		this.filesDeleted = filesDeleted;
	}

	public synchronized void fileDeleted()
	{
		filesDeleted ++;
	}

	public synchronized long getBytesUploaded()
	{
		return bytesUploaded;
	}

	public synchronized void setBytesUploaded(long bytesUploaded)
	{
		this.bytesUploaded = bytesUploaded;
	}

	public synchronized long getBytesDownloaded()
	{
		return bytesDownloaded;
	}

	public synchronized void setBytesDownloaded(long bytesDownloaded)
	{
		this.bytesDownloaded = bytesDownloaded;
	}

	/**
	 * Returns a new array, so changes to it leave the list untouched.
	 */
	public synchronized String[] getUsers()
	{
		return (String[])users.toArray(new String[users.size()]);
	}

	/**
	 * Replaces the whole list and keeps any duplicates in the array.
	 */
	public synchronized void setUsers(String[] users)
	{
		this.users.clear();
		this.users.addAll(Arrays.asList(users));
	}

	public synchronized void userLogin(String login)
	{
		users.add(login);
	}

	/**
	 * Removes only the first matching entry, so a user logged in twice still appears once.
	 */
	public synchronized void userLogout(String login)
	{
		users.remove(login);
	}

	/**
	 * Unlike the counter accessors, the quota accessors are not synchronized.
	 */
	public Long getUploadsQuota()
	{
		return uploadsQuota;
	}

	public void setUploadsQuota(Long uploadsQuota)
	{
		this.uploadsQuota = uploadsQuota;
	}

	public Long getCurrentUploads()
	{
		return currentUploads;
	}

	public void setCurrentUploads(Long currentUploads)
	{
		this.currentUploads = currentUploads;
	}

	public Long getDownloadsQuota()
	{
		return downloadsQuota;
	}

	public void setDownloadsQuota(Long downloadsQuota)
	{
		this.downloadsQuota = downloadsQuota;
	}

	public Long getCurrentDownloads()
	{
		return currentDownloads;
	}

	public void setCurrentDownloads(Long currentDownloads)
	{
		this.currentDownloads = currentDownloads;
	}

	public Long getTransfersQuota()
	{
		return transfersQuota;
	}

	public void setTransfersQuota(Long transfersQuota)
	{
		this.transfersQuota = transfersQuota;
	}

	public Long getCurrentTransfers()
	{
		return currentTransfers;
	}

	public void setCurrentTransfers(Long currentTransfers)
	{
		this.currentTransfers = currentTransfers;
	}
}
