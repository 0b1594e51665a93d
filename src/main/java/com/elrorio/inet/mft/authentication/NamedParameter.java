/*
 * Named SQL parameter that remembers every 1-based placeholder position where its name occurred in
 * a statement. Subclasses supply bindValue, and bind calls it once for each recorded position.
 */
package com.elrorio.inet.mft.authentication;

import com.elrorio.util.Assert;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class NamedParameter {

    protected final String name;
    /**
     * Integer positions in the order they were added; duplicates are kept, and the list must be
     * cleared before positions from a new statement are recorded.
     */
    protected final List indexes;

    public NamedParameter(String name) {
        Assert.isValidString(name);
        this.name = name;
        this.indexes = new ArrayList();
    }

    public String getName() {
        return name;
    }

    public void addIndex(int index) {
        indexes.add(new Integer(index));
    }

    public void bind(PreparedStatement statement) throws SQLException {
        for (int i = 0, size = indexes.size(); i < size; i++) {
            int index = ((Integer) indexes.get(i)).intValue();
            // The same value is bound at every position, so a name used three times fills three
            // placeholders.
            bindValue(statement, index);
        }
    }
    
    public void clearIndexes() {
        indexes.clear();
    }

    protected abstract void bindValue(PreparedStatement statement, int index) throws SQLException;
}
