package com.elrorio.inet.mft.audit.logging;

/**
 * A query on the table of a database audit log.
 */
abstract class TableQuery {

    /**
     * The table that each query names and binds its values for.
     */
    protected final AuditLogTable table;

    protected TableQuery(AuditLogTable table) {
        this.table = table;
    }
}
