/*
 * Value for one grid cell keyed by loc_line and loc_aisle with its rate; there are no setters, so
 * the fields stay as the three-argument constructor left them.
 */
package com.dev.swms.client.ui.javabean;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 库区内一个 排(line)/通道(aisle) 的平均库位使用率，-1 表示该位置没有库位
 */
public class JB_Location_IV implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private Integer loc_line;
	private Integer loc_aisle;
	private Double rate;

	/**
	 * GWT RPC needs this empty constructor to build the object before it fills the fields.
	 */
	public JB_Location_IV() {
	}

	public JB_Location_IV(Integer loc_line, Integer loc_aisle, Double rate) {
		this.loc_line = loc_line;
		this.loc_aisle = loc_aisle;
		this.rate = rate;
	}

	public Integer getLoc_line() {
		return loc_line;
	}

	public Integer getLoc_aisle() {
		return loc_aisle;
	}

	public Double getRate() {
		return rate;
	}
}
