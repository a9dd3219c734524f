/*
 * String status codes for a pick ticket. In the code shown, unallocateCross sets PREALLOCATE or
 * ACTIVE and split sets ALLOCATE.
 */
package com.dev.swms.server.model.shipping;

public interface PickTicketStatus {

    // 开立
    public final static String OPEN = "OPEN";

    // 激活
    public final static String ACTIVE = "ACTIVE";
    
    //预分配
    public final static String PREALLOCATE = "PREALLOCATE";

    // 已分配
    public final static String ALLOCATE  = "ALLOCATE";

    // 已拣货
    public final static String PICKUP = "PICKUP";

    // 全拣货
    public final static String PICK_ALL = "PICK_ALL";
    
    // 部分发货
    public final static String SHIP_PART = "SHIP_PART";

    // 全发货
    public final static String SHIP_ALL = "SHIP_ALL";

    // 取消
    public final static String CANCEL = "CANCEL";
    
    // 关闭
    public final static String CLOSE = "CLOSE";


}
