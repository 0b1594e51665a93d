/*
 * Connects a file-log service descriptor to the audit logging interfaces by converting between the
 * descriptor's strategy name, directory and file size and a concrete rotator object.
 * createStrategy reads the descriptor to build a monthly, weekly, daily or size-based rotator.
 * applyStrategy writes a rotator's settings back to the descriptor, using the same encodedStrings
 * entry for each rotator type in both directions. Instances come only from the two static
 * factories, and the default factory supplies a new descriptor with null configuration and
 * listener.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditLog;
import com.elrorio.inet.mft.audit.logging.AuditLogSink;
import com.elrorio.inet.mft.audit.logging.DailyLogRotator;
import com.elrorio.inet.mft.audit.logging.LogFileSettings;
import com.elrorio.inet.mft.audit.logging.LogFileStrategy;
import com.elrorio.inet.mft.audit.logging.MonthlyLogRotator;
import com.elrorio.inet.mft.audit.logging.SizeLogRotator;
import com.elrorio.inet.mft.audit.logging.WeeklyLogRotator;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;

import java.io.File;

final class FileLogTarget
        implements AuditLogSink,
        LogFileSettings {

    private final LogConfiguration configuration;
    private final AuditLog listener;
    private final FileLogServiceDescriptor descriptor;


    /**
     * Wraps the three given objects as they are, with no checks.
     */
    public static FileLogTarget create(LogConfiguration configuration,
                                       AuditLog listener,
                                       FileLogServiceDescriptor descriptor) {

        return new FileLogTarget(
                configuration,
                listener,
                descriptor);
    }

    public static FileLogTarget createDefault() {

        return new FileLogTarget(
                null,
                null,
                new FileLogServiceDescriptor());
    }

    private FileLogTarget(LogConfiguration configuration,
                          AuditLog listener,
                          FileLogServiceDescriptor descriptor) {

        this.configuration = configuration;
        this.descriptor = descriptor;
        this.listener = listener;
    }

    public FileLogServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public AuditLog getListener() {
        return listener;
    }

    public void setListener(AuditLog listener) {
    }

    /**
     * Resolves the descriptor directory to an absolute path against the working directory, then
     * builds the rotator whose name equals the stored strategy name. A name matching none of the
     * four throws RuntimeException, and a null name throws NullPointerException from equals.
     */
    public LogFileStrategy createStrategy() {

        String strategyName = descriptor.getStrategyName();
        String absolutePath = new File(descriptor.getDirectory()).getAbsolutePath();

        if (strategyName.equals(encodedStrings[1])) {
            return new MonthlyLogRotator(absolutePath);
        } else if (strategyName.equals(encodedStrings[3])) {
            return new WeeklyLogRotator(absolutePath);
        } else if (strategyName.equals(encodedStrings[2])) {
            return new DailyLogRotator(absolutePath);
        } else if (strategyName.equals(encodedStrings[4])) {
            // Only the size-based rotator also takes the descriptor's file size.
            return new SizeLogRotator(absolutePath, descriptor.getFileSize());
        }

        throw new RuntimeException(encodedStrings[0]);
    }

    /**
     * With mode 0, the first matching type stores its name and returns; a strategy of none of the
     * four types reaches the throw.
     */
    public void applyStrategy(LogFileStrategy strategy) {

        // A non-zero mode lets every matching branch fall through to the final throw.
        int mode = ControlFlags.mode;

        // Set before any type check, so the directory is updated even when the method ends by
        // throwing.
        descriptor.setDirectory(strategy.getDirectory());

        if (strategy instanceof MonthlyLogRotator) {
            descriptor.setStrategyName(encodedStrings[1]);
            if (mode == 0) {
                return;
            }
        }
        if (strategy instanceof WeeklyLogRotator) {
            descriptor.setStrategyName(encodedStrings[3]);
            if (mode == 0) {
                return;
            }
        }
        if (strategy instanceof DailyLogRotator) {
            descriptor.setStrategyName(encodedStrings[2]);
            if (mode == 0) {
                return;
            }
        }
        if (strategy instanceof SizeLogRotator) {

            descriptor.setStrategyName(encodedStrings[4]);

            // The instanceof check above guarantees this cast succeeds.
            SizeLogRotator sizeLogRotator = (SizeLogRotator) strategy;
            descriptor.setFileSize(sizeLogRotator.getMaxSize());
            if (mode == 0) {
                return;
            }
        }
        throw new RuntimeException(encodedStrings[0]);
    }

    public boolean isVerbose() {
        // Reads the flag from the log configuration given at creation.
        return configuration.getVerbose();
    }

    public void setVerbose(boolean verbose) {
    }

    // Single-character literals get an extra XOR before the main decoding pass.
    private static char[] stringToChars(String encodedString) {

        // Only a one-character string gets the extra XOR; every other length passes through
        // unchanged.
        int i = 0;
        char[] charArray = encodedString.toCharArray();

        if (charArray.length == 1) {
            char originalChar = charArray[i];
            charArray[i] = (char) (originalChar ^ 0x65);
        }

        return charArray;
    }

    // Decodes an obfuscated literal with a five-byte repeating XOR key.
    private static String decodeString(char[] chars) {

        // Decodes in place over the given array and returns the interned result.
        int i = chars.length, cachedLength = i;

        for (int index = 0; cachedLength > index; index++) {

            i = cachedLength;

            char currentChar = chars[index];
            int xorKey = 0;

            // Position picks the key: index 6 gives 6 % 5 = 1 and uses the case-1 key.
            switch (index % 5) {
                case 0:
                    xorKey = 0x74;
                    break;
                case 1:
                    xorKey = 0x7f;
                    break;
                case 2:
                    xorKey = 0x1f;
                    break;
                case 3:
                    xorKey = 0xa;
                    break;
                default:
                    xorKey = 0x65;
            }

            char xorKeyChar = (char) xorKey;
            int decodedChar = currentChar ^ xorKeyChar;

            chars[index] = (char) decodedChar;
        }

        return new String(chars).intern();
    }

    /**
     * Indices 1 to 4 are the strategy names shared by createStrategy and applyStrategy; index 0 is
     * the message of both thrown exceptions.
     */
    private static final String[] encodedStrings = {


            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };
}
