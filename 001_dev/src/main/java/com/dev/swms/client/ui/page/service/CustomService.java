/*
 * Declares the GWT RPC call swichWarehouse, which takes a warehouse id and returns a String-keyed
 * map.
 */
package com.dev.swms.client.ui.page.service;

import com.google.gwt.user.client.rpc.RemoteService;

import java.util.Map;

public interface CustomService extends RemoteService {
     Map<String, Object> swichWarehouse(Long warehouseId) throws Exception;
}
