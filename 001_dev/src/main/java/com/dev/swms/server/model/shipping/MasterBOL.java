/*
 * Holds a master bill of lading: the warehouse and code that identify it, carrier, trailer and
 * seal, ship-to name, address and contact, start and target sites, leave time, transport and
 * driver, and the set of BOL detail records it groups. It also holds shipped totals and
 * user-tracking stamps. Every field is plain state set through its setter, and no value here is
 * derived from another. Identity rests on warehouse plus code alone, and setUserTracking fills the
 * user id, user name and update time in one call.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.Address;
import com.dev.swms.server.model.base.Contact;
import com.dev.swms.server.model.base.Pilot;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.TransSite;
import com.dev.swms.server.model.base.Transportation;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.Worker;

import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 主运单，跟车辆相关，包含多个细单
 * 
 */
public class MasterBOL extends Entity {

	private static final long serialVersionUID = 1L;

	private Warehouse warehouse;
	private String code;
	private Structure carrier;
	private String trailer;
	private String shipToName;
	private Address shipToAddress;
	private Contact shipToContact;
	private String sealNumber;
	/**
	 * Takes the string values declared in MasterBOLStatus, but nothing in this class checks the
	 * value, so any string is accepted.
	 */
	private String status;//签收状态 OPEN SHIP_ALL SIGNING SIGNED ARRIVED
	private String description;
	/**
	 * The BOL detail records grouped under this master; the getter returns this same set
	 * reference, so changes callers make to it act on this object's set.
	 */
	private Set<BOL> BOLs;

	/**
	 * Filled, with userName and updateTime, by setUserTracking or by the plain setters.
	 */
	private Long userID;
	private String userName;
	private Date updateTime;
	/**
	 * Both totals are stored as given through their setters and start at 0.0; this class never
	 * sums them from the BOLs set.
	 */
	private double allShippedVolume;
	private double allShippedWeight;
	
	private String storeType;//运单类型
	private Date inputDate;
	private Date outputDate;
	private Worker inputWorker;
	private Worker outputWorker;
	private String shipmentMethod;
	private String loading;
	private TransSite startPosition;
	private TransSite aimPosition;
	private Date leaveTime;
	private Transportation transportation;
	private Pilot pilot;
	private String pilotName;
	private String pilotTel;
	
	public Worker getInputWorker() {
		return inputWorker;
	}

	public void setInputWorker(Worker inputWorker) {
		this.inputWorker = inputWorker;
	}

	public Worker getOutputWorker() {
		return outputWorker;
	}

	public void setOutputWorker(Worker outputWorker) {
		this.outputWorker = outputWorker;
	}

	public Date getInputDate() {
		return inputDate;
	}

	public void setInputDate(Date inputDate) {
		this.inputDate = inputDate;
	}

	public Date getOutputDate() {
		return outputDate;
	}

	public void setOutputDate(Date outputDate) {
		this.outputDate = outputDate;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	/**
	 * This is the only constructor, and it is protected, so only subclasses and same-package code
	 * can create instances; every field starts null or 0.0 and is filled through setters.
	 */
	protected MasterBOL() {
	}

	public Structure getCarrier() {
		return carrier;
	}

	public void setCarrier(Structure carrier) {
		this.carrier = carrier;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<BOL> getBOLs() {
		return BOLs;
	}

	public void setBOLs(Set<BOL> BOLs) {
		this.BOLs = BOLs;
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

	public String getSealNumber() {
		return sealNumber;
	}

	public void setSealNumber(String sealNumber) {
		this.sealNumber = sealNumber;
	}

	public String getTrailer() {
		return trailer;
	}

	public void setTrailer(String trailer) {
		this.trailer = trailer;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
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

	public double getAllShippedVolume() {
		return allShippedVolume;
	}

	public void setAllShippedVolume(double allVolume) {
		this.allShippedVolume = allVolume;
	}

	public double getAllShippedWeight() {
		return allShippedWeight;
	}

	public void setAllShippedWeight(double allWeight) {
		this.allShippedWeight = allWeight;
	}

	public Pilot getPilot() {
		return pilot;
	}

	public void setPilot(Pilot pilot) {
		this.pilot = pilot;
	}

	public String getPilotName() {
		return pilotName;
	}

	public void setPilotName(String pilotName) {
		this.pilotName = pilotName;
	}

	public String getPilotTel() {
		return pilotTel;
	}

	public void setPilotTel(String pilotTel) {
		this.pilotTel = pilotTel;
	}

	/**
	 * Two masters are equal when warehouse and code both match, each by its own equals, with two
	 * nulls counting as a match; every other field, BOLs and status included, is ignored. A null
	 * or non-MasterBOL argument gives false.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof MasterBOL)) {
			return false;
		}
		MasterBOL castOther = (MasterBOL) other;
		return new EqualsBuilder().append(warehouse, castOther.getWarehouse())
				.append(code, castOther.getCode()).isEquals();
	}

	/**
	 * Built from the same warehouse and code that equals compares, so equal objects hash alike;
	 * changing either field while the object sits in a hash-based set or map leaves it filed under
	 * its old hash.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(warehouse).append(code)
				.toHashCode();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Stamps the id and name of the user from UserHolder.getUser, plus the current time; a current
	 * user must be available, and getUser is called once for each of the two fields.
	 */
	public void setUserTracking() {
		setUserID(UserHolder.getUser().getId());
		setUserName(UserHolder.getUser().getName());
		setUpdateTime(new Date());
	}

	public String getShipmentMethod() {
		return shipmentMethod;
	}

	public void setShipmentMethod(String shipmentMethod) {
		this.shipmentMethod = shipmentMethod;
	}

	public String getLoading() {
		return loading;
	}

	public void setLoading(String loading) {
		this.loading = loading;
	}

	public TransSite getAimPosition() {
		return aimPosition;
	}

	public void setAimPosition(TransSite aimPosition) {
		this.aimPosition = aimPosition;
	}

	public Date getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(Date leaveTime) {
		this.leaveTime = leaveTime;
	}

	public TransSite getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(TransSite startPosition) {
		this.startPosition = startPosition;
	}

	public Transportation getTransportation() {
		return transportation;
	}

	public void setTransportation(Transportation transportation) {
		this.transportation = transportation;
	}
	
}
