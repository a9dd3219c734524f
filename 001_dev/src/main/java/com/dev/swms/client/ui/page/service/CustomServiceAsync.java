/*
 * Asynchronous GWT counterpart of CustomService; the map result arrives through the callback
 * instead of a return.
 */
package com.dev.swms.client.ui.page.service;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

public interface CustomServiceAsync {
	 void swichWarehouse(Long warehouseId, AsyncCallback<Map> callback);
}
