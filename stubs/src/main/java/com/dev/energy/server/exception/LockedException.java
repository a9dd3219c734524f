/* Stand-in for the maker's framework sign-in failure (not available): the user is locked. */
package com.dev.energy.server.exception;

public class LockedException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public LockedException(String message) {
		super(message);
	}

}
