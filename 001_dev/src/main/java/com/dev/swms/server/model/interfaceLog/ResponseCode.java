/*
 * String result codes for interface responses, one for success and one for failure.
 */
package com.dev.swms.server.model.interfaceLog;

public interface ResponseCode {
    public static final String SUCCESS = "1";
    public static final String FAILURE = "0";
}
