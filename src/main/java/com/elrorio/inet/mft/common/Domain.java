/*
 * Makes an event context into a named domain and drives its lifecycle. When built with a parent
 * context, it binds itself there under two event classes loaded by name, and in every case it
 * starts a daemon timer that fires a heartbeat CurrentTimeTask. start and stop flip the started
 * flag under the instance lock and fire a DomainStartedEvent or DomainStoppedEvent only when the
 * state really changes. destroy stops the domain and cancels the timer; with a parent, it also
 * fires a DomainDestroyedEvent there before unbinding.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Domain extends CommonEventContext implements Destroyable, Startable, Visitable
{
	/**
	 * One minute in milliseconds, used as both the first delay and the repeat interval.
	 */
	private static final long HEARTBEAT_PERIOD = 60000L;
	private String domainName;
	private boolean started;
	private final Timer timer;
	private final Logger logger;
	static Class startedEventClass;
	static Class destroyedEventClass;
	public static boolean enabled;

	public Domain(EventContext context, String name, String domainName)
	{
		super(context, name);

		Assert.notNull(domainName);
		this.domainName = domainName;
		// The two-argument constructor passes a null context; when enclosedContext is null nothing
		// is bound here, and destroy skips the matching unbinds.
		if(enclosedContext != null)
		{
			enclosedContext.bind(startedEventClass == null ? startedEventClass = loadClass(encodedNames[1]) : startedEventClass, this);
			enclosedContext.bind(destroyedEventClass == null ? destroyedEventClass = loadClass(encodedNames[3]) : destroyedEventClass, this);
		}
		// A daemon timer thread does not keep the JVM alive; destroy cancels it.
		timer = new Timer(true);
		timer.schedule(new CurrentTimeTask(this), HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
		logger = Logger.getLogger(encodedNames[0]);
		logger.log(Level.INFO, new StringBuffer().append(encodedNames[2]).append(this.name).append(encodedNames[4]).toString());
	}

	public Domain(String name, String domainName)
	{
		this(null, name, domainName);
	}

	public String getDomainName()
	{
		return domainName;
	}

	public void setDomainName(String domainName)
	{
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	public BindableEventHandler[] getHandlers2()
	{
		// Each bound handler answers the dispatch by adding itself to the registry; the returned
		// array holds each handler once, in no set order.
		HandlerRegistry registry = new HandlerRegistry(this);
		registry.dispatch();
		return registry.getAll();
	}

	public synchronized boolean isStarted()
	{
		return started;
	}

	public synchronized void start()
	{
		// Calling start again while the domain is running fires nothing.
		if(!started)
		{
			started = true;
			(new DomainStartedEvent(this)).fire();
		}
	}

	public synchronized void stop()
	{
		if(started)
		{
			started = false;
			(new DomainStoppedEvent(this)).fire();
		}
	}

	public void visitDomain(DomainFinder finder)
	{
		if(name.equals(finder.getName()))
			finder.setDomain(this);
	}

	public void visitEvent(DomainProvider provider)
	{
		provider.addDomain(this);
	}

	public void destroy()
	{
		stop();
		timer.cancel();
		if(enclosedContext != null)
		{
			(new DomainDestroyedEvent(enclosedContext, this)).fire();
			enclosedContext.unbind(startedEventClass == null ? startedEventClass = loadClass(encodedNames[1]) : startedEventClass, this);
			enclosedContext.unbind(destroyedEventClass == null ? destroyedEventClass = loadClass(encodedNames[3]) : destroyedEventClass, this);
		}
	}

	public String toString()
	{
		return name;
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
		}
	}

	private static char[] toCharArray(String input)
	{
		char name[] = input.toCharArray();
		if(name.length == 1)
			name[0] ^= 0x1e;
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
				key = 27;
				break;
			case 1:
				key = 122;
				break;
			case 2:
				key = 9;
				break;
			case 3:
				key = 86;
				break;
			default:
				key = 30;
				break;
			}
			name[j] ^= key;
		}
		return (new String(name)).intern();
	}

	/**
	 * Index 0 names the logger, 1 and 3 the two bound event classes, and 2 and 4 the parts of the
	 * creation log message.
	 */
	private static final String encodedNames[] = new String[] {
		decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))
	};

}
