package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * A packet of the file transfer subsystem whose type no codec of the session reads: its type and
 * the bytes after its request id.
 */
public class GenericMessage extends Message2 {

    private final int type;
    private final byte[] data;

    public GenericMessage(Session session, long id, int type, byte[] buffer, int offset, int length) {
        super(session, id);
        this.type = type;
        // A negative length gives empty data instead of failing; the bytes are copied, so the
        // buffer may be reused.
        this.data = new byte[length < 0 ? 0 : length];
        System.arraycopy(buffer, offset, data, 0, data.length);
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return "PACKET";
    }

    public String getParametersString() {
        // The data is shown in hex, since no codec gives it a meaning.
        return "id=" + id + " type=" + type + " data=" + HexFormat.formatData(data);
    }

    /**
     * The handler must be a MessageEventHandler3, or the cast throws.
     */
    protected void accept(EventHandler handler) {
        ((MessageEventHandler3) handler).onMessage(this);
    }
}
