package com.elrorio.inet.mft.security;

final class PasswordRejectedException extends Exception {

	private PasswordRejectedException() {
	}

}
