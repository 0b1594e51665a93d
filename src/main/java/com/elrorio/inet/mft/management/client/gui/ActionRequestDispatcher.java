/*
 * Routes requests for an action's property panel to a panel class registered for that action, or
 * to a default ActionPropertiesPanel. The constructor binds this object to the event context as a
 * listener, and destroy unbinds it, so destroy must be called to stop receiving events. Custom
 * panels are built by reflection and put into the event as its result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionRequestDispatcher implements Destroyable, EventResultHandler {

	private final EventContext context;

	/**
	 * Maps action class to panel class; registering a key again replaces the earlier panel class.
	 */
	private final Map handlers;

	private final Logger logger;

	public ActionRequestDispatcher(EventContext eventContext) {
		Assert.notNull(eventContext);
		this.context = eventContext;
		this.handlers = new HashMap();
		this.logger = Logger.getLogger(lookupNames[4]);
		context.bind(listenerType == null ? (listenerType = loadClass(lookupNames[0])) : listenerType, this);
	}

	public void registerHandler(Class key, Class type) {
		Assert.notNull(key);
		Assert.notNull(type);
		handlers.put(key, type);
	}

	public void unregisterHandler(Class key) {
		handlers.remove(key);
	}

	public void handleEvent(TypedResultEvent event) {
		Class actionClass = event.getSecondClass();
		Class propertyPanelClass = (Class) handlers.get(actionClass);
		// Any first class other than the looked-up target type marks the request as a workflow
		// action.
		boolean workflowAction = event.getFirstClass() != (targetType == null ? (targetType = loadClass(lookupNames[2])) : targetType);
		if (propertyPanelClass == null) {
			event.setResult(new ActionPropertiesPanel(context, actionClass, workflowAction));
		}
		else {
			try {
				// A registered panel class needs a public constructor taking the context type and
				// a primitive boolean.
				Constructor constructor = propertyPanelClass.getConstructor(contextType == null ? (contextType = loadClass(lookupNames[3])) : contextType, boolean.class);
				event.setResult((PropertyEditPanel) constructor.newInstance(context, workflowAction ? Boolean.TRUE : Boolean.FALSE));
			}
			catch (Exception e) {
				// Failures to construct or cast are logged, and the event is left without a
				// result.
				logger.log(Level.WARNING, lookupNames[1], e);
			}
		}
	}

	public void destroy() {
		context.unbind(listenerType == null ? (listenerType = loadClass(lookupNames[0])) : listenerType, this);
	}

	private static final String[] lookupNames = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

	static Class listenerType;

	static Class targetType;

	static Class contextType;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Decodes the obfuscated string constants.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x52;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 17;
					break;
				default:
					key = 82;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
