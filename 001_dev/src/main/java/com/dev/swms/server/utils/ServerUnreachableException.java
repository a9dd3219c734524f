/*
 * Checked exception for an external server that is not configured or cannot be reached, with an
 * optional cause.
 */
package com.dev.swms.server.utils;

/**
 * 外部服务器未配置或无法连接
 */
public class ServerUnreachableException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerUnreachableException(String message) {
		super(message);
	}

	public ServerUnreachableException(String message, Throwable cause) {
		super(message, cause);
	}
}
