package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;

/**
 * One row of {@link ActionContextTableModel}: an action context and the description of its action.
 * Entries are equal when their action contexts are.
 */
final class ActionContextEntry {
    final ActionContext context;
    final String description;

    ActionContextEntry(ActionContext context, String description) {
        this.context = context;
        this.description = description;
    }

    /**
     * The description plays no part, so entries with the same context but different descriptions
     * are equal.
     */
    public boolean equals(Object o) {
        return (o instanceof ActionContextEntry) && context.equals(((ActionContextEntry) o).context);
    }

    public int hashCode() {
        return context.hashCode();
    }
}
