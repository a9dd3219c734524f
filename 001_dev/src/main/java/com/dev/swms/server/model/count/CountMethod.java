/*
 * String codes for how a count is selected: by location, item, moved location, moved item or ABC.
 */
package com.dev.swms.server.model.count;

public interface CountMethod {

	final static public String LOCATION = "LOCATION"; //按库位

	final static public String ITEM = "ITEM"; //按商品

	final static public String MOVED_LOCATION = "MOVED_LOCATION"; //按移库库位

	final static public String MOVED_ITEM = "MOVED_ITEM"; //按移库商品

	final static public String ABC = "ABC"; //abc盘点
}
