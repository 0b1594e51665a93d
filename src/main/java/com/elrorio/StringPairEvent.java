/*
 * Event that carries two strings along with its sender, which is passed to AbstractEvent's
 * constructor.
 */
package com.elrorio;

public class StringPairEvent extends AbstractEvent {
    private String first;
    private String second;

    public StringPairEvent(Object sender, String firstValue, String secondValue) {
        super(sender);
        first = firstValue;
        second = secondValue;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    /**
     * A null visitor is ignored; otherwise the visitor receives this event through onEvent.
     */
    public void onSorted(EventVisitor visitor) {
        if (visitor != null) {
            visitor.onEvent(this);
        }
    }
}
