/*
 * String codes for the two move document kinds: stock move and putaway.
 */
package com.dev.swms.server.model.receiving;

/**
 * 定义移动单据类型常量的接口 
 * MOVE:移库单据 
 * PUTAWAY:上架单据
 */
public interface MoveDocType {
	
	static final String MOVE = "MOVE";

	static final String PUTAWAY = "PUTAWAY";

}
