package com.elrorio.inet;

/**
 * A counter written as four bytes, most significant first.
 */
public class CounterBlock {

    private final byte[] bytes = new byte[UnsignedInt.BYTE_LENGTH];

    public void setCounter(int counter) {
        UnsignedInt.writeIntAt(counter, bytes, 0);
    }

    public byte[] getBytes() {
        // Returns a copy, so callers cannot change the stored bytes.
        return bytes.clone();
    }
}
