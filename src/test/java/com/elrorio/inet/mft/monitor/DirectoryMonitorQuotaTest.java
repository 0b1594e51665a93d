package com.elrorio.inet.mft.monitor;

import static org.junit.Assert.*;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileRangeRequest;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.WriteDeniedException;
import com.elrorio.util.event.CommonEventContext;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class DirectoryMonitorQuotaTest {

    @Test
    public void writeIsRefusedOnceTheDirectoryQuotaIsUsedUp() throws Exception {
        File directory = File.createTempFile("monitored", "");
        assertTrue(directory.delete() && directory.mkdir());
        File file = new File(directory, "data.bin");
        DirectoryQuota quota = new DirectoryQuota(10);
        DirectoryMonitor monitor = new DirectoryMonitor("monitor", directory.getAbsolutePath(), 1000L,
                false, false, false, false, quota);
        Account account = new Account("bob", "bob", new byte[0], new VirtualFileDescriptor[0], null);
        LocalVirtualFile target = new LocalVirtualFile(
                new VirtualLocalFileDescriptor("/data.bin", new AccessPermissions(), file.getAbsolutePath(), false));
        CommonEventContext context = new CommonEventContext();
        try {
            write(file, 9);
            quota.init(directory.getAbsolutePath(), false);
            FileRangeRequest allowed = new FileRangeRequest(context, account, target, 9L);
            monitor.handle(allowed);
            allowed.fire();

            write(file, 10);
            quota.syncState();
            FileRangeRequest refused = new FileRangeRequest(context, account, target, 10L);
            monitor.handle(refused);
            try {
                refused.fire();
                fail("write past the quota was allowed");
            } catch (WriteDeniedException expected) {
            }
        } finally {
            file.delete();
            directory.delete();
        }
    }

    private static void write(File file, int length) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(new byte[length]);
        } finally {
            out.close();
        }
    }
}
