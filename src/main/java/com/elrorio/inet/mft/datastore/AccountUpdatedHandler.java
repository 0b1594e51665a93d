package com.elrorio.inet.mft.datastore;

/**
 * The same handler as {@link AccountUpdatedListener}, under the name some of its implementers use.
 */
public interface AccountUpdatedHandler extends AccountUpdatedListener {
}
