package com.dev.swms.server.model.base;

/**
 * 合作方式
 *
 */
public interface ContractType {
	//自营
	String OWN = "OWN";
	//外协
	String EPIBOLY = "EPIBOLY";
	
}
