/*
 * Event that collects statistics from StatisticsHandlers: each handler gets this event through
 * reportQuota and may set a Statistics object and quota pairs. dispatch runs every handler and
 * then throws HandleException if none of them set the statistics. The quotas stay in this event
 * until getStatistics copies them onto the Statistics object.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class StatisticsEvent extends Event
{

	private Statistics statistics;
	/**
	 * Each quota field is null until its pair setter runs.
	 */
	private Long uploadsQuota;
	private Long currentUploads;
	private Long downloadsQuota;
	private Long currentDownloads;
	private Long transfersQuota;
	private Long currentTransfers;

	public StatisticsEvent(EventContext context)
	{
		super(context);
	}

	public Statistics getStatistics()
	{
		// Writes all six quota values onto the held object on every call, so a pair never set here
		// overwrites the object's value with null.
		if(statistics != null)
		{
			statistics.setUploadsQuota(uploadsQuota);
			statistics.setCurrentUploads(currentUploads);
			statistics.setDownloadsQuota(downloadsQuota);
			statistics.setCurrentDownloads(currentDownloads);
			statistics.setTransfersQuota(transfersQuota);
			statistics.setCurrentTransfers(currentTransfers);
		}
		return statistics;
	}

	public void setStatistics(Statistics statistics)
	{
		Assert.notNull(statistics);
		this.statistics = statistics;
	}

	/**
	 * Sets a quota and its current count together; for example, (100, 40) stores 100 and 40.
	 */
	public void setUploadQuotas(long uploadsQuota, long currentUploads)
	{
		this.uploadsQuota = new Long(uploadsQuota);
		this.currentUploads = new Long(currentUploads);
	}

	public void setDownloadQuotas(long downloadsQuota, long currentDownloads)
	{
		this.downloadsQuota = new Long(downloadsQuota);
		this.currentDownloads = new Long(currentDownloads);
	}

	public void setTransferQuotas(long transfersQuota, long currentTransfers)
	{
		this.transfersQuota = new Long(transfersQuota);
		this.currentTransfers = new Long(currentTransfers);
	}

	public StatisticsEvent dispatch()
		throws HandleException
	{
		iterateHandlers();
		if(statistics == null)
			throw new HandleException(errorMessage, this);
		else
			return this;
	}

	/**
	 * The cast requires every handler bound for this event to be a StatisticsHandler.
	 */
	protected void accept(EventHandler handler)
	{
		((StatisticsHandler)handler).reportQuota(this);
	}

	private static char[] toCharArray(String input)
	{
		char name[] = input.toCharArray();
		if(name.length == 1)
			name[0] ^= 0x1c;
		return name;
	}

	// Reverses the XOR masking of an encoded string literal
	private static String decodeString(char name[])
	{
		for(int j = 0; j < name.length; j++)
		{
			int key;
			switch(j % 5)
			{
			case 0:
				key = 8;
				break;
			case 1:
				key = 60;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 118;
				break;
			default:
				key = 28;
				break;
			}
			name[j] ^= key;
		}
		return (new String(name)).intern();
	}

	/**
	 * Message for the HandleException that dispatch throws.
	 */
	private static final String errorMessage = decodeString(toCharArray(""));

}
