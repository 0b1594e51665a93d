/*
 * Base for handlers that attach themselves to an EventContext under the Bindable class, which is
 * loaded by name and cached in a static field. Subclasses call bindEvents to attach and
 * unbindEvents to detach, and destroy detaches, so a destroyed handler stops receiving that
 * context's events. When a HandlerRegistry is dispatched, onAccountEvent adds this handler to it,
 * which is how a Domain lists its handlers.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

public abstract class BindableEventHandler implements Destroyable, RegistryHandler
{
	protected final EventContext context;
	protected final Logger logger;
	static Class class$com$elrorio$inet$mft$common$Bindable;
	public static int instanceCount;

	protected BindableEventHandler(EventContext context)
	{
		Assert.notNull(context);
		this.context = context;
		// The logger name is decoded from a masked literal once per instance.
		logger = Logger.getLogger(decodeString(toCharArray2("")));
	}

	public EventContext getContext()
	{
		return context;
	}

	public void onAccountEvent(HandlerRegistry handlers)
	{
		handlers.register(this);
	}

	public void destroy()
	{
		unbindEvents();
	}

	protected synchronized void bindEvents()
	{
		// The first call loads the class and caches it; unbindEvents uses the same cached key, so
		// it detaches exactly what this call binds.
		context.bind(class$com$elrorio$inet$mft$common$Bindable == null ? class$com$elrorio$inet$mft$common$Bindable = loadClass(encodedNames[0]) : class$com$elrorio$inet$mft$common$Bindable, this);
	}

	protected synchronized void unbindEvents()
	{
		context.unbind(class$com$elrorio$inet$mft$common$Bindable == null ? class$com$elrorio$inet$mft$common$Bindable = loadClass(encodedNames[0]) : class$com$elrorio$inet$mft$common$Bindable, this);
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

	private static char[] toCharArray2(String input)
	{
		char name[] = input.toCharArray();
		if(name.length == 1)
			name[0] ^= 0x52;
		return name;
	}

	// Reverses the XOR masking of an encoded string literal
	private static String decodeString(char name[])
	{
		for(int j = 0; j < name.length; j++)
		{
			int key;
			// The key depends on position modulo 5; for example, index 7 gives 7 % 5 = 2, so key
			// 63.
			switch(j % 5)
			{
			case 0:
				key = 2;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 63;
				break;
			case 3:
				key = 83;
				break;
			default:
				key = 82;
				break;
			}
			name[j] ^= key;
		}
		return (new String(name)).intern();
	}

	private static final String encodedNames[] = new String[] {
		decodeString(toCharArray2("")), decodeString(toCharArray2(""))
	};

}
