/*
 * String values for Task.taskStatus, which starts at NORMAL.
 */
package com.dev.swms.server.model.inventory;

public interface TaskStatus {
	String NORMAL = "NORMAL";
	/**
	 * 冻结
	 */
	String FREEZE = "FREEZE";
	
}
