/*
 * Models a single warehouse task that moves a quantity of an item key from a source location and
 * stock to a destination. The task holds one field each for a pick ticket line, a move doc line, a
 * wave doc line and a process BOM line, and may link up to four such lines. The planned amount is
 * kept both in base units and in package units; the package figure is derived from the base one
 * through the package unit's convert figure and precision. pickConfirm adds to the moved amount,
 * records a TaskLog and forwards the base-unit amount to every linked line. The unallocate methods
 * and pickBak take quantity back off the plan. Equality rests on the task code alone.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.VersionalEntity;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.receiving.MoveDocDetail;
import com.dev.swms.server.model.shipping.CageInfo;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.model.shipping.WaveDocDetail;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Task extends VersionalEntity {
	private static final long serialVersionUID = 1L;
	private String code;//作业编码
	private PickTicketDetail pickTicketDetail;//出库单详细
	private MoveDocDetail moveDocDetail;
	private WaveDocDetail waveDocDetail;//波次工单
	private ProcessDocBOMDetail processDocBOMDetail;//生产单的成品
	private String type;//任务类型

	private String billCode;//单号
	private Worker worker;//工人
	private ItemKey itemKey;//属性商品
	private Date storageDate;//存储时间
	
	private Date orderDate;//订单日期
	
	private String SOI;//入库序号
	private Location srcLoc;//源库位
	private Location dstLoc;//目的库位
	private Stock srcLP;//源库存
	private String srcLPCode;//记录源容器号
	private Stock dstLP;//目的库存
	private String dstLPCode;//记录目标容器号
	private String inventoryStatus;//库存状态

	private PackageUnit packageUnit;//包装单位
	/**
	 * Planned quantity in package units. setPlanQuantityMU, the unallocate methods and pickBak
	 * recompute it from planQuantityMU, so it normally follows that field.
	 */
	private double planQuantity;//计划移动数量（包装单位）
	/**
	 * Planned quantity in base units; the unallocate and pick-back methods subtract from this
	 * figure.
	 */
	private double planQuantityMU;//计划移动数量（原单位）

	/**
	 * Running total in base units, raised by pickConfirm and lowered by pickBak.
	 */
	private double movedQuantityMU;//已移动数量（原单位）
	/**
	 * Starts empty and gains an entry on each pickConfirm through addTaskLog; being a HashSet, it
	 * relies on TaskLog.equals and hashCode.
	 */
	private Set<TaskLog> logs = new HashSet<TaskLog>();//任务日志
	private Date createTime = new Date();//创建时间
	private String taskStatus = "NORMAL";
	
	private Date operateTime;//作业操作时间
	
	private CageInfo cageInfo;//笼车信息

	private double weight=0.0;//作业重量
	private double volume=0.0;//作业体积
	
	private double shippedWeight;//已经交接的重量
	private double shippedVolume;//已经交接的体积
	
	public double getShippedWeight() {
		return shippedWeight;
	}
	public void setShippedWeight(double shippedWeight) {
		this.shippedWeight = shippedWeight;
	}
	public double getShippedVolume() {
		return shippedVolume;
	}
	public void setShippedVolume(double shippedVolume) {
		this.shippedVolume = shippedVolume;
	}
	/**
	 * Protected, so code outside this package and its subclasses cannot construct a task directly.
	 */
	protected Task() {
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
	public String getSrcLPCode() {
		return srcLPCode;
	}
	public void setSrcLPCode(String srcLPCode) {
		this.srcLPCode = srcLPCode;
	}
	public String getDstLPCode() {
		return dstLPCode;
	}
	public void setDstLPCode(String dstLPCode) {
		this.dstLPCode = dstLPCode;
	}
	public CageInfo getCageInfo() {
		return cageInfo;
	}
	public void setCageInfo(CageInfo cageInfo) {
		this.cageInfo = cageInfo;
	}
	public Date getStorageDate() {
		return storageDate;
	}
	public void setStorageDate(Date storageDate) {
		this.storageDate = storageDate;
	}
	public String getSOI() {
		return SOI;
	}
	public void setSOI(String soi) {
		SOI = soi;
	}
	public String getBillCode() {
		return billCode;
	}
	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Location getDstLoc() {
		return dstLoc;
	}
	public void setDstLoc(Location dstLoc) {
		this.dstLoc = dstLoc;
	}

	public Stock getDstLP() {
		return dstLP;
	}
	public void setDstLP(Stock dstLP) {
		this.dstLP = dstLP;
	}
	public ItemKey getItemKey() {
		return itemKey;
	}
	public void setItemKey(ItemKey itemKey) {
		this.itemKey = itemKey;
	}
	public Set<TaskLog> getLogs() {
		return logs;
	}
	public void setLogs(Set<TaskLog> logs) {
		this.logs = logs;
	}
	public MoveDocDetail getMoveDocDetail() {
		return moveDocDetail;
	}
	public void setMoveDocDetail(MoveDocDetail moveDocDetail) {
		this.moveDocDetail = moveDocDetail;
	}
	public double getPlanQuantityMU() {
		return planQuantityMU;
	}
	/**
	 * Also recomputes planQuantity when a package unit is set. With no unit, planQuantity keeps
	 * its old value, so set the unit before calling this. At precision 0 the result rounds up: 25
	 * base units with a convert figure of 12 give ceil(2.083) = 3 packages. Otherwise the quotient
	 * goes through DoubleUtils.formatByPrecision with the unit's precision.
	 */
	public void setPlanQuantityMU(double planQuantityMU) {
		this.planQuantityMU = planQuantityMU;
		if (this.getPackageUnit()!=null){
		    if(this.getPackageUnit().getPrecision()==0){
			    this.setPlanQuantity(Math.ceil(this.planQuantityMU / this.getPackageUnit().getConvertFigure()));
		    } else {
		    	this.setPlanQuantity(DoubleUtils.formatByPrecision(this.planQuantityMU / this.getPackageUnit().getConvertFigure(),this.getPackageUnit().getPrecision()));
		    }		    
		}
	}
	public double getMovedQuantityMU() {
		return movedQuantityMU;
	}
	public void setMovedQuantityMU(double movedQuantityMU) {
		this.movedQuantityMU = movedQuantityMU;
	}
	
	public PackageUnit getPackageUnit() {
		return packageUnit;
	}
	public void setPackageUnit(PackageUnit packageUnit) {
		this.packageUnit = packageUnit;
	}
	public PickTicketDetail getPickTicketDetail() {
		return pickTicketDetail;
	}
	public void setPickTicketDetail(PickTicketDetail pickTicketDetail) {
		this.pickTicketDetail = pickTicketDetail;
	}
	public double getPlanQuantity() {
		return planQuantity;
	}
	public void setPlanQuantity(double planQuantity) {
		this.planQuantity = planQuantity;
	}
	public Location getSrcLoc() {
		return srcLoc;
	}
	public void setSrcLoc(Location srcLoc) {
		this.srcLoc = srcLoc;
	}
	public Stock getSrcLP() {
		return srcLP;
	}
	public void setSrcLP(Stock srcLP) {
		this.srcLP = srcLP;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getInventoryStatus() {
		return inventoryStatus;
	}
	public void setInventoryStatus(String inventoryStatus) {
		this.inventoryStatus = inventoryStatus;
	}


	/**
	 * Two tasks are equal when their codes are equal, including when both codes are null; no other
	 * field takes part.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Task)) {
			return false;
		}		
		Task castOther = (Task) other;
		return new EqualsBuilder().append(this.code, castOther.getCode())
				.isEquals();
	}

	/**
	 * Built from the code alone to match equals; changing the code of a task already held in a
	 * hash set leaves it under its old hash.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.code).toHashCode();
	}
	
	/**
	 * 判断是否可以移位
	 * @param dstLocation
	 */
	public boolean canMove(Location dstLocation) {
		// Never returns false. A null or putaway-locked destination, or any location type other
		// than STORAGE, throws BusinessException with the putaway.destLocation.error key; only an
		// unlocked STORAGE location returns true.
		if(dstLocation==null||dstLocation.isPutAwayLock()){
			throw new BusinessException("putaway.destLocation.error");
		} else {
			if("STORAGE".equals(dstLocation.getType())){
				return true;
			} else {
				throw new BusinessException("putaway.destLocation.error");
			}
		}
	}
	
	
	
	
	/**
	 * Takes a base-unit quantity off the plan and recomputes the package figure with
	 * formatByPrecision at every precision, then releases the same amount on the pick ticket line
	 * if one is linked. Needs a non-null package unit. The next three methods repeat this for move
	 * doc, wave doc and process BOM lines, each touching only its own kind of line.
	 */
	public void unallocatePick(double quantity) {
		this.planQuantityMU-=quantity;
		this.planQuantity=DoubleUtils.formatByPrecision(this.planQuantityMU/this.packageUnit.getConvertFigure(),this.packageUnit.getPrecision());
		if(this.getPickTicketDetail()!=null){
			this.getPickTicketDetail().unallocate(quantity);
		}
	}
	
	public void unallocateMove(double quantity) {
		this.planQuantityMU-=quantity;
		this.planQuantity=DoubleUtils.formatByPrecision(this.planQuantityMU/this.packageUnit.getConvertFigure(),this.packageUnit.getPrecision());
		if(this.getMoveDocDetail()!=null){
			this.getMoveDocDetail().unallocate(quantity);
		}
	}
	
	public void unallocateWaveDoc(double quantity) {
		this.planQuantityMU-=quantity;
		this.planQuantity=DoubleUtils.formatByPrecision(this.planQuantityMU/this.packageUnit.getConvertFigure(),this.packageUnit.getPrecision());
		if(this.getWaveDocDetail()!=null){
			this.getWaveDocDetail().unallocate(quantity);
		}
	}
	
	public void unallocateProcessDoc(double quantity) {
		this.planQuantityMU-=quantity;
		this.planQuantity=DoubleUtils.formatByPrecision(this.planQuantityMU/this.packageUnit.getConvertFigure(),this.packageUnit.getPrecision());
		if(this.getProcessDocBOMDetail()!=null){
			this.getProcessDocBOMDetail().unallocate(quantity);
		}
	}
	


	/**
	 * pickedQuantity is in the given unit, not base units. For example, 2 packages with a convert
	 * figure of 12 add 24 to movedQuantityMU, and 24 goes to each linked line. The log keeps the 2
	 * together with its unit. Every linked line is updated, not just the first, and planQuantity
	 * is left unchanged.
	 */
	public void pickConfirm(ItemKey itemKey, Location srcLoc, Stock srcLp, Location dstLoc, Stock dstLp,
			String status, Date storageDate, String soi, PackageUnit unit, double pickedQuantity,Worker worker) {
		this.movedQuantityMU+=pickedQuantity * unit.getConvertFigure();
		this.addTaskLog(itemKey, srcLoc, srcLp, dstLoc, dstLp, status, storageDate, soi, unit, pickedQuantity,worker,"移位确认");//Task log
		if(this.getPickTicketDetail()!=null){
			this.getPickTicketDetail().pickConfirm(pickedQuantity * unit.getConvertFigure());//Pick ticket detail
		}
		if(this.getWaveDocDetail()!=null){
			this.getWaveDocDetail().pickConfirm(pickedQuantity * unit.getConvertFigure());//Wave doc detail
		}
		if(this.getProcessDocBOMDetail()!=null){
			this.getProcessDocBOMDetail().pickConfirm(pickedQuantity * unit.getConvertFigure());//Process doc BOM detail
		}
		if(this.getMoveDocDetail()!=null){
			this.getMoveDocDetail().moveTo(pickedQuantity * unit.getConvertFigure());//Move doc detail
		}
		// Keeps the time of the first confirmation; later confirmations do not overwrite it.
		if(this.getOperateTime()==null){
			this.setOperateTime(new Date());
		}
	}
	
	/**
	 * 添加日志
	 * @param itemKey
	 * @param srcLoc
	 * @param srcLp
	 * @param dstLoc
	 * @param dstLp
	 * @param status
	 * @param storageDate
	 * @param soi
	 * @param packageUnit
	 * @param quantity
	 * @param worker
	 * @param description
	 */
	private void addTaskLog(ItemKey itemKey, Location srcLoc, Stock srcLp, Location dstLoc, Stock dstLp,
			String status, Date storageDate, String soi, PackageUnit packageUnit, double quantity, Worker worker,String description) {
		// The log comes from EntityFactory and is linked back to this task before it joins the log
		// set.
		TaskLog tasklog = (TaskLog) EntityFactory.getEntity(TaskLog.class);
		tasklog.setTask(this);
		tasklog.setItemKey(itemKey);
		tasklog.setDstLoc(dstLoc);
		tasklog.setSrcLoc(srcLoc);
		tasklog.setSrcLP(srcLp);
		// Container codes are copied from the stocks as they are now, and are null when no stock
		// is given.
		tasklog.setSrcLPCode(srcLp==null?null:srcLp.getLP());
		tasklog.setDstLP(dstLp);
		tasklog.setDstLPCode(dstLp==null?null:dstLp.getLP());
		tasklog.setInventoryStatus(status);
		tasklog.setStorageDate(storageDate);
		tasklog.setSOI(soi);
		tasklog.setPackageUnit(packageUnit);
		tasklog.setMovedQuantity(quantity);

		tasklog.setWorker(worker);
		// The record time is the moment of logging, not the storage date passed in.
		tasklog.setRecordTime(new Date());
		tasklog.setDescription(description);
		// Re-creates the set if setLogs(null) left it empty of a reference, so the add below
		// cannot fail on a null set.
		if(this.getLogs()==null){
			this.setLogs(new HashSet<TaskLog>());
		}
		this.getLogs().add(tasklog);// Add tasklog
	}
	public WaveDocDetail getWaveDocDetail() {
		return waveDocDetail;
	}
	public void setWaveDocDetail(WaveDocDetail waveDocDetail) {
		this.waveDocDetail = waveDocDetail;
	}
	public ProcessDocBOMDetail getProcessDocBOMDetail() {
		return processDocBOMDetail;
	}
	public void setProcessDocBOMDetail(ProcessDocBOMDetail processDocBOMDetail) {
		this.processDocBOMDetail = processDocBOMDetail;
	}
	public Date getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}
	/**
	 * Reverses a picked quantity given in base units, lowering both the moved and the planned
	 * amounts, then forwards it to the pick ticket line. That line is called without a null check,
	 * so it must be linked. TaskLog.pickBack calls this.
	 */
	public void pickBak(double movedQuantity) {
		movedQuantityMU-=movedQuantity;//对作业的已移动数量回写
		planQuantityMU-=movedQuantity;//回写作业数量
		//更新作业的计划数量
		if(this.getPackageUnit().getPrecision()>0){
			this.planQuantity = DoubleUtils.formatByPrecision(planQuantityMU/packageUnit.getConvertFigure(),this.getPackageUnit().getPrecision());
		}else{//向下取整	
			this.planQuantity = (double)Math.floor(planQuantityMU/packageUnit.getConvertFigure());
		}   
		
		this.getPickTicketDetail().pickBack(movedQuantity);
	}
	public Worker getWorker() {
		return worker;
	}
	public void setWorker(Worker worker) {
		this.worker = worker;
	}
	
	public Map<Integer, String> getLotInfoValue(){
		return this.itemKey.getLotInfoValue();
	}

	/**
	 * Reads the flag from the company of the item behind the item key; itemKey, its item and that
	 * company must all be non-null.
	 */
	public boolean isBeAllowed2ChangePutLoc() {
		//PutAway 作业可修改
		return this.itemKey.getItem().getCompany().isBeAllowed2ChangePutLoc();
	}
	
	/* 取得与商品对于的企业
	 * 
	 */
	public boolean isBeAllowed2ChangePickLoc() {
		//Pick 作业可修改
	    return this.itemKey.getItem().getCompany().isBeAllowed2ChangePickLoc();
	}
	
	public boolean isEmptyPickTicketDetail() {
		if(pickTicketDetail==null) return true;
		return false;
	}
	
	public boolean isEmptyWaveDocDetail() {
		if(waveDocDetail==null) return true;
		return false;
	}
	
	/**
	 * Calls the wave doc line directly, so check isEmptyWaveDocDetail first; with no line linked
	 * this throws NullPointerException.
	 */
	public boolean isWaveWorkModel() {
		return waveDocDetail.isWaveWorkModel();
	}
	
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}
	public Date getOperateTime() {
		return operateTime;
	}
	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}
}
