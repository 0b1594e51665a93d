package com.elrorio;

public class StringPairEvent extends AbstractEvent {
    private String first;
    private String second;

    public StringPairEvent(Object obj, String s, String s1) {
        super(obj);
        first = s;
        second = s1;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void onSorted(EventVisitor eventvisitor) {
        if (eventvisitor != null) {
            eventvisitor.onEvent(this);
        }
    }
}
