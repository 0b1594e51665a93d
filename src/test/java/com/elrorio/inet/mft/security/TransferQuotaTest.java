package com.elrorio.inet.mft.security;

import static org.junit.Assert.*;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;

import org.junit.Test;

public class TransferQuotaTest {

    private static final long HOUR = 60L * 60L * 1000L;

    @Test
    public void quotaIsUsedUpAtItsLimitAndCountsAfreshOnceItsPeriodIsOver() {
        TransferQuota quota = new TransferQuota(100L, HOUR, 0L, 0L);
        quota.onBytesTransferred(99L);
        assertFalse(quota.isExceeded());
        quota.onBytesTransferred(1L);
        assertTrue(quota.isExceeded());
        quota.onTimer();
        assertTrue("reset before the period was over", quota.isExceeded());

        // a quota saved with a reset time that has passed since
        TransferQuota restored = new TransferQuota(100L, HOUR, 100L, System.currentTimeMillis() - 1L);
        assertFalse(restored.isExceeded());
        assertEquals(0L, restored.getTransferredBytes());
        assertTrue(restored.getNextResetTime() > System.currentTimeMillis());
    }

    @Test
    public void editedAccountQuotaKeepsTheBytesCountedInTheCurrentPeriod() throws Exception {
        Account account = new Account("bob", "bob", new byte[0], new VirtualFileDescriptor[0], null);
        account.setUploadsQuota(new Quota(100L, HOUR));
        AccountTransferQuota before = new AccountTransferQuota(account);
        before.dataUploaded(80L, null);
        assertFalse(before.isUploadQuotaExceeded());

        account.setUploadsQuota(new Quota(50L, HOUR));
        AccountTransferQuota lowered = new AccountTransferQuota(before, account);
        assertTrue(lowered.isUploadQuotaExceeded());
        assertEquals(before.getUploadsQuota().getNextResetTime(), lowered.getUploadsQuota().getNextResetTime());

        account.setUploadsQuota(new Quota(200L, HOUR));
        AccountTransferQuota raised = new AccountTransferQuota(lowered, account);
        assertFalse(raised.isUploadQuotaExceeded());
        assertEquals(80L, raised.getUploadsQuota().getTransferredBytes());
    }
}
