/*
 * Describes a pallet format by height, number of tiers and maximum stack per tier. verify accepts
 * a format only when these three are all zero or all positive.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.DomainModel;

/**
 * 托盘的格式
 */
public class LPFormat extends DomainModel {

	/**
	 * 托盘高
	 */
	private double height;

	/**
	 * 托盘层数
	 */
	private Integer tierQty = 0;

	/**
	 * 托盘每层最多堆叠数
	 */
	private Integer stackHighQty = 0;


	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public Integer getTierQty() {
		return tierQty;
	}

	public void setTierQty(Integer tierQty) {
		this.tierQty = tierQty;
	}

	public Integer getStackHighQty() {
		return stackHighQty;
	}

	public void setStackHighQty(Integer stackHighQty) {
		this.stackHighQty = stackHighQty;
	}

	/**
	 * 验证格式是否正确<br>
	 * 正确意味着：<br>
	 * tierQty，stackHighQty，height<br>
	 * 3个属性要么都是0，要么都大于0。
	 */
	public boolean verify() {
		// Mixed states fail: tiers 3, stack 4 and height 0 return false, and any negative value
		// also returns false.
		if ((tierQty > 0 && stackHighQty > 0 &&height > 0)
				|| (tierQty == 0 && stackHighQty == 0&& height == 0))
			return true;
		else
			return false;
	}
}
