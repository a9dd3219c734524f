/*
 * Delivery plan header that owns a set of detail lines and a set of WMS execution plans, and keeps
 * totals of ordered and assigned quantities. addDetail and addExecutePlan set the back reference
 * on the child before adding it to the set. updateDetailQuantity recomputes both header totals
 * from the lines. A new plan starts at normal level, open status and the current date and time,
 * and its equality and hash code rest on code only.
 */
package com.dev.swms.server.model.delivery;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Structure;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 物流计划
 */
public class DeliveryPlan extends Entity {

	private static final long serialVersionUID = 1L;

	private String code; // 计划单号
	private Structure company; // 货主
	private String level = DeliveryPlanLevel.NORMAL; // 紧急程度
	private Date planDate = new Date(); // 计划日期
	private double expectedQuantity = 0D; // 下单数量
	private double quantity = 0D; // 分派数量
	private String status = DeliveryPlanStatus.OPEN; // 状态
	private String description; // 描述

	private Set<DeliveryPlanDetail> details = new HashSet<DeliveryPlanDetail>();
	private Set<WmsExecutePlan> executePlans = new HashSet<WmsExecutePlan>();

	public boolean equals(Object other) {
		if (! (other instanceof DeliveryPlan)) {
			return false;
		}
		DeliveryPlan castOther = (DeliveryPlan) other;
		return new EqualsBuilder().append(this.code, castOther.getCode()).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder().append(this.code).toHashCode();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public Date getPlanDate() {
		return planDate;
	}

	public void setPlanDate(Date planDate) {
		this.planDate = planDate;
	}

	public double getExpectedQuantity() {
		return expectedQuantity;
	}

	public void setExpectedQuantity(double expectedQuantity) {
		this.expectedQuantity = expectedQuantity;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<DeliveryPlanDetail> getDetails() {
		return details;
	}

	public void setDetails(Set<DeliveryPlanDetail> details) {
		this.details = details;
	}

	public Set<WmsExecutePlan> getExecutePlans() {
		return executePlans;
	}

	public void setExecutePlans(Set<WmsExecutePlan> executePlans) {
		this.executePlans = executePlans;
	}

	public void addDetail(DeliveryPlanDetail detail) {
		// Sets both sides of the link; calling details.add directly would leave the detail without
		// its plan.
		detail.setDeliveryPlan(this);
		this.details.add(detail);
	}

	public void removeDetail(DeliveryPlanDetail detail) {
		// Removes the detail from the set before clearing its back reference, so the set looks it
		// up while it still points to this plan.
		this.details.remove(detail);
		detail.setDeliveryPlan(null);
	}

	public void addExecutePlan(WmsExecutePlan executePlan) {
		executePlan.setDeliveryPlan(this);
		this.executePlans.add(executePlan);
	}

	/**
	 * Sums every detail's expected and assigned quantities and overwrites both header totals. For
	 * lines of 10 and 5 ordered, with 4 and 5 assigned, expectedQuantity becomes 15 and quantity
	 * becomes 9. With no details both become 0. addDetail and removeDetail do not touch the
	 * totals, so call this after changing lines.
	 */
	public void updateDetailQuantity() {
		double expectedQuantity = 0.0;
		double quantity = 0.0;
		for (DeliveryPlanDetail detail : this.details) {
			expectedQuantity += detail.getExpectedQuantity();
			quantity += detail.getQuantity();
		}
		this.expectedQuantity = expectedQuantity;
		this.quantity = quantity;
	}
}
