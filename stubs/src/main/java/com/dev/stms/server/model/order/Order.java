/* Stand-in for the transport system's class com.dev.stms.server.model.order.Order (not available):
 * a transport order, with the members this project uses. */
package com.dev.stms.server.model.order;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import com.dev.energy.server.model.Entity;
import com.dev.stms.server.model.base.basis.OrderType;
import com.dev.stms.server.model.base.basis.Region;
import com.dev.stms.server.model.base.basis.RouteFee;
import com.dev.stms.server.model.base.basis.ShipmentType;
import com.dev.stms.server.model.base.organization.Contact;
import com.dev.stms.server.model.base.organization.Organization;

public class Order extends Entity {

	private String code;
	private OrderType orderType;
	/** 货主 */
	private Organization consignor;
	/** 承运平台(配送中心) */
	private Organization contractor;
	private String relateBill1;
	private String relateBill3;
	private Region fromLocation;
	private Region toLocation;
	private ShipmentType shipmentType;
	private String shipmentMethod;
	private Organization fromReceiver;
	private String fromName;
	private Contact fromContact;
	private Organization toReceiver;
	private String toName;
	private Contact toContact;
	private String description;
	private String priority;
	private Date orderDate;
	private Date createTime;
	private Date activeTime;
	private Date responseTime;
	private Date planArriveTime;
	private Date planLeaveTime;
	private Date shipmentDate;
	/** 计费单位, e.g. WEIGHT */
	private String unit;
	private double weight;
	private RouteFee routeFee;
	private Department department;
	private String monitorStatus;
	private Set<OrderDetail> details = new HashSet<OrderDetail>();
	private Set<Legs> orderLegs = new HashSet<Legs>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public Organization getConsignor() {
		return consignor;
	}

	public void setConsignor(Organization consignor) {
		this.consignor = consignor;
	}

	public Organization getContractor() {
		return contractor;
	}

	public void setContractor(Organization contractor) {
		this.contractor = contractor;
	}

	public String getRelateBill1() {
		return relateBill1;
	}

	public void setRelateBill1(String relateBill1) {
		this.relateBill1 = relateBill1;
	}

	public String getRelateBill3() {
		return relateBill3;
	}

	public void setRelateBill3(String relateBill3) {
		this.relateBill3 = relateBill3;
	}

	public Region getFromLocation() {
		return fromLocation;
	}

	public void setFromLocation(Region fromLocation) {
		this.fromLocation = fromLocation;
	}

	public Region getToLocation() {
		return toLocation;
	}

	public void setToLocation(Region toLocation) {
		this.toLocation = toLocation;
	}

	public ShipmentType getShipmentType() {
		return shipmentType;
	}

	public void setShipmentType(ShipmentType shipmentType) {
		this.shipmentType = shipmentType;
	}

	public String getShipmentMethod() {
		return shipmentMethod;
	}

	public void setShipmentMethod(String shipmentMethod) {
		this.shipmentMethod = shipmentMethod;
	}

	public Organization getFromReceiver() {
		return fromReceiver;
	}

	public void setFromReceiver(Organization fromReceiver) {
		this.fromReceiver = fromReceiver;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public Contact getFromContact() {
		return fromContact;
	}

	public void setFromContact(Contact fromContact) {
		this.fromContact = fromContact;
	}

	public Organization getToReceiver() {
		return toReceiver;
	}

	public void setToReceiver(Organization toReceiver) {
		this.toReceiver = toReceiver;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public Contact getToContact() {
		return toContact;
	}

	public void setToContact(Contact toContact) {
		this.toContact = toContact;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(Date activeTime) {
		this.activeTime = activeTime;
	}

	public Date getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(Date responseTime) {
		this.responseTime = responseTime;
	}

	public Date getPlanArriveTime() {
		return planArriveTime;
	}

	public void setPlanArriveTime(Date planArriveTime) {
		this.planArriveTime = planArriveTime;
	}

	public Date getPlanLeaveTime() {
		return planLeaveTime;
	}

	public void setPlanLeaveTime(Date planLeaveTime) {
		this.planLeaveTime = planLeaveTime;
	}

	public Date getShipmentDate() {
		return shipmentDate;
	}

	public void setShipmentDate(Date shipmentDate) {
		this.shipmentDate = shipmentDate;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public RouteFee getRouteFee() {
		return routeFee;
	}

	public void setRouteFee(RouteFee routeFee) {
		this.routeFee = routeFee;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public String getMonitorStatus() {
		return monitorStatus;
	}

	public void setMonitorStatus(String monitorStatus) {
		this.monitorStatus = monitorStatus;
	}

	public Set<OrderDetail> getDetails() {
		return details;
	}

	public void setDetails(Set<OrderDetail> details) {
		this.details = details;
	}

	public Set<Legs> getOrderLegs() {
		return orderLegs;
	}

	public void setOrderLegs(Set<Legs> orderLegs) {
		this.orderLegs = orderLegs;
	}
}
