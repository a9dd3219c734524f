/*
 * String codes for interface log records, grouped as message type, direction, status and sender
 * system.
 */
package com.dev.swms.server.model.interfaceLog;

public interface InterfaceLogConstant {
    // TYPE
    public static final String NEW_ORDER = "NEW_ORDER";
    public static final String QUERY_INVENTORY = "QUERY_INVENTORY";
    /**
     * The stored values of these two differ from the constant names, so compare against the
     * constants and not against their names.
     */
    public static final String AVAILABLE_ORDER_PO = "ASN";
    public static final String AVAILABLE_ORDER_SO = "SHIPPING_ORDER";
    public static final String RECEIVE_REPORT = "RECEIVE_REPORT";
    public static final String PUTAWAY_REPORT = "PUTAWAY_REPORT";
    public static final String PICKING_REPORT = "PICKING_REPORT";
    public static final String SHIPPING_REPORT = "SHIPPING_REPORT";

    // DIRECTION
    public static final String REQUEST = "REQUEST";
    public static final String RESPONSE = "RESPONSE";

    // STATUS
    public static final String READY = "READY";
    /**
     * Status codes are plain strings, and nothing here enforces an order or transition between
     * them.
     */
    public static final String SEND = "SEND";
    public static final String RECEIVE = "RECEIVE";
    public static final String ERROR = "ERROR";
    public static final String FINISH = "FINISH";

    // sender
    public static final String WMS = "SWMS";
    public static final String TMS = "STMS";
}
