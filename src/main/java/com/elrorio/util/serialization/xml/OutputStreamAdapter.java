/*
 * Forwards every write and flush to a wrapped OutputStream, but closes it only when the adapter is
 * marked as owner. This lets a stream be handed to code that calls close without ending it.
 * Ownership can be changed after construction, and the one-argument constructor starts as not
 * owning. The constructor also increments ByteArrayShell.tally when Event.eventToggle is set.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamAdapter
extends OutputStream {

    private final OutputStream out;
	
	private boolean owner;

	public OutputStreamAdapter(OutputStream out, boolean ownsStream) {
		super();
        Assert.notNull(out);
		this.out = out;
		this.owner = ownsStream;
        if (Event.eventToggle)
            ByteArrayShell.tally++;
	}

	public OutputStreamAdapter(OutputStream out) {
		this(out, false);
	}

	public OutputStream getOut() {
		return out;
	}

	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	public void write(int b) throws IOException {
		out.write(b);		
	}

	public void write(byte[] b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * When not owner, close does nothing at all, not even a flush.
	 */
	public void close() throws IOException {
		if (owner) {
			out.close();
		}
	}

}
