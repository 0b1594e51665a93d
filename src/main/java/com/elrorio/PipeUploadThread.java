/*
 * Runs one upload on its own thread. It passes the remote filename, piped stream and length to the
 * uploader's resource putMethod, and closes the stream afterwards.
 */
package com.elrorio;

import com.elrorio.util.IOTools;

import java.io.PipedInputStream;

class PipeUploadThread extends Thread {
	private final Uploader owner;

	private final String name;

	private final PipedInputStream stream;
	
	private final long length;

	PipeUploadThread(Uploader owner, String remoteFilename,
			PipedInputStream in, long length) {
		super();

		this.owner = owner;
		this.name = remoteFilename;
		this.stream = in;
		this.length = length;
	}

	public void run() {
		try {
			Uploader.getResource2(owner).putMethod(name, stream, length);
		} catch (Exception e) {
			// upload failures are ignored here
		} finally {
			// Closing the read end even after a failed upload makes later writes on the connected
			// PipedOutputStream fail instead of blocking.
			IOTools.close(stream);
		}
	}
}
