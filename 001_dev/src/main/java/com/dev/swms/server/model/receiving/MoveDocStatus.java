package com.dev.swms.server.model.receiving;

/**
 * 定义移动单据状态常量的接口 移动单据包括：上架单据、移库单据… OPEN:打开状态 ACTIVE:未分配状态
 * ALLOCATE:已分配状态 MOVE:加工状态 CANCEL:作废状态 CLOSE:关闭状态
 */
public interface MoveDocStatus {
	static final String OPEN = "OPEN";

	/**
	 * canMove accepts ACTIVE, ALLOCATE and MOVE, matching these values as literal strings.
	 */
	static final String ACTIVE = "ACTIVE";

	static final String ALLOCATE = "ALLOCATE";

	static final String MOVE = "MOVE";

	static final String CANCEL = "CANCEL";

	static final String CLOSE = "CLOSE";
}
