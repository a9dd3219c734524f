/* Stand-in for the maker's framework class com.dev.energy.server.exception.AuthenticationException
   (not available): a failed sign-in. Callers localise e.getClass().getSimpleName(), so each reason is a subclass. */
package com.dev.energy.server.exception;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}

}
