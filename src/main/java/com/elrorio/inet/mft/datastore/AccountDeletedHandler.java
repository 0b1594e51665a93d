package com.elrorio.inet.mft.datastore;

/**
 * The same handler as {@link AccountDeletedListener}, under the name some of its implementers use.
 */
public interface AccountDeletedHandler extends AccountDeletedListener {
}
