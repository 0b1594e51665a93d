/*
 * Implements Digest by handing input to a BlockBuffer bound to a HashEngine, then writing the
 * engine's four state words little-endian into a 16-byte result and resetting for reuse.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.LittleEndianBits;

public final class Sha1Digest2 implements Digest {
    private static final int BLOCK_SIZE = 16;
    private HashEngine engine;
    private BlockBuffer buffer;
	public static int count = 0;

    public Sha1Digest2(HashEngine engine) {
        Assert.notNull(engine);

        this.engine = engine;
        // The buffer shares this engine, which is why reset clears both.
        this.buffer = new BlockBuffer(this.engine);
	}

	public Sha1Digest2() {
        this(new DefaultEngine());
    }

	public int getBlockSize() {
        return BLOCK_SIZE;
    }

	public void reset() {
        buffer.reset();
        engine.reset();
	}

	public void update(byte b) {
        buffer.update(b);
	}

	public void update(byte[] message) {
        update(message, 0, message.length);
	}

	public void update(byte[] message, int offset, int length) {
        buffer.update(message, offset, length);
	}

	public byte[] digest() {
        buffer.finish();

        // State A fills bytes 0 to 3, B bytes 4 to 7, C bytes 8 to 11 and D bytes 12 to 15.
        byte[] digest = new byte[16];
        LittleEndianBits.putInt(engine.stateA(), digest, 0);
        LittleEndianBits.putInt(engine.stateB(), digest, 4);
        LittleEndianBits.putInt(engine.stateC(), digest, 8);
        LittleEndianBits.putInt(engine.stateD(), digest, 12);        
        // Clears buffer and engine, so the next message starts from the initial state.
        reset();
        return digest;

	}
	
    public byte[] digest(byte[] message) {
	    return digest(message, 0, message.length);
    }

    /**
     * Appends the slice to any input already given through update, so the result covers earlier
     * update calls too.
     */
    public byte[] digest(byte[] message, int offset, int length) {
	    update(message, offset, length);
	    return digest();
    }

}
