/*
 * Wraps one Inventory together with the values used to order stock before allocation: location
 * sort index and code, storage, production and expiry dates, package conversion figure, location
 * used rate and status, LP index, location ID and available quantity. The constructor reads all of
 * them once from the inventory and its location, package unit, LP and lot info. The getters then
 * return those captured values, and the setters overwrite them without touching the inventory.
 */
package com.dev.swms.server.service.picking.allocate;

import com.dev.swms.server.model.inventory.Inventory;

import java.util.Date;

/** 
 * 用于分配前的库存排序用
 */
@SuppressWarnings("all")
public class InventoryWrap
{
	private Inventory inventory;
	private Date storageDate;
	private Date productionDate;
	private Date expireDate;
	private Integer convertFigure;
	private Integer locationIndex;
	private String locationCode;
	private String locationStatus;
	private double locationUsedRate;
	private Integer lpIndex;
	private Long locationId;
	/**
	 * Captured at construction; later changes to the wrapped inventory's available quantity are
	 * not reflected here.
	 */
	private double avaliableQuantity;

	public Long getLocationId()
	{
		return locationId;
	}

	public void setLocationId(Long locationId)
	{
		this.locationId = locationId;
	}

	public double getAvaliableQuantity()
	{
		return avaliableQuantity;
	}

	public void setAvaliableQuantity(double avaliableQuantity)
	{
		this.avaliableQuantity = avaliableQuantity;
	}

	public String getLocationStatus()
	{
		return locationStatus;
	}

	public void setLocationStatus(String locationStatus)
	{
		this.locationStatus = locationStatus;
	}

	public double getLocationUsedRate()
	{
		return locationUsedRate;
	}

	public void setLocationUsedRate(double locationUsedRate)
	{
		this.locationUsedRate = locationUsedRate;
	}

	public Integer getConvertFigure()
	{
		return convertFigure;
	}

	public void setConvertFigure(Integer convertFigure)
	{
		this.convertFigure = convertFigure;
	}

	public Date getStorageDate()
	{
		return storageDate;
	}

	public void setStorageDate(Date storageDate)
	{
		this.storageDate = storageDate;
	}

	public Inventory getInventory()
	{
		return inventory;
	}

	public void setInventory(Inventory inventory)
	{
		this.inventory = inventory;
	}

	public Date getExpireDate()
	{
		return expireDate;
	}

	public void setExpireDate(Date expireDate)
	{
		this.expireDate = expireDate;
	}

	public Integer getLocationIndex()
	{
		return locationIndex;
	}

	public void setLocationIndex(Integer locationIndex)
	{
		this.locationIndex = locationIndex;
	}

	public Date getProductionDate()
	{
		return productionDate;
	}

	public void setProductionDate(Date productionDate)
	{
		this.productionDate = productionDate;
	}

	public String getLocationCode()
	{
		return locationCode;
	}

	public void setLocationCode(String locationCode)
	{
		this.locationCode = locationCode;
	}

	public Integer getLpIndex()
	{
		return lpIndex;
	}

	public void setLpIndex(Integer lpIndex)
	{
		this.lpIndex = lpIndex;
	}

	/**
	 * 库存和库位排序法则
	 * @param inventory
	 */
	public InventoryWrap(Inventory inventory)
	{
		// The constructor requires the inventory's location, package unit, item key inventory,
		// item key and lot info to be non-null; any missing one throws NullPointerException.
		this.inventory=inventory;
		this.locationIndex = inventory.getLocation().getSortIndex();	//库位排序
		this.locationCode = inventory.getLocation().getCode();
		this.storageDate = inventory.getStorageDate(); 		//入库时间排序
		this.convertFigure = inventory.getPackageUnit().getConvertFigure(); //最小包装单位排序
		// A missing lot date (propD1) is replaced by the moment of construction, so undated stock
		// compares as produced now, for example later than a lot dated last month.
		this.productionDate = inventory.getItemKeyInventory().getItemKey().getLotInfo().getPropD1()==null?new Date():inventory
										.getItemKeyInventory() 				//生产日期
										.getItemKey().getLotInfo().getPropD1();
		// Same substitution for propD2: without a date the stock counts as expiring at the moment
		// it is wrapped.
		this.expireDate =inventory.getItemKeyInventory().getItemKey().getLotInfo().getPropD2()==null?new Date():inventory
										.getItemKeyInventory()				//过期时间
										.getItemKey().getLotInfo().getPropD2(); 
		this.locationUsedRate = inventory.getLocation().getUsedRate(); //库位利用率排序
		// No LP gives index 0 instead of the LP's location index.
		this.lpIndex = inventory.getLP()==null?0:inventory.getLP().getLocationIndex();
		this.locationStatus = inventory.getLocation().getStatus();
		this.locationId = inventory.getLocation().getId();
		this.avaliableQuantity = this.inventory.getAvaliableQuantity();
	}
	
}
