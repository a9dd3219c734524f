/*
 * Persistent entity for a group of identical boxes on a bill of lading. The details describe the
 * contents of one box, while weight and volume hold totals for all boxes; refresh keeps that link
 * by multiplying the per-box sums by the box count, and split lowers the count and then refreshes.
 * Setting quantity or details directly leaves the totals stale until refresh is called.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.BoxModel;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 提货单的箱子：quantity 个相同的箱子，每箱装 details；weight/volume 为全部箱子的合计
 */
public class Package extends Entity {

	private static final long serialVersionUID = 1L;

	private BOL bol;
	private String code; // 箱号
	private String type; // CASE 整箱, PCS 散件
	private BoxModel boxModel; // 箱型
	private String unit; // 单位
	private String description;
	private double quantity; // 箱数
	private double weight;
	private double volume;
	private Set<PackageDetail> details = new HashSet<PackageDetail>();

	public BOL getBol() {
		return bol;
	}

	public void setBol(BOL bol) {
		this.bol = bol;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public BoxModel getBoxModel() {
		return boxModel;
	}

	public void setBoxModel(BoxModel boxModel) {
		this.boxModel = boxModel;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public Set<PackageDetail> getDetails() {
		return details;
	}

	public void setDetails(Set<PackageDetail> details) {
		this.details = details;
	}

	/** 按明细（每箱的内容）重算全部箱子的重量和体积 */
	public void refresh() {
		// Sums one box's contents, then scales by the count: details weighing 2 and 3 with
		// quantity 4 give weight (2 + 3) * 4 = 20; an empty detail set gives 0.
		double w = 0, v = 0;
		for (PackageDetail detail : details) {
			w += detail.getWeight();
			v += detail.getVolume();
		}
		weight = w * quantity;
		volume = v * quantity;
	}

	/** 拆出 qty 箱 */
	public void split(int qty) {
		// qty is subtracted as given: with quantity 4 and a per-box weight of 5, split(1) leaves
		// quantity 3 and weight 15.
		quantity = quantity - qty;
		refresh();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Package)) {
			return false;
		}
		Package castOther = (Package) other;
		// Box count, totals and details are left out, so two packages that differ only in those
		// compare equal and collide in a set.
		return new EqualsBuilder().append(bol, castOther.getBol()).append(code, castOther.getCode())
				.append(type, castOther.getType()).append(unit, castOther.getUnit())
				.append(description, castOther.getDescription()).append(boxModel, castOther.getBoxModel()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(bol).append(code).append(type).append(unit).append(description)
				.append(boxModel).toHashCode();
	}
}
