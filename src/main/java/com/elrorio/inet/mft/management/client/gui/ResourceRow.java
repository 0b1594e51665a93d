package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * A resource as one row of {@link ResourceTableModel}: the values of its six columns
 * (name, host, port, kind, user name, a remark) and the descriptor shown.
 */
interface ResourceRow {
    String getFirstColumnValue();

    String getSecondColumnValue();

    String getThirdColumnValue();

    String getFourthColumnValue();

    String getFifthColumnValue();

    String getSixthColumnValue();

    /**
     * Not a column of its own; gives the descriptor the six values belong to.
     */
    ResourceDescriptor getDescriptor();
}
