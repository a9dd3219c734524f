/*
 * Models one warehouse location and keeps its capacity figures in step with reservations and
 * stored stock. allocate and unAllocate move the queued amounts and the reserved-pallet list.
 * refreshTotal rebuilds the stored totals from the inventory set. Each of these ends in
 * refreshRate, which sets usedRate to the largest fill percentage against the stowage limits.
 * canPutAwayQuantity and canPutAwayLPQuantity turn those limits, scaled by the full rate, into
 * remaining room, and only STORAGE locations get these computations. The three lock strings, the
 * mix flags and the current item and lot decide whether stock may enter or leave.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.VersionalEntity;
import com.dev.swms.client.ui.javabean.JB_Location_RC_IV;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.service.GlobalParamUtils;
import com.dev.swms.server.utils.DoubleUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Location entity.
 */
public class Location extends VersionalEntity {

	private static final long serialVersionUID = 93619763875888775L;

	/**
	 * lockCode: 当前不锁定
	 */
	public static final String EMPTY = "";

	/**
	 * lockCode: 存货
	 */
	public static final String STORE = "存货";

	/**
	 * lockCode: 拣货
	 */
	public static final String PICK = "拣货";

	/***
	 * statusCode: 当前可用
	 */
	public static final String VALID = "";
	
	/**
	 * statusCode: 当前不可用
	 */
	public static final String INVALID = "不可用";

	private Warehouse warehouse;
	
	private String code;
	private String name;
	private WarehouseArea zone;
	private int aisle;
	private int line;
	private int row;
	private int col;
	private String type;
	
	/** lockCode */
	private String countLock = "";
	/**
	 * As with countLock, any non-empty value marks the lock as set; the text itself is never
	 * compared, so the lock checks below only test for emptiness.
	 */
	private String inLock = "";
	private String outLock = "";
	
	/** 占位值对象 */
	private Stowage stowage;
	
	/** 混品属性 */
	private boolean mixItem = false;
	private boolean mixLot = false;
	
	/** 当前货品id和批次id */
	private Long currentItem;
	/**
	 * currentItem and currentLot hold the ids last set by allocate or refreshTotal; they are
	 * cleared to null once queued and total quantity are both zero or below, and isMixAble
	 * compares against them.
	 */
	private Long currentLot;
	
	/** 被预订的重量,体积，数量 */
	private double queuedWeight;
	private double queuedVolume;
	private double queuedQuantity;
	/**被预定的托盘数量*/
	private int queuedLP;
	
	/** 总的重量，体积，数量*/
	private double totalWeight;
	private double totalVolume;
	private double totalQuantity;
	/**已经使用的托盘数量*/
	private int totalLP;
	/**总的已经使用百分比，以重量，体积，数量，托盘数中最大者为准**/
	private double usedRate;

	/** 拣货所需最小单位 */
	private int muPick;
	
	/**上次盘点时间*/
	private Date cycleDate;
	
	/**储位库存状态:存，拣，空*/
	private String status;
	
	private String rackType;
	
	private String taskMode;
	
	private Location pickBackLoc;
	
	/**
	 * Must be non-null before refreshTotal is called, since it iterates this set directly.
	 */
	private Set<Inventory> inventories;
	
	private String positionIds;

	public String getPositionIds() {
		return positionIds;
	}

	public void setPositionIds(String positionIds) {
		this.positionIds = positionIds;
	}

	public Location getPickBackLoc() {
		return pickBackLoc;
	}

	public void setPickBackLoc(Location pickBackLoc) {
		this.pickBackLoc = pickBackLoc;
	}

	public String getTaskMode() {
		return taskMode;
	}

	public void setTaskMode(String taskMode) {
		this.taskMode = taskMode;
	}

	public String getRackType() {
		return rackType;
	}

	public void setRackType(String rackType) {
		this.rackType = rackType;
	}

	public Date getCycleDate() {
		return cycleDate;
	}

	public int getQueuedLP() {
		return queuedLP;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setQueuedLP(int queuedLP) {
		this.queuedLP = queuedLP;
	}

	public int getTotalLP() {
		return totalLP;
	}

	public void setTotalLP(int totalLP) {
		this.totalLP = totalLP;
	}

	public void setCycleDate(Date cycleDate) {
		this.cycleDate = cycleDate;
	}

	public int getMuPick() {
		return muPick;
	}

	public void setMuPick(int muPick) {
		this.muPick = muPick;
	}

	protected Location() {}
	
	public double getUsedRate() {
		return usedRate;
	}

	public void setUsedRate(double usedRate) {
		this.usedRate = usedRate;
	}

	public double getQueuedQuantity() {
		return queuedQuantity;
	}

	public void setQueuedQuantity(double queuedQuantity) {
		this.queuedQuantity = queuedQuantity;
	}

	public double getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(double totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public double getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(double totalVolume) {
		this.totalVolume = totalVolume;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}

	public Long getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(Long currentItem) {
		this.currentItem = currentItem;
	}

	public Long getCurrentLot() {
		return currentLot;
	}

	public void setCurrentLot(Long currentLot) {
		this.currentLot = currentLot;
	}

	public boolean isMixItem() {
		return mixItem;
	}

	public void setMixItem(boolean mixItem) {
		this.mixItem = mixItem;
	}

	public boolean isMixLot() {
		return mixLot;
	}

	public void setMixLot(boolean mixLot) {
		this.mixLot = mixLot;
	}

	private boolean disabled = false;
	private int sortIndex;
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getQueuedVolume() {
		return queuedVolume;
	}

	public void setQueuedVolume(double queuedVolume) {
		this.queuedVolume = queuedVolume;
	}

	public double getQueuedWeight() {
		return queuedWeight;
	}

	public void setQueuedWeight(double queuedWeight) {
		this.queuedWeight = queuedWeight;
	}

	public Stowage getStowage() {
		return stowage;
	}

	public void setStowage(Stowage stowage) {
		this.stowage = stowage;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	public WarehouseArea getZone() {
		return zone;
	}

	public void setZone(WarehouseArea zone) {
		this.zone = zone;
	}

	public Set<Inventory> getInventories() {
		return inventories;
	}

	public void setInventories(Set<Inventory> inventories) {
		this.inventories = inventories;
	}

	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getInLock() {
		return inLock;
	}

	public void setInLock(String inLock) {
		this.inLock = inLock;
	}

	public String getOutLock() {
		return outLock;
	}

	public void setOutLock(String outLock) {
		this.outLock = outLock;
	}

	public String getCountLock() {
		return countLock;
	}

	public void setCountLock(String countLock) {
		this.countLock = countLock;
	}

	/**
	 * Two locations are equal when warehouse and code match, using the warehouse's own equals;
	 * every other field is ignored, including the counters. hashCode uses the same two fields, so
	 * the pair stays consistent in hash sets.
	 */
	@Override
	public boolean equals(Object other) {
		if ( !(other instanceof Location) ) return false;
		Location castOther = (Location) other;
		return new EqualsBuilder()
			.append(this.warehouse, castOther.getWarehouse())
			.append(this.code, castOther.getCode())
			.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder()
			.append(this.warehouse)
			.append(this.code)
			.toHashCode();
	}
	
	/**
	 * True when any of the three lock strings is non-empty.
	 */
	public boolean isLocked() {
		if(this.isInLock() || this.isOutLock() || this.isCountLock()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Put-away is blocked by an inbound or count lock; an outbound lock alone does not block it.
	 */
	public boolean isPutAwayLock() {
		if(this.isInLock() || this.isCountLock()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Picking is blocked by an outbound or count lock; an inbound lock alone leaves picking open.
	 */
	public boolean isPickLock() {
		if(this.isOutLock() || this.isCountLock()) {
			return true;
		}
		return false;
	}
	
	public boolean isInLock() {
		if(!StringUtils.isEmpty(this.inLock)) {
			return true;
		}
		return false;
	}
	
	public boolean isOutLock() {
		if(!StringUtils.isEmpty(this.outLock)) {
			return true;
		}
		return false;
	}
	
	public boolean isCountLock() {
		if(!StringUtils.isEmpty(this.countLock)) {
			return true;
		}
		return false;
	}

	/**
	 * 修改本库位的预留属性
	 * @param itemKey
	 * @param quantity
	 * @param unit
	 * @param LP
	 */
	public void allocate(ItemKey itemKey, double quantity, PackageUnit unit, Stock LP) {
		// The quantity is formatted with the unit's precision before it is added; weight and
		// volume are quantity times the unit's per-unit value, formatted under the
		// maintainTableDecimal setting.
		this.queuedQuantity += DoubleUtils.formatByPrecision(quantity,
				unit.getPrecision());
			this.queuedWeight += GlobalParamUtils.formatDecimalByType(
					(quantity * unit.getWeight()),
					"maintainTableDecimal");
			this.queuedVolume += GlobalParamUtils.formatDecimalByType(
					(quantity * unit.getVolume()),
					"maintainTableDecimal");

		// The reserved lot and its item become the current ones, replacing any earlier values.
		this.currentLot = itemKey.getId();
		this.currentItem = itemKey.getItem().getId();
		
		// allocateLP holds reserved pallet ids as <id><id>...; a null string is turned into an
		// empty one before appending.
		if (StringUtils.isEmpty(allocateLP)) {
			allocateLP = "";
		}
		// A pallet already in the list is not added twice. Example: with "<5><9>", reserving
		// pallet 9 leaves it unchanged and queuedLP stays 2, while pallet 12 gives "<5><9><12>"
		// and queuedLP 3. A null pallet reserves quantity only.
		if (LP != null) {
			if (allocateLP.indexOf("<" + LP.getId() + ">") == -1)
				allocateLP = allocateLP + "<" + LP.getId() + ">";
		}
		// queuedLP is recounted from the string on each call rather than incremented, so it
		// matches the list exactly.
		this.queuedLP = StringUtils.countMatches(allocateLP, "<");
		this.refreshRate();
	}
	
	public void unAllocate(double quantity, PackageUnit unit,Stock LP) {
		this.queuedQuantity -= DoubleUtils.formatByPrecision(quantity,
				unit.getPrecision());
		// Once the remaining reserved quantity, formatted, is zero or below, weight and volume are
		// zeroed outright rather than reduced, so rounding leftovers from earlier additions do not
		// stay reserved.
		if (GlobalParamUtils.formatDecimalByType(queuedQuantity,
				"maintainTableDecimal") <= 0) {
			/** 预留数量为0 */
			this.queuedVolume = 0;
			this.queuedWeight = 0;
		} else {
			/** 预留数量不为0 */
			this.queuedWeight -= GlobalParamUtils.formatDecimalByType(quantity
					* unit.getWeight(), "maintainTableDecimal");
			this.queuedVolume -= GlobalParamUtils.formatDecimalByType(quantity
					* unit.getVolume(), "maintainTableDecimal");
		}
		// The pallet's <id> token is removed only if present; a null pallet or one not in the list
		// leaves the string alone.
		if(LP!=null){
			if(!StringUtils.isEmpty(this.allocateLP)&&this.allocateLP.indexOf("<" + LP.getId() + ">")!=-1)
				this.allocateLP=StringUtils.remove(allocateLP,"<"+LP.getId()+">");
		}
		this.queuedLP=StringUtils.countMatches(allocateLP, "<");
		// With nothing reserved and nothing stored, the location no longer holds a current item or
		// lot.
		if (this.queuedQuantity <= 0 && this.totalQuantity <= 0) {
			this.currentItem = null;
			this.currentLot = null;
		}
		this.refreshRate();
	}
	
	/**
	 * 根据占位属性重新计算使用比率
	 * @return
	 */
	public double refreshRate(){
		double i=0;
		// Non-STORAGE locations return 0 and leave usedRate unchanged.
		if(!"STORAGE".equals(this.getType())) return i;
		// Without a stowage, usedRate is not recomputed and its old value is returned.
		if(this.getStowage()!=null){
			// Each measure is (queued + total) / limit * 100 and is skipped when its limit is 0;
			// the largest one wins. Example: weight 500 of 1000 gives 50, quantity 70 of 100 gives
			// 70 and pallets 3 of 4 give 75, so usedRate becomes 75.
			if(this.getStowage().getWeight()!=0){
				i=((this.queuedWeight+this.totalWeight)/this.getStowage().getWeight()*100);
			}
			if(this.getStowage().getVolume()!=0&&((this.queuedVolume+this.totalVolume)/this.getStowage().getVolume()*100)>i){
				i=((this.queuedVolume+this.totalVolume)/this.getStowage().getVolume()*100);
			}
			if(this.getStowage().getQuantity()!=0&&((this.queuedQuantity+this.totalQuantity)/this.getStowage().getQuantity()*100)>i){
				i=((this.queuedQuantity+this.totalQuantity)/this.getStowage().getQuantity()*100);
			}
			if(this.getStowage().getLpLimit()!=0&&(this.queuedLP+this.totalLP)*1d/this.getStowage().getLpLimit()*100>i){
				i=((this.queuedLP+this.totalLP)*1d/this.getStowage().getLpLimit()*100);
			}
			// DecimalFormat with .## keeps at most two decimals, so 66.6666 becomes 66.67, and the
			// result is then parsed back to a double.
			this.usedRate=Double.valueOf(new DecimalFormat(".##").format(i));
		}
		if(this.queuedQuantity<=0&&this.totalQuantity<=0) {
			this.currentItem=null;
			this.currentLot=null;
		}
		return this.usedRate;
	}
		
	public void refreshTotal() {
		// Non-STORAGE locations are left untouched.
		if(!"STORAGE".equals(this.getType())) return;
		this.totalQuantity = 0;
		this.totalWeight = 0;
		this.totalVolume = 0;
		Set<Stock> lps = new HashSet<Stock>();
		// Only inventories with a positive master-pack quantity count. Each one counted overwrites
		// the current item and lot, so these end up as the values of the last inventory counted in
		// the set's iteration order.
		for (Inventory inventory : this.getInventories()) {
			if (inventory.getQtyOfMasterPack() > 0) {
					this.setCurrentItem(inventory.getItemKeyInventory().getItemKey().getItem().getId() );
					this.setCurrentLot(inventory.getItemKeyInventory().getItemKey().getId());
					this.totalQuantity += inventory.getQuantity();
					this.totalWeight += inventory.getQuantity() * inventory.getPackageUnit().getWeight();
					this.totalVolume += inventory.getQuantity() * inventory.getPackageUnit().getVolume();
					// Pallets are collected in a set, so several inventories on one pallet count
					// as one toward totalLP.
					if(inventory.getLP()!=null&&!lps.contains(inventory.getLP())) lps.add(inventory.getLP());
			}
		}
		this.setTotalLP(lps.size());
		if(this.totalQuantity==0&&this.queuedQuantity==0){
			this.setCurrentItem(null);
			this.setCurrentLot(null);
		}
		if(this.totalQuantity<=0){
			this.status=Location.EMPTY;
		}
		// Pallet positions are renumbered only when at least one pallet is present. refreshStock
		// may throw BusinessException; in that case the totals are already updated but the rate is
		// not refreshed.
		if(this.totalLP>0){
			this.refreshStock(lps);
		}
		this.refreshRate();
	}
	
	/**
	 * 根据库存属性计算库位在当前包装单位下可以存入的数量
	 * @param packageUnit
	 * @return
	 */
	public double canPutAwayQuantity(PackageUnit packageUnit){
		// Returns the most units of the given package that still fit under fullRate percent of
		// each stowage limit. 999999999 is used when the stowage has no quantity limit. The weight
		// and volume limits apply only when both the limit and the unit's value are non-zero.
		if(!"STORAGE".equals(this.getType())) return 0;
		double fullRate=this.getStowage().getFullRate();
		double quantity= 999999999d;
		if(this.getStowage().getQuantity()!=0){
			// Example: a limit of 100 at fullRate 90, with 10 queued and 50 stored, leaves 30. A
			// weight limit of 500 with 300 used and unit weight 10 allows (450 - 300) / 10 = 15,
			// so 15 wins.
			quantity=this.getStowage().getQuantity()*(fullRate/100)-this.queuedQuantity-this.totalQuantity;
		}
		if(Double.valueOf(packageUnit.getWeight())!=null&&packageUnit.getWeight()!=0&&this.getStowage().getWeight()!=0){
			double qty=(this.getStowage().getWeight()*(fullRate/100)-this.queuedWeight-this.totalWeight)/packageUnit.getWeight();
			if(qty<quantity) quantity=qty;
		}
		if(Double.valueOf(packageUnit.getVolume())!=null&&packageUnit.getVolume()!=0&&this.getStowage().getVolume()!=0){
			double qty=(this.getStowage().getVolume()*(fullRate/100)-this.queuedVolume-this.totalVolume)/packageUnit.getVolume();
			if(qty<quantity) quantity=qty;
		}
		// Negative room returns 0; any other value is cut toward zero.
		if(quantity<0) return 0;
		return Double.valueOf(quantity).intValue();
	}
	
	/**
	 * 计算库位可以放下的托盘数
	 * @return
	 */
	public int canPutAwayLPQuantity(){
		if(!"STORAGE".equals(this.getType())) return 0;
		double fullRate=this.getStowage().getFullRate();
		// An lpLimit of 0 returns 999999 whatever the pallet counts are.
		if(this.getStowage().getLpLimit()==0) return 999999;
		// Example: limit 4 at fullRate 80, with 1 queued and 1 used, gives 3.2 - 2 = 1.2,
		// truncated to 1. Unlike canPutAwayQuantity, the result is not clamped, so it can be
		// negative.
		return new Double(this.getStowage().getLpLimit()*(fullRate/100)-this.queuedLP-this.totalLP).intValue();
	}
	
	/**
	 * 根据货架类型重新排列库位中托盘的位置序号
	 * @param stocks
	 */
	private void refreshStock(Set<Stock> stocks) {
		// 普通货架不处理托盘位置
		if ("NORMAL".equals(this.rackType)) return;
		// Nothing happens without a stock set or a stowage.
		if(stocks == null||this.stowage==null) return;
		// More pallets than a positive lpLimit are rejected; for DOUBLE racks, an existing
		// position number above lpLimit is rejected as well.
		if(stocks.size()>this.stowage.getLpLimit()&&this.stowage.getLpLimit()>0)
			throw new BusinessException("location.lp.outOfRange");
		if("DOUBLE".equals(this.rackType)){
			if(getStockMaxIndex(stocks)>this.stowage.getLpLimit())
				throw new BusinessException("location.lp.outOfRange");
		}
		List<Stock> ss =new ArrayList<Stock>();
	    // Pallets with no inventory quantity get position 0 and are left out of the renumbering.
	    for(Stock st : stocks){
			if (st.getInventoryQty() > 0) {
				ss.add(st);
				continue;
			}
			st.setLocationIndex(0);
		}
    	// Sorting by locationIndex puts pallets that have no position yet (0) first.
    	Collections.sort(ss,new BeanComparator("locationIndex"));   	
    
    	// For SINGLE racks, positions become 1..n in sorted order. Example: A at 1, B at 2 and a
    	// new C at 0 sort to C, A, B and are numbered 1, 2, 3.
    	if("SINGLE".equals(this.rackType)){ //单面
    	    for(int i=0;i<ss.size();i++){
    	    	ss.get(i).setLocationIndex(i+1);
    	    }
    	    return;
        }else if("DOUBLE".equals(this.rackType)){//双面
        	// For DOUBLE racks, existing positions are kept. Each unplaced pallet gets one past
        	// the current maximum, recomputed each time, so positions 2, 0, 0 become 2, 3, 4.
        	for(Stock stk : ss){
	    		if(stk.getLocationIndex()==0)
	    			stk.setLocationIndex(getStockMaxIndex(stocks)+1);
	    	}
        	return;
        }else if("GRAVITY".equals(this.rackType)){ //重力
        	// For GRAVITY racks, pallets are first placed as for DOUBLE and then renumbered 1..n
        	// in the already sorted list order. New pallets therefore end up at the front: A 1, B
        	// 2 and a new C 0 give C 1, A 2, B 3.
        	for(Stock stk : ss){
	    		if(stk.getLocationIndex()==0)
	    			stk.setLocationIndex(getStockMaxIndex(stocks)+1);
	    	}
	    	for(int i=0;i<ss.size();i++){
	    	    ss.get(i).setLocationIndex(i+1);
	    	}
        	return;
        }
	}
	
	/**
	 * 获取当前库位的最大的托盘index
	 * @return
	 */
	private int getStockMaxIndex(Set<Stock> stocks) {
			// Returns 0 for an empty set, or when no pallet has a positive position.
			int i = 0;
			for (Stock stk : stocks) {
				if (stk.getLocationIndex() > i) {
					i = stk.getLocationIndex();
				}
			}
			return i;
	}
	
	/**
	 * 当前货品是否可以和当前库位的货品混放
	 * @param itemId
	 * @param itemKeyId
	 * @return
	 */
	public boolean isMixAble(Long itemId, Long itemKeyId){
        // Each check applies only when mixing is off and the location already has a current value;
        // a null current item or lot accepts anything. Example: with mixItem false, currentItem 7
        // and itemId 8, the result is false.
        if(!this.isMixItem()){
        	// 如果库位已经存放货品，则进行判断
        	if(this.getCurrentItem()!=null&&!itemId.equals(this.getCurrentItem())) return false;
        }
        if(!this.isMixLot()){
        	if(this.getCurrentLot()!=null&&!itemKeyId.equals(this.getCurrentLot())) return false;
        }
 	    return true;
	}
	
	public JB_Location_RC_IV construct_JB_Location() {
	     JB_Location_RC_IV liv=new JB_Location_RC_IV();
	     try {
			// Same-named readable properties are copied onto the bean. A copy failure is printed
			// and the build continues with whatever was already copied.
			BeanUtils.copyProperties(liv, this);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		 
	     // rate is usedRate relative to fullRate, e.g. 45 / 90 = 0.5. The total fields are then
	     // overwritten with stowage capacities rather than stored amounts, and a stowage must be
	     // set.
	     liv.setRate(this.usedRate/this.stowage.getFullRate());
		 liv.setFullRate(this.stowage.getFullRate());
		 liv.setLength(this.stowage.getLength());
		 liv.setWidth(this.stowage.getWidth());
		 liv.setHeight(this.stowage.getHeight());
		 liv.setTotalWeight(stowage.getWeight());
		 liv.setTotalQuantity(stowage.getQuantity());
		 liv.setTotalVolume(stowage.getVolume());
		 liv.setTotalLP(stowage.getLpLimit());
	     return liv;
	}

	/**
	 * allocateLP lists reserved pallet ids as <id> tokens; allocate and unAllocate derive queuedLP
	 * from it.
	 */
	public String getAllocateLP() {
		return allocateLP;
	}

	public void setAllocateLP(String allocateLP) {
		this.allocateLP = allocateLP;
	}

	/** 已预留托盘id串，格式为 <id><id>... */
	private String allocateLP;

	/**
	 * Unlike canPutAwayLPQuantity, this ignores fullRate and has no unlimited case for an lpLimit
	 * of 0.
	 */
	public int getAllowLPCount() {
		return this.getStowage().getLpLimit()-this.getTotalLP()-this.getQueuedLP();
	}

	/**
	 * Turns one reserved pallet into a used one through the counters only. allocateLP is not
	 * changed, so the next allocate or unAllocate recounts queuedLP from the string.
	 */
	public void addLP() {
		queuedLP--;
		totalLP++;
	}

	/**
	 * Only the used-pallet count drops; reservations are untouched.
	 */
	public void removeLP() {
		totalLP--;
	}

}
