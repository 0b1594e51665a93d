package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;

/**
 * One message read from a mailbox by {@link CheckEmailAction}: its unique id on the server and its content.
 */
class CheckEmailAction$EmailEntry {

	final String id;
	final MailMessage message;

	CheckEmailAction$EmailEntry(String id, MailMessage message) {
		this.id = id;
		this.message = message;
	}
}
