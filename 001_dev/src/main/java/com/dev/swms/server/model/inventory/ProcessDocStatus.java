/*
 * Lists the string codes for a processing order's lifecycle, from input and release through
 * allocation, picking, checking and processing to closing or cancellation.
 */
package com.dev.swms.server.model.inventory;

/**
 * 加工单状态
 * 
 */
public interface ProcessDocStatus {

    public static final String INPUT = "INPUT"; // 新建, 分配

    public static final String ACTIVE = "ACTIVE"; // 已经发布

    public static final String ALLOCATED = "ALLOCATED"; // 已经分配

    public static final String PICKING = "PICKING"; // 已经拣货

    public static final String PICKED = "PICKED"; // 已复核

    public static final String PROCESS = "PROCESS"; // 加工中

    public static final String CLOSE = "CLOSE"; // 完成

    public static final String CANCEL = "CANCEL"; // 取消

}
