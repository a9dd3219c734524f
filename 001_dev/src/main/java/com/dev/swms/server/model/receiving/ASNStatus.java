/*
 * String constants for the ASN lifecycle, stored in ASN.status and compared with equals.
 */
package com.dev.swms.server.model.receiving;

public interface ASNStatus {
    String OPEN = "OPEN";
    String ACTIVE = "ACTIVE";
    String RECEIVING = "RECEIVING";
    String RECEIVED = "RECEIVED";
    String PUTAWAY = "PUTAWAY";
    String CANCEL = "CANCEL";
    String CLOSE = "CLOSE";
}
