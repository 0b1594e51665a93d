/*
 * Contract for console commands: a label, a description, and a factory that turns parameter text
 * into an event.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;

public interface ConsoleCommand {

	final static char SPACE = ' ';

	String getLabel();

	String getDescription();

    HandledEvent create(Session session, String parameters);
}
