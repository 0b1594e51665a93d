/*
 * Feeds TotalUniqueIps three records from one server address to two client addresses, one of them
 * repeated, and expects a value of 2.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

public class TotalUniqueIpsTest {

    /**
     * Stores the server address as the remote path and the client address as the local path. Tags
     * the record with TotalUniqueIps.GENERAL_KEY as its comment.
     */
    private static TransferRecord session(String serverIp, String clientIp) {
        TransferRecord record = new TransferRecord();
        record.setRemotePath(serverIp);
        record.setLocalPath(clientIp);
        record.setComment(TotalUniqueIps.GENERAL_KEY);
        return record;
    }

    @Test
    public void countsDistinctClientAddresses() {
        TotalUniqueIps metrics = new TotalUniqueIps();
        Report report = new Report();
        metrics.update(report, session("10.0.0.1", "192.168.1.2"));
        metrics.update(report, session("10.0.0.1", "192.168.1.3"));
        // This repeats the first client, so counting records instead of distinct clients would
        // give 3.
        metrics.update(report, session("10.0.0.1", "192.168.1.2"));
        assertEquals(2, metrics.getValue());
    }
}
