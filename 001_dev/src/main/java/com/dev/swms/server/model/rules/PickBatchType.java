/*
 * Holds a single string constant naming a pick batch type, compared as text.
 */
package com.dev.swms.server.model.rules;

public interface PickBatchType {
	String CHAOSHANG = "CHAOSHANG"; // 超市化
}
