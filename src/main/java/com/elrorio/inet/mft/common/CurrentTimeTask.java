/*
 * Timer task that fires a new CurrentTimeEvent for its domain on each run.
 */
package com.elrorio.inet.mft.common;

import java.util.TimerTask;

class CurrentTimeTask extends TimerTask
{

	private final Domain domain;

	CurrentTimeTask(Domain domain)
	{
		this.domain = domain;
	}

	public void run()
	{
		(new CurrentTimeEvent(domain)).fire();
	}
}
