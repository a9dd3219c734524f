/* Stand-in for the maker's framework sign-in failure (not available): unknown login name or wrong password. */
package com.dev.energy.server.exception;

public class BadCredentialsException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public BadCredentialsException(String message) {
		super(message);
	}

}
