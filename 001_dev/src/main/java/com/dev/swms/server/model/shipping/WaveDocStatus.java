package com.dev.swms.server.model.shipping;

/**
 * 波次单状态
 */
public interface WaveDocStatus {
    /**
     * 打开状态
     */
    String OPEN = "OPEN";
    /**
     * 已激活状态
     */
    String ACTIVE = "ACTIVE";
    /**
     * 已分配状态
     */
    String ALLOCATE = "ALLOCATE";
    /**
     * 已拣货状态
     */
    String PICKUP = "PICKUP";
    /**
     * 已拣完状态
     */
    String PICK_ALL = "PICK_ALL";
    /**
     * 已分拣状态
     */
    String SPLIT = "SPLIT";
    /**
     * 已分拣完成状态
     */
    String SPLIT_ALL = "SPLIT_ALL";
    /**
     * 关闭状态
     */
    String CLOSE="CLOSE";
}
