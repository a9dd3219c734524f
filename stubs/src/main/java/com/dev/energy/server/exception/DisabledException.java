/* Stand-in for the maker's framework sign-in failure (not available): the user is disabled. */
package com.dev.energy.server.exception;

public class DisabledException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public DisabledException(String message) {
		super(message);
	}

}
