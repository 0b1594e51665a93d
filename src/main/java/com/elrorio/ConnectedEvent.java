package com.elrorio;

/**
 * Tells that a file client has connected to a server.
 */
public class ConnectedEvent extends AbstractEvent {
    private String name;

    public ConnectedEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Calls the onEvent overload for this type. A null visitor is skipped.
     */
    public void onSorted(EventVisitor visitor) {
        if (visitor != null)
            visitor.onEvent(this);
    }
}
