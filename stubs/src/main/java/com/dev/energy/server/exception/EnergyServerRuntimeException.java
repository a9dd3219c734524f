/* Stand-in for the maker's framework class com.dev.energy.server.exception.EnergyServerRuntimeException
   (not available): an unexpected server-side failure. */
package com.dev.energy.server.exception;

public class EnergyServerRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EnergyServerRuntimeException(String message) {
		super(message);
	}

	public EnergyServerRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
