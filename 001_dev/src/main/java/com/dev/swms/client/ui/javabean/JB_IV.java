/*
 * Carries one warehouse's figures for the GWT RPC capacity chart: an id, a name, an average rate,
 * the x/y point where it is drawn, and an image URL.
 */
package com.dev.swms.client.ui.javabean;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 仓库库容图：一个仓库的平均库位使用率及在图上的位置
 */
public class JB_IV implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private Double rate; // 库位平均使用率，无库位时为 null
	private Integer x_Pos;
	private Integer y_Pos;
	private String image_url;

	public JB_IV() {
	}

	/**
	 * This is the only place fields are set, since the class has no setters, so an instance stays
	 * as built; rate, x_Pos and y_Pos are boxed and may be null.
	 */
	public JB_IV(Long id, String name, Double rate, Integer x_Pos, Integer y_Pos, String image_url) {
		this.id = id;
		this.name = name;
		this.rate = rate;
		this.x_Pos = x_Pos;
		this.y_Pos = y_Pos;
		this.image_url = image_url;
	}

	public Long getId() {
		return id;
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

	public String getImage_url() {
		return image_url;
	}
}
