/*
 * Persistent entity for one cage in a wave plan, made of plain get/set properties with no
 * validation that link it to a warehouse, wave document, box model and dock, plus the tasks
 * assigned to it. The loaded volume and weight are stored values; nothing in this class derives
 * them from the tasks, so they change only when set explicitly. Identity for equals and hashCode
 * comes from warehouse and code alone.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.BoxModel;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.Task;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 笼车（装箱）信息：波次作业安排时把拣货作业分到笼车
 */
public class CageInfo extends Entity {

	private static final long serialVersionUID = 1L;

	private Warehouse warehouse;
	private String code;
	private WaveDoc waveDoc;
	private BoxModel boxModel; // 箱型
	private Location dock; // 发货月台
	private String shipToName; // 收货方
	private Date createDate;
	private boolean beCage; // 是否装笼
	private boolean hasBOL; // 是否已生成提货单箱子明细
	private double volumn; // 已装体积
	private double weight; // 已装重量
	/**
	 * Starts as an empty set so tasks can be added without a null check; setTasks swaps in the
	 * caller's set reference instead of merging into this one.
	 */
	private Set<Task> tasks = new HashSet<Task>();

	public Warehouse getWarehouse() {
		return warehouse;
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

	public WaveDoc getWaveDoc() {
		return waveDoc;
	}

	public void setWaveDoc(WaveDoc waveDoc) {
		this.waveDoc = waveDoc;
	}

	public BoxModel getBoxModel() {
		return boxModel;
	}

	public void setBoxModel(BoxModel boxModel) {
		this.boxModel = boxModel;
	}

	public Location getDock() {
		return dock;
	}

	public void setDock(Location dock) {
		this.dock = dock;
	}

	public String getShipToName() {
		return shipToName;
	}

	public void setShipToName(String shipToName) {
		this.shipToName = shipToName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public boolean isBeCage() {
		return beCage;
	}

	public void setBeCage(boolean beCage) {
		this.beCage = beCage;
	}

	public boolean isHasBOL() {
		return hasBOL;
	}

	public void setHasBOL(boolean hasBOL) {
		this.hasBOL = hasBOL;
	}

	public double getVolumn() {
		return volumn;
	}

	public void setVolumn(double volumn) {
		this.volumn = volumn;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public Set<Task> getTasks() {
		return tasks;
	}

	public void setTasks(Set<Task> tasks) {
		this.tasks = tasks;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof CageInfo)) {
			return false;
		}
		CageInfo castOther = (CageInfo) other;
		// Only warehouse and code decide equality, so two cages with the same pair are equal even
		// if wave, dock or loads differ; changing either field while the cage sits in a hash-based
		// set leaves it filed under its old hash.
		return new EqualsBuilder().append(warehouse, castOther.getWarehouse()).append(code, castOther.getCode())
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, keeping the two consistent.
		return new HashCodeBuilder().append(warehouse).append(code).toHashCode();
	}
}
