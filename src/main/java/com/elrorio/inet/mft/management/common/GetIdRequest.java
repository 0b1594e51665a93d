package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.ContextEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Request object for getting an ID of the management message.
 *
 */
public class GetIdRequest extends ContextEvent {
    public static boolean sessionBindFlag;
    private Long id;

    /**
     * Creates a new instance of GetIdRequest.
     * @param connection a connection
     */
    public GetIdRequest(Session connection) {
        super(connection);
    }

    /**
     * Gets an actual management message ID.
     * @return long message ID
     */
    public long getId() {
        return id.longValue();
    }

    /**
     * Sets an ID for a new management message. 
     * @param id management message ID
     */
    public void setId(long id) {
        this.id = new Long(id);
        setHandled();
    }

    public GetIdRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((GetIdRequest.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetIdRequest getIdRequest);
    }
}
