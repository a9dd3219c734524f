/*
 * Warehouse entity holding code, names, a disabled flag, an external organisation id, map
 * coordinates and image, an address, a contact and two collections: its locations and the
 * user-group links for it. Address, contact and both sets start as new empty objects, so their
 * getters return non-null values unless a setter stores null. Equality and hash code use code
 * alone.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 仓库
 */
public class Warehouse extends Entity {

	private static final long serialVersionUID = 6529685098267757690L;

	private String code;
	private String name;
	private String shortName;
	private boolean disabled = false;
	/** 对应TMS中的组织id */
	private Long tmsId;
	/** 仓库在库容图上的坐标和图片 */
	private int x_Pos;
	private int y_Pos;
	private String image_url;
	private String referenceModel;
	/**
	 * Embedded value objects are created up front, so callers can fill them in without first
	 * creating them.
	 */
	private Address address = new Address();
	private Contact contact = new Contact();
	/**
	 * Starts empty; setLocations stores the given set itself rather than a copy, so later changes
	 * to the caller's set show here.
	 */
	private Set<Location> locations = new HashSet<Location>();
	private Set<UserGroupWarehouse> userGroupWarehouses = new HashSet<UserGroupWarehouse>();

	protected Warehouse() {
	}

	/**
	 * Only code feeds the hash, matching equals. WarehouseArea and Worker append their warehouse
	 * to their own hashes, so changing a warehouse's code also shifts the hashes of areas and
	 * workers that point to it.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.code).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof Warehouse)) return false;
		Warehouse castOther = (Warehouse) other;
		return new EqualsBuilder().append(this.code, castOther.getCode()).isEquals();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public Long getTmsId() {
		return tmsId;
	}

	public void setTmsId(Long tmsId) {
		this.tmsId = tmsId;
	}

	public int getX_Pos() {
		return x_Pos;
	}

	public void setX_Pos(int x_Pos) {
		this.x_Pos = x_Pos;
	}

	public int getY_Pos() {
		return y_Pos;
	}

	public void setY_Pos(int y_Pos) {
		this.y_Pos = y_Pos;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getReferenceModel() {
		return referenceModel;
	}

	public void setReferenceModel(String referenceModel) {
		this.referenceModel = referenceModel;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public Set<Location> getLocations() {
		return locations;
	}

	public void setLocations(Set<Location> locations) {
		this.locations = locations;
	}

	public Set<UserGroupWarehouse> getUserGroupWarehouses() {
		return userGroupWarehouses;
	}

	public void setUserGroupWarehouses(Set<UserGroupWarehouse> userGroupWarehouses) {
		this.userGroupWarehouses = userGroupWarehouses;
	}
}
