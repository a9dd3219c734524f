/*
 * GWT RPC value for one zone on the capacity chart: id, code, name, a rate that may be null, and
 * the x/y point where it is drawn. The six-argument constructor sets every field and there are no
 * setters.
 */
package com.dev.swms.client.ui.javabean;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 库区库容图：一个库区的平均库位使用率及在图上的位置
 */
public class JB_Zone_IV implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String code;
	private String name;
	private Double rate; // 库位平均使用率，无库位时为 null
	private Integer x_Pos;
	private Integer y_Pos;

	public JB_Zone_IV() {
	}

	public JB_Zone_IV(Long id, String code, String name, Double rate, Integer x_Pos, Integer y_Pos) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.rate = rate;
		this.x_Pos = x_Pos;
		this.y_Pos = y_Pos;
	}

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public Double getRate() {
		return rate;
	}

	public Integer getX_Pos() {
		return x_Pos;
	}

	public Integer getY_Pos() {
		return y_Pos;
	}
}
