/*
 * Holds one bill of lading: where it ships from and to, the carrier and trailer, a status string,
 * dates along the trip, the packages and detail lines it carries, and who last updated it.
 * Identity rests on warehouse plus code, so two instances with those fields equal count as one in
 * a set. Shipped weight, volume and package count are running fields. manulAutoPack adds to them
 * from a package unit, while refreshPackageQty rebuilds them from the package set and drops empty
 * packages.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.Address;
import com.dev.swms.server.model.base.Contact;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.TransSite;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.Worker;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class BOL extends Entity {
	private static final long serialVersionUID = 1L;

	private Warehouse warehouse;

	private String code;

	private Structure carrier;

	private String trailer;

	private String sealNumber;

	private String status;

	private String description;

	private Long userID;

	private String userName;

	private Date updateTime;

	private String shipToName;

	private Address shipToAddress;

	private Contact shipToContact;

	private String shippingMethod;

	/**
	 * Two methods write this total. manulAutoPack adds to it, and refreshPackageQty replaces it
	 * with the sum over packages, so a refresh overwrites anything manulAutoPack added.
	 */
	private double allShippedVolume;

	private double allShippedWeight;

	/**
	 * refreshPackageQty sets this to the package quantity total truncated to an int, not to the
	 * number of Package objects.
	 */
	private int packageNum;

	private int bulkCargoNum = 0;

	/**
	 * Must be non-null before refreshPackageQty runs, because that method iterates this set and
	 * removes entries from it in place.
	 */
	private Set<Package> packages;

	private MasterBOL masterBOL;

	private Worker worker;

	private PickTicket pickTicket;

	private Date shipDate;

	private Date arriveDate;

	private Date returnDate;

	private TransSite startPosition;

	private TransSite aimPosition;

	private Date signDate;

	private double factReceiveQuantity = 0.0;

	private Structure customer;

	/**
	 * setBOLDetails does not set each detail's bol field, so callers must keep both sides of the
	 * link in step.
	 */
	private Set<BOLDetail> BOLDetails;

	private String orders;

	public Date getShipDate() {
		return shipDate;
	}

	public void setShipDate(Date shipDate) {
		this.shipDate = shipDate;
	}

	public Set<BOLDetail> getBOLDetails() {
		return BOLDetails;
	}

	public void setBOLDetails(Set<BOLDetail> BOLDetails) {
		this.BOLDetails = BOLDetails;
	}

	public Structure getCustomer() {
		return customer;
	}

	public void setCustomer(Structure customer) {
		this.customer = customer;
	}

	public PickTicket getPickTicket() {
		return pickTicket;
	}

	public void setPickTicket(PickTicket pickTicket) {
		this.pickTicket = pickTicket;
	}

	public Worker getWorker() {
		return worker;
	}

	public void setWorker(Worker worker) {
		this.worker = worker;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public int getPackageNum() {
		return packageNum;
	}

	public void setPackageNum(int packageNum) {
		this.packageNum = packageNum;
	}

	public int getBulkCargoNum() {
		return bulkCargoNum;
	}

	public void setBulkCargoNum(int bulkCargoNum) {
		this.bulkCargoNum = bulkCargoNum;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Structure getCarrier() {
		return carrier;
	}

	public void setCarrier(Structure carrier) {
		this.carrier = carrier;
	}

	public String getTrailer() {
		return trailer;
	}

	public void setTrailer(String trailer) {
		this.trailer = trailer;
	}

	public String getSealNumber() {
		return sealNumber;
	}

	public void setSealNumber(String sealNumber) {
		this.sealNumber = sealNumber;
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

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getShipToName() {
		return shipToName;
	}

	public void setShipToName(String shipToName) {
		this.shipToName = shipToName;
	}

	public Address getShipToAddress() {
		return shipToAddress;
	}

	public void setShipToAddress(Address shipToAddress) {
		this.shipToAddress = shipToAddress;
	}

	public Contact getShipToContact() {
		return shipToContact;
	}

	public void setShipToContact(Contact shipToContact) {
		this.shipToContact = shipToContact;
	}

	public String getShippingMethod() {
		return shippingMethod;
	}

	public void setShippingMethod(String shippintMethod) {
		this.shippingMethod = shippintMethod;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public double getAllShippedVolume() {
		return allShippedVolume;
	}

	public void setAllShippedVolume(double allShippedVolume) {
		this.allShippedVolume = allShippedVolume;
	}

	public double getAllShippedWeight() {
		return allShippedWeight;
	}

	public void setAllShippedWeight(double allShippedWeight) {
		this.allShippedWeight = allShippedWeight;
	}

	public Set<Package> getPackages() {
		return packages;
	}

	public void setPackages(Set<Package> packages) {
		this.packages = packages;
	}

	public MasterBOL getMasterBOL() {
		return masterBOL;
	}

	public void setMasterBOL(MasterBOL masterBOL) {
		this.masterBOL = masterBOL;
	}

	/**
	 * Compares only warehouse and code through EqualsBuilder, which treats two nulls as equal. Two
	 * bills with neither field set therefore compare equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof BOL)) {
			return false;
		}
		BOL castOther = (BOL) other;
		return new EqualsBuilder().append(this.warehouse, castOther.getWarehouse()).append(this.code, castOther.getCode()).isEquals();
	}

	/**
	 * Uses the same two fields as equals. If warehouse or code changes while this bill sits in a
	 * hash set, it stays filed under its old hash, and so do BOLDetail entries whose hashes
	 * include this bill.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.warehouse).append(this.code).toHashCode();
	}

	/**
	 * Calls UserHolder.getUser() twice, so a current user must be available at call time. The
	 * update time is the moment of the call.
	 */
	public void setUserTracking() {
		this.setUserID(UserHolder.getUser().getId());
		this.setUserName(UserHolder.getUser().getName());
		this.setUpdateTime(new Date());
	}

	public Date getArriveDate() {
		return arriveDate;
	}

	public void setArriveDate(Date arriveDate) {
		this.arriveDate = arriveDate;
	}

	public double getFactReceiveQuantity() {
		return factReceiveQuantity;
	}

	public void setFactReceiveQuantity(double factReceiveQuantity) {
		this.factReceiveQuantity = factReceiveQuantity;
	}

	public Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}

	public TransSite getAimPosition() {
		return aimPosition;
	}

	public void setAimPosition(TransSite aimPosition) {
		this.aimPosition = aimPosition;
	}

	public TransSite getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(TransSite startPosition) {
		this.startPosition = startPosition;
	}

	/**
	 * Adds inputQty times the unit's volume and weight to the totals without resetting them. For
	 * inputQty 3 with volume 0.2 and weight 5, volume grows by 0.6 and weight by 15. packageNum is
	 * left unchanged.
	 */
	public void manulAutoPack(double inputQty, PackageUnit pkg) {
		allShippedVolume += inputQty * pkg.getVolume();
		allShippedWeight += inputQty * pkg.getWeight();
	}

	/**
	 * Recomputes package count, weight and volume from scratch over the current packages, so
	 * calling it twice gives the same result.
	 */
	public void refreshPackageQty() {
		double q = 0, w = 0, v = 0;
		Set<Package> toBeRemoved = new HashSet<>();
		for (Package p : this.getPackages()) {
			// Compares exactly with zero: only packages whose quantity is exactly 0 are dropped,
			// and their weight and volume are not counted.
			if (p.getQuantity() == 0d) {
				toBeRemoved.add(p);
			} else {
				w += p.getWeight();
				v += p.getVolume();
				q += p.getQuantity();
			}
		}
		// Removing during the for-each loop would disturb its iterator, so zero-quantity packages
		// are collected first and removed here.
		this.getPackages().removeAll(toBeRemoved);
		// intValue truncates toward zero. For quantities 2.5, 0 and 1.7, the zero package is
		// removed, q is 4.2, and packageNum becomes 4.
		this.setPackageNum(Double.valueOf(q).intValue());
		this.setAllShippedWeight(w);
		this.setAllShippedVolume(v);
	}

	public Date getSignDate() {
		return signDate;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}
}
