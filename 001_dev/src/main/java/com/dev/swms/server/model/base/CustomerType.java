package com.dev.swms.server.model.base;

/**
 * 客户类型
 */
public interface CustomerType {
	
	//销售终端
	String SALESROOM = "SALESROOM";
	//仓库
	String WAREHOUSE = "WAREHOUSE";
	//部门
	String DEPARTMENT = "DEPARTMENT";
	//公司
	String CORPORATION = "CORPORATION";     

}
