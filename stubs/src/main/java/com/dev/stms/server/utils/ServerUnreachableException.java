/* Stand-in for the transport system's class com.dev.stms.server.utils.ServerUnreachableException (not available):
 * the other system's server could not be reached. */
package com.dev.stms.server.utils;

public class ServerUnreachableException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerUnreachableException(String message) {
		super(message);
	}

	public ServerUnreachableException(String message, Throwable cause) {
		super(message, cause);
	}
}
