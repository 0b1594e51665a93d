package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.ByteFormat;

/**
 * Brings two series of byte amounts to one unit, the one that suits the largest amount.
 */
final class TransferUnits {

    private TransferUnits() {
    }

    /**
     * Divides both series, in place, by the factor of the common unit.
     *
     * @return the common unit
     */
    static ByteFormat.Measurement measure(double[] uploads, double[] downloads) {
        // Both series are measured together, so their values share one unit and can be compared
        // directly.
        double[] all = new double[uploads.length + downloads.length];
        System.arraycopy(uploads, 0, all, 0, uploads.length);
        System.arraycopy(downloads, 0, all, uploads.length, downloads.length);
        ByteFormat.Measurement measurement = ByteFormat.Measurement.equalize(all);
        // The caller's arrays are changed in place; afterwards they hold amounts in the returned
        // unit.
        for (int i = 0; i < uploads.length; i++) {
            uploads[i] /= measurement.factor;
        }
        for (int i = 0; i < downloads.length; i++) {
            downloads[i] /= measurement.factor;
        }
        return measurement;
    }
}
