/*
 * Defines string codes for the kinds of stock carrier: container, cage, pallet and carton.
 */
package com.dev.swms.server.model.inventory;

/**
 * 托盘类型
 * 
 */
public interface StockType {

    public static final String CONTAINER = "CONTAINER"; // 货柜
    public static final String CAGE = "CAGE"; // 笼子
    public static final String PALLET = "PALLET"; // 托盘
    public static final String CARTON = "CARTON"; // 盒子
    
    
}
