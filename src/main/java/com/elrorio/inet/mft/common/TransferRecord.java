/*
 * Mutable record of one file transfer: remote and local paths, host, protocol, checksum, free text
 * and a byte range. A new record gets the current time, mode and status 0, and both offsets at -1,
 * and the copy constructor duplicates another record's fields. No method takes a lock.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.util.Date;

public final class TransferRecord
{
	/**
	 * Status that a new record starts with.
	 */
	public static final int INITIAL_STATUS = 0;
	/**
	 * Value -1, the same as the starting offsets.
	 */
	public static final long UNKNOWN_SIZE = -1L;
	/**
	 * The copy constructor does not copy this field, so a copy starts at 0.
	 */
	private long recordId;
	private Date date;
	private String remotePath;
	private int status;
	private String localPath;
	private int mode;
	private String checksum;
	private String host;
	private String protocol;
	private String comment;
	private String description;
	private long startOffset;
	private long endOffset;
	public static int instanceCount;

	public TransferRecord()
	{
		date = new Date();
		mode = 0;
		status = 0;
		startOffset = -1L;
		endOffset = -1L;
	}

	/**
	 * Copies field by field; the Date and strings are shared with the source, not cloned, and
	 * recordId is left at 0.
	 */
	public TransferRecord(TransferRecord from)
	{
		boolean flag = AbstractDomainEvent.flag;
		date = from.date;
		remotePath = from.remotePath;
		status = from.status;
		localPath = from.localPath;
		mode = from.mode;
		checksum = from.checksum;
		host = from.host;
		protocol = from.protocol;
		comment = from.comment;
		description = from.description;
		startOffset = from.startOffset;
		endOffset = from.endOffset;
		if(Event.flag)
			AbstractDomainEvent.flag = !flag;
	}

	public long getRecordId()
	{
		return recordId;
	}

	public void setRecordId(long recordId)
	{
		this.recordId = recordId;
	}

	public Date getDate()
	{
		return date;
	}

	/**
	 * The only setter that rejects null; the others accept it.
	 */
	public void setDate(Date date)
	{
		Assert.notNull(date);
		this.date = date;
	}

	public String getRemotePath()
	{
		return remotePath;
	}

	public void setRemotePath(String remotePath)
	{
		this.remotePath = remotePath;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public String getChecksum()
	{
		return checksum;
	}

	public void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public long getStartOffset()
	{
		return startOffset;
	}

	/**
	 * An offset of -1 is the constructor default.
	 */
	public void setStartOffset(long startOffset)
	{
		this.startOffset = startOffset;
	}

	public long getEndOffset()
	{
		return endOffset;
	}

	public void setEndOffset(long endOffset)
	{
		this.endOffset = endOffset;
	}
}
