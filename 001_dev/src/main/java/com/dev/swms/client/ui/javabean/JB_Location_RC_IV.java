/*
 * Carries one cell of a row/col grid for GWT RPC with its rate and, once set, the location's id,
 * code, size, full rate and totals of weight, quantity, volume and lp count. The three-argument
 * constructor fills only row, col and rate. Every other field comes through its setter and stays
 * null or 0 until that setter is called.
 */
package com.dev.swms.client.ui.javabean;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 货架一面上一个 层(row)/列(col) 库位的使用率及容量，-1 表示该位置没有库位
 */
public class JB_Location_RC_IV implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless setId is called, because the three-argument constructor does not set it.
	 */
	private Long id;
	private String code;
	private Integer row;
	private Integer col;
	private Double rate; // 使用率
	/**
	 * A plain double, unlike the boxed rate, so an unset full rate reads 0, not null.
	 */
	private double fullRate;
	private double length;
	private double width;
	private double height;
	private double totalWeight;
	private double totalQuantity;
	private double totalVolume;
	/**
	 * An int count that stays 0 until setTotalLP is called.
	 */
	private int totalLP;

	public JB_Location_RC_IV() {
	}

	public JB_Location_RC_IV(Integer row, Integer col, Double rate) {
		this.row = row;
		this.col = col;
		this.rate = rate;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getRow() {
		return row;
	}

	public void setRow(Integer row) {
		this.row = row;
	}

	public Integer getCol() {
		return col;
	}

	public void setCol(Integer col) {
		this.col = col;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public double getFullRate() {
		return fullRate;
	}

	public void setFullRate(double fullRate) {
		this.fullRate = fullRate;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}

	public double getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(double totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public double getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(double totalVolume) {
		this.totalVolume = totalVolume;
	}

	public int getTotalLP() {
		return totalLP;
	}

	public void setTotalLP(int totalLP) {
		this.totalLP = totalLP;
	}
}
