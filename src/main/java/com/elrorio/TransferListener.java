/*
 * Listener called with status, transfer entries, messages, file details and errors during
 * transfers.
 */
package com.elrorio;

import java.util.EventListener;

public interface TransferListener extends EventListener {
	void onStatus(Credentials status);
	
	void transfer(TransferEntry entry);
	
	void onMessage(EncodedString message);
	
	void onFileInfo(FileEntry file);
	
	void onError(ValueHolder error);
}
