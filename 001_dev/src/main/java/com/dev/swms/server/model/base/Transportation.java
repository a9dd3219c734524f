/*
 * Entity for a vehicle. It holds the owning Structure and a TransportationType, then code,
 * license, engine and team numbers, gps, base fuel, trail type, weight and volume. It also holds
 * produce and purchase dates, two Pilot references, contract type and number, total distance,
 * description, status and a disabled flag. Equality and hashing rest on code alone, so every other
 * field can change without affecting identity. trailType, contractType and status are plain
 * strings, and nothing here checks them against the types named in their comments.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 车辆
 */
public class Transportation extends Entity {

	private static final long serialVersionUID = -5592711308340046571L;

	/** 所属单位 */
	private Structure organization;
	/**
	 * Held as a reference to a TransportationType object, unlike trailType, contractType and
	 * status, which are plain strings.
	 */
	private TransportationType type;
	private String code;
	/** 车牌号 */
	private String license;
	/**
	 * engineNo, teamNo and gps are free strings with no format check here.
	 */
	private String engineNo;
	private String teamNo;
	private String gps;
	/** 基础油耗 */
	private double baseFuel;
	/** 见TrailType */
	private String trailType;
	/**
	 * Weight and volume are plain doubles that start at 0 until they are set.
	 */
	private double weight;
	private double volume;
	/**
	 * Both dates are stored by reference, and the getters and setters pass the same Date object
	 * through, so changing that object elsewhere changes this vehicle.
	 */
	private Date produceDate;
	private Date purchaseDate;
	/** 主驾驶 */
	private Pilot masterPilot;
	/** 副驾驶 */
	private Pilot minorPilot;
	/** 见ContractType */
	private String contractType;
	private String contractNo;
	/**
	 * Stored as given; nothing in this class adds trips to it.
	 */
	private double totalDistance;
	private String description;
	/** 见TransportationStatus */
	private String status;
	/**
	 * New vehicles start enabled.
	 */
	private boolean disabled = false;

	protected Transportation() {
	}

	public int hashCode() {
		// Uses code alone, matching equals, so changing the code while the vehicle sits in a hash
		// set leaves it under its old hash.
		return new HashCodeBuilder().append(this.code).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof Transportation)) return false;
		Transportation castOther = (Transportation) other;
		// Two vehicles with null codes count as equal, whatever their other fields hold.
		return new EqualsBuilder().append(this.code, castOther.getCode()).isEquals();
	}

	public Structure getOrganization() {
		return organization;
	}

	public void setOrganization(Structure organization) {
		this.organization = organization;
	}

	public TransportationType getType() {
		return type;
	}

	public void setType(TransportationType type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}

	public String getTeamNo() {
		return teamNo;
	}

	public void setTeamNo(String teamNo) {
		this.teamNo = teamNo;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public double getBaseFuel() {
		return baseFuel;
	}

	public void setBaseFuel(double baseFuel) {
		this.baseFuel = baseFuel;
	}

	public String getTrailType() {
		return trailType;
	}

	public void setTrailType(String trailType) {
		this.trailType = trailType;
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

	public Date getProduceDate() {
		return produceDate;
	}

	public void setProduceDate(Date produceDate) {
		this.produceDate = produceDate;
	}

	public Date getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public Pilot getMasterPilot() {
		return masterPilot;
	}

	public void setMasterPilot(Pilot masterPilot) {
		this.masterPilot = masterPilot;
	}

	public Pilot getMinorPilot() {
		return minorPilot;
	}

	public void setMinorPilot(Pilot minorPilot) {
		this.minorPilot = minorPilot;
	}

	public String getContractType() {
		return contractType;
	}

	public void setContractType(String contractType) {
		this.contractType = contractType;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
}
