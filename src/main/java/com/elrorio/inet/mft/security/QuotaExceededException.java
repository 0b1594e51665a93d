/*
 * Package-private checked exception with no message or cause; only its type carries meaning.
 */
package com.elrorio.inet.mft.security;

final class QuotaExceededException extends Exception {

	QuotaExceededException() {
	}

}
