/*
 * Groups contract rate fee settlement codes as String constants.
 */
package com.dev.swms.server.model.base;

public interface ContractRateFeestatus {
	String DAY_BALANCE = "DAY_BALANCE";
	
	//吨进吨出结算
	String OUT_BALANCE = "OUT_BALANCE";	
	
	String MONTH_BALANCE = "MONTH_BALANCE";
}
