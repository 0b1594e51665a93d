/*
 * Carries the name and path of a remote file that a file client deleted; onSorted hands it to the
 * visitor's onEvent, skipping a null visitor.
 */
package com.elrorio;

/**
 * Tells that a file client has deleted a remote file.
 */
public class DeletedEvent extends AbstractEvent {
    private String name;
    private String path;

    public DeletedEvent(Object source, String name, String path) {
        super(source);
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public void onSorted(EventVisitor visitor) {
        if (visitor != null)
            visitor.onEvent(this);
    }
}
