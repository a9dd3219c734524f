/*
 * Models an outbound pick ticket: header data, a set of PickTicketDetail lines, running quantity
 * totals and a string status that moves through states as allocation, picking, packing and
 * shipping methods are called. Most state-changing methods first check the current status,
 * throwing BusinessException or returning false when it is not allowed, then adjust the totals,
 * pick the next status and stamp the current user through setUserTracking. Adding or removing
 * details keeps orderQuantity, totalVolume, totalweight and invQty in step with the lines.
 * Equality and hashing use warehouse, company, code and billType.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.stms.server.model.order.Department;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDoc;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.Address;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.BoxModel;
import com.dev.swms.server.model.base.Contact;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.TransSite;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.InventoryApply;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.inventory.TaskLog;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class PickTicket extends AbstractMoveDoc {

    private static final long serialVersionUID = 2753846656286058862L;
    public static final String SO_SWAP = "SO_SWAP";

    private Warehouse warehouse;
    private Structure company; // 货主代码
    private String code; // 出货单单号
    private String relatedBill1; // 传送销售订单单号（客户单号）
    private String relatedBill2; // 厂商
    private String relatedBill3; // 次厂商代码
    /**
     * Values set or checked here are OPEN, ACTIVE, PREALLOCATE, ALLOCATE, PICKUP, PICK_ALL,
     * SHIP_PART, SHIP_ALL, CLOSE and CANCEL. Some methods throw on a disallowed status, and others
     * just return false or do nothing.
     */
    private String status; // 单据状态
    private Date orderDate; // 订单日期
    private Date shipDate; // 发货时间
    private Date receivedDate; // 到货日期
    private String shipToName; // 客户名称或送货人名称
    private Address shipToAddress;
    private Contact shipToContact;
    /**
     * Kept in the master unit: addPickTicketDetail adds each line's getOrderQtyOfMasterUnit, and
     * addOrderQuantity multiplies by the unit's convertFigure.
     */
    private double orderQuantity; // 订单总数量
    private double preAllocatedQuantity; // 预分配总数量
    private double allocatedQuantity; // 分配总数量
    private double pickedQuantity; // 拣货总数量
    private double shippedQuantity; // 发货总数量
    /**
     * Starts as an empty HashSet, so membership depends on PickTicketDetail's equals and hashCode.
     * The setter may replace it, and only removeDetails and getPickTicketDetail(PickTicketDetail)
     * check it for null.
     */
    private Set<PickTicketDetail> pickTicketDetails = new HashSet<PickTicketDetail>();
    private Long userID;
    private String userName;
    private Date updateTime;
    private BillType billType; // 单据类型
    private String waveCode; // 波次单号
    private Structure customer; // 客户
    private String collectNo; // 集单编号
    private Date requireArriveDate; // 要求到货日期
    
	private Date intendShipDate; // 预出货日期
    private Structure carrier; //运输方式
    
	private Date shipDateStart;//期望配送开始时间
    private Date shipDateEnd;//期望配送结束时间
    private Location dock;//停靠码头
    
    /**
     * Raised by autoPack and manualAutoPack and lowered by ship, in master-unit quantities, like
     * BOLQuantity below.
     */
    private double packageQuantity;//包装数量
    private double BOLQuantity;//BOL单据数量
    
    private int priority =0;
    
    private boolean crossStocking;//是否交叉备货
    
    private TransSite startPosition;//发货仓位
    private TransSite aimPosition;//收获仓位
    
    private InventoryApply inventoryApply;//来自出入库指令
    private int printCount = 0;//打印次数
    
    private String applyDoc;
    /**
     * The setter stores this value, but getBeCreateBOL computes its answer from BOLQuantity and
     * status and never reads this field.
     */
    private Boolean beCreateBOL = false;//是否生成BOL
    private BoxModel boxModel;
    private String shipmentMethod;//货运方式
    private String description;
    private Long executePlan;
    private String executePlanNo;
    private Long sourceId;//来源单据ID
    private String sourceNo;//来源单据编号
    /**
     * Running total kept by addPickTicketDetail and removeDetails, separate from getTotalVolumn,
     * which recomputes from the lines.
     */
    private double totalVolume;//总体积
    private double totalweight;//总重量
    private double shippedWeight;
    private double shippedVolume;
    private Boolean beQukOut = false;//是否快速出货
    private double invQty;//库存数量
    private Department department;//部门

    public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public double getInvQty() {
		return invQty;
	}

	public void setInvQty(double invQty) {
		this.invQty = invQty;
	}

	public Boolean getBeQukOut() {
		return beQukOut;
	}

	public void setBeQukOut(Boolean beQukOut) {
		this.beQukOut = beQukOut;
	}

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

	public double getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(double totalVolume) {
		this.totalVolume = totalVolume;
	}

	public double getTotalweight() {
		return totalweight;
	}

	public void setTotalweight(double totalweight) {
		this.totalweight = totalweight;
	}

	public String getSourceNo() {
		return sourceNo;
	}

	public void setSourceNo(String sourceNo) {
		this.sourceNo = sourceNo;
	}

	public Long getSourceId() {
		return sourceId;
	}

	public void setSourceId(Long sourceId) {
		this.sourceId = sourceId;
	}

	public String getExecutePlanNo() {
		return executePlanNo;
	}

	public void setExecutePlanNo(String executePlanNo) {
		this.executePlanNo = executePlanNo;
	}

	public Long getExecutePlan() {
		return executePlan;
	}

	public void setExecutePlan(Long executePlan) {
		this.executePlan = executePlan;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShipmentMethod() {
		return shipmentMethod;
	}

	public void setShipmentMethod(String shipmentMethod) {
		this.shipmentMethod = shipmentMethod;
	}

	public Boolean getBeCreateBOL() {
		// True when packed quantity is still waiting for a BOL or the status is SHIP_ALL. For
		// example, BOLQuantity 0 with status CLOSE gives false, and BOLQuantity 3 gives true
		// whatever the status is.
		if(BOLQuantity>0||"SHIP_ALL".equals(status)){
			return  true;
		}else{
			return  false;
		}
		
	}

	public BoxModel getBoxModel() {
		return boxModel;
	}

	public void setBoxModel(BoxModel boxModel) {
		this.boxModel = boxModel;
	}

	public void setBeCreateBOL(Boolean beCreateBOL) {
		this.beCreateBOL = beCreateBOL;
	}

	public int getPrintCount() {
		return printCount;
	}

	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}

	public String getApplyDoc() {
		return applyDoc;
	}

	@Override
	public void setApplyDoc(String applyDoc) {
		this.applyDoc = applyDoc;
	}

	public InventoryApply getInventoryApply() {
		return inventoryApply;
	}

	public void setInventoryApply(InventoryApply inventoryApply) {
		this.inventoryApply = inventoryApply;
	}

	public TransSite getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(TransSite startPosition) {
		this.startPosition = startPosition;
	}

	public TransSite getAimPosition() {
		return aimPosition;
	}

	public void setAimPosition(TransSite aimPosition) {
		this.aimPosition = aimPosition;
	}

	public double getPackageQuantity() {
		return packageQuantity;
	}
	
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPackageQuantity(double packageQuantity) {
		this.packageQuantity = packageQuantity;
	}

	public double getBOLQuantity() {
		return BOLQuantity;
	}
	public void setBOLQuantity(double quantity) {
		BOLQuantity = quantity;
	}
	public Location getDock() {
		return dock;
	}
	public void setDock(Location dock) {
		this.dock = dock;
	}
	public Date getShipDateEnd() {
		return shipDateEnd;
	}
	public void setShipDateEnd(Date shipDateEnd) {
		this.shipDateEnd = shipDateEnd;
	}
	public Date getShipDateStart() {
		return shipDateStart;
	}
	public void setShipDateStart(Date shipDateStart) {
		this.shipDateStart = shipDateStart;
	}

	public double getPreAllocatedQuantity() {
		return preAllocatedQuantity;
	}
	
	public void setPreAllocatedQuantity(double preAllocatedQuantity) {
		this.preAllocatedQuantity = preAllocatedQuantity;
	}
	
	public Structure getCarrier() {
        return carrier;
    }

    public void setCarrier(Structure carrier) {
        this.carrier = carrier;
    }

    public Date getIntendShipDate() {
        return intendShipDate;
    }

    public void setIntendShipDate(Date intendShipDate) {
        this.intendShipDate = intendShipDate;
    }
    
	public Date getRequireArriveDate() {
		return requireArriveDate;
	}

	public void setRequireArriveDate(Date requireArriveDate) {
		this.requireArriveDate = requireArriveDate;
	}

	public String getCollectNo() {
        return collectNo;
    }

    public void setCollectNo(String collectNo) {
        this.collectNo = collectNo;
    }

    public Structure getCustomer() {
        return customer;
    }

    public void setCustomer(Structure customer) {
        this.customer = customer;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public Structure getCompany() {
        return company;
    }

    public void setCompany(Structure company) {
        this.company = company;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    @Override
    public double getOrderQuantity() {
        return orderQuantity;
    }

    @Override
    public void setOrderQuantity(double orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public String getRelatedBill1() {
        return relatedBill1;
    }

    public void setRelatedBill1(String relatedBill1) {
        this.relatedBill1 = relatedBill1;
    }

    public String getRelatedBill2() {
        return relatedBill2;
    }

    public void setRelatedBill2(String relatedBill2) {
        this.relatedBill2 = relatedBill2;
    }

    public String getRelatedBill3() {
        return relatedBill3;
    }

    public void setRelatedBill3(String relatedBill3) {
        this.relatedBill3 = relatedBill3;
    }

    public Date getShipDate() {
        return shipDate;
    }

    public void setShipDate(Date shipDate) {
        this.shipDate = shipDate;
    }

    @Override
    public double getShippedQuantity() {
        return shippedQuantity;
    }

    @Override
    public void setShippedQuantity(double shippedQuantity) {
        this.shippedQuantity = shippedQuantity;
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

    public String getShipToName() {
        return shipToName;
    }

    public void setShipToName(String shipToName) {
        this.shipToName = shipToName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public Warehouse getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
    }

    @Override
    public double getAllocatedQuantity() {
        return allocatedQuantity;
    }

    @Override
    public void setAllocatedQuantity(double allocatedQuantity) {
        this.allocatedQuantity = allocatedQuantity;
    }

    public Set<PickTicketDetail> getPickTicketDetails() {
        return pickTicketDetails;
    }

    public void setPickTicketDetails(Set<PickTicketDetail> pickTicketDetails) {
        this.pickTicketDetails = pickTicketDetails;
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

    @Override
    public BillType getBillType() {
        return billType;
    }

    public void setBillType(BillType billType) {
        this.billType = billType;
    }

    @Override
    public double getPickedQuantity() {
        return pickedQuantity;
    }

    @Override
    public void setPickedQuantity(double pickedQuantity) {
        this.pickedQuantity = pickedQuantity;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PickTicket)) {
            return false;
        }
        PickTicket castOther = (PickTicket)other;
        // Uses the business key instead of a database id, so two tickets with the same code in
        // different warehouses or bill types are unequal. hashCode uses the same four fields, so
        // the two stay consistent.
        return new EqualsBuilder().append(warehouse, castOther.warehouse)
            .append(company, castOther.company).append(code, castOther.code)
            .append(billType, castOther.billType).isEquals();
    }

    @Override
    public int hashCode() {
        // Changing any of these four fields while the ticket sits in a hash-based collection
        // changes its bucket.
        return new HashCodeBuilder().append(warehouse).append(company)
            .append(code).append(billType).toHashCode();
    }

    /**
     * 下架确认时，判断是否可以操作并更新其状态以及拣货数量
     * 
     * @param pickedQuantity
     *            拣货数量
     */
    public void pickConfirm(double pickedQuantity) {
        // Picking is accepted only after allocation has started or once shipping is partly done.
        // Earlier states such as OPEN or ACTIVE throw.
        if (!"ALLOCATE".equals(status) && !"PICKUP".equals(status)
            && !"SHIP_PART".equals(status) && !"PICK_ALL".equals(status)) {
            throw new BusinessException("pickTicket.status.error");
        }
        this.pickedQuantity += pickedQuantity;
        // Compares the cumulative picked total with the order total. With orderQuantity 10,
        // picking 6 gives PICKUP, and a later 4 reaches 10 and gives PICK_ALL. This method does
        // not update the user tracking fields.
        if (orderQuantity <= this.pickedQuantity) {
            status = "PICK_ALL";
        }
        else {
            status = "PICKUP";
        }
    }
    
    /**
     * 经过修改后更新修改痕迹
     */
    public void setUserTracking() {
        // Relies on UserHolder holding a current user, so every state method that calls this needs
        // a user bound to the running request.
        setUserID(UserHolder.getUser().getId());
        setUserName(UserHolder.getUser().getName());
        setUpdateTime(new Date());
    }

    /**
     * 分配时判断是否可以分配并更新其状态和分配数量
     * 
     * @param moveDocDetail
     * @param stock
     * @param quantity
     *            分配数量
     */
    @Override
    public void allocate(AbstractMoveDocDetail moveDocDetail,
            Inventory stock, double quantity) {
        // Allocation is allowed from PREALLOCATE, ALLOCATE, PICKUP, SHIP_PART or ACTIVE. OPEN,
        // PICK_ALL, CLOSE and CANCEL throw before any quantity changes.
        if (!"PREALLOCATE".equals(status) && !"ALLOCATE".equals(status)
            && !"PICKUP".equals(status) && !"SHIP_PART".equals(status)
            && !"ACTIVE".equals(status)) {
            throw new BusinessException("pickTicket.status.error");
        }
        // The detail is updated before the header total, so if the detail call throws,
        // allocatedQuantity stays as it was.
        moveDocDetail.allocate(stock, quantity);
        allocatedQuantity += quantity;
        // The totals are compared at the precision of the detail's package unit, so small
        // floating-point differences still count as fully allocated. Only then is applyDoc
        // cleared.
        if (DoubleUtils.compareByPrecision(allocatedQuantity, orderQuantity,
            moveDocDetail.getPackageUnit().getPrecision()) == 0) {// 按包装单位精度比较分配数量与订单数量
        	setApplyDoc("");
        }
        // Status becomes ALLOCATE even when it was PICKUP or SHIP_PART before, so later picking
        // has to move it forward again.
        status = "ALLOCATE";
        setUserTracking();
    }
   

    /**
     * Reverses header allocation only. The matching detail quantities are not touched here.
     */
    public void unallocate(double quantity) {
        if (!"ALLOCATE".equals(status) && !"SHIP_PART".equals(status)
            && !"PICKUP".equals(status)) {
            throw new BusinessException("pickTicket.status.error");
        }
        allocatedQuantity -= quantity;
        // Exact double comparison: with allocatedQuantity 5, unallocating 5 gives 0 and resets the
        // status to ACTIVE, while unallocating 3 leaves 2 and keeps the current status.
        if (allocatedQuantity == 0 && !"CLOSE".equals(status)) {
            status = "ACTIVE";
        }
        setUserTracking();
    }

    /**
     * 判断出库单是否已经存在相同的货品及商品属性
     * 
     * @param compDetail
     * @return
     */
    public PickTicketDetail getPickTicketDetail(PickTicketDetail compDetail) {
        // A lot info whose every property is null or empty is treated as no lot info at all. That
        // lets a request without real attributes match a detail that has no lot info.
        NewLotInfo info = compDetail.getNewLotInfo();
        if (compDetail.getNewLotInfo() != null
            && (info.getPropC1() == null || info.getPropC1().equals(""))
            && (info.getPropC2() == null || info.getPropC2().equals(""))
            && (info.getPropC3() == null || info.getPropC3().equals(""))
            && (info.getPropC4() == null || info.getPropC4().equals(""))
            && (info.getPropC5() == null || info.getPropC5().equals(""))
            && (info.getPropC6() == null || info.getPropC6().equals(""))
            && (info.getPropC7() == null || info.getPropC7().equals(""))
            && (info.getPropC8() == null || info.getPropC8().equals(""))
            && (info.getPropC9() == null || info.getPropC9().equals(""))
            && (info.getPropN1() == null || info.getPropN1().equals(""))
            && (info.getPropN2() == null || info.getPropN2().equals(""))
            && (info.getPropN3() == null || info.getPropN3().equals(""))
            && (info.getPropD1() == null || info.getPropD1().equals(""))
            && (info.getPropD2() == null || info.getPropD2().equals(""))
            && (info.getPropD3() == null || info.getPropD3().equals(""))
            && (info.getPropL1() == null || info.getPropL1().equals(""))
            && (info.getPropL2() == null || info.getPropL2().equals(""))
            && (info.getPropL3() == null || info.getPropL3().equals(""))) {
            info = null;
        }
        if (pickTicketDetails != null) {
            for (PickTicketDetail detail : pickTicketDetails) {
                // A detail matches on the same item id and the same package unit id, plus either
                // both lot infos absent or both present with equal hashCode. The second test uses
                // compDetail's own lot info rather than info, so an all-empty lot info can still
                // match by hash. The first match in set iteration order is returned, and null
                // means no such line exists.
                if (detail.getItem().getId()
                    .equals(compDetail.getItem().getId())
                    && detail.getPackageUnit().getId()
                        .equals(compDetail.getPackageUnit().getId())
                    && ((detail.getNewLotInfo() == null && info == null) || (detail
                        .getNewLotInfo() != null
                        && compDetail.getNewLotInfo() != null && detail
                        .getNewLotInfo().hashCode() == compDetail
                        .getNewLotInfo().hashCode()))) {
                    return detail;
                }
            }
        }
        return null;
    }

    public void addPickTicketDetail(PickTicketDetail pickTicketDetail) {
        // Sets the back-reference before adding, so the detail already points at this ticket when
        // the set computes its hash.
        pickTicketDetail.setPickTicket(this);
        this.pickTicketDetails.add(pickTicketDetail);
        // Totals are added whether or not the set already held an equal detail, because the result
        // of add is not checked.
        this.orderQuantity += pickTicketDetail.getOrderQtyOfMasterUnit();
        this.totalVolume+=pickTicketDetail.getVolume();
        this.totalweight+=pickTicketDetail.getWeight();
        this.invQty+=pickTicketDetail.getInvQty();
    }

    public void addOrderQuantity(PickTicketDetail pickTicketDetail,
        double orderQuantity, PackageUnit unit) {
        // Converts to the master unit for the header. For example, 3 of a unit with convertFigure
        // 12 adds 36 here, while the detail receives 3 together with the unit itself.
        this.orderQuantity += orderQuantity * unit.getConvertFigure();
        pickTicketDetail.addOrderQuantity(orderQuantity, unit);
    }

    // 删除明细行
    public void removeDetails(List<Long> pickTicketDetailIds) {
        // Lines can be removed only while the ticket is OPEN. In any other status, or with a null
        // set, the call does nothing and raises no error.
        if (pickTicketDetails == null || !"OPEN".equals(status)) {
            return;
        }
        // Matches are collected first and removed afterwards, so the set is not changed while it
        // is being iterated. Ids that match no line are ignored.
        Set<PickTicketDetail> toBeRemoved = new HashSet<PickTicketDetail>();
        for (PickTicketDetail detail : pickTicketDetails) {
            if (pickTicketDetailIds.contains(detail.getId())) {
                toBeRemoved.add(detail);
            }
        }
        // Each removed line's contribution is subtracted from the header totals that
        // addPickTicketDetail built up.
        for (PickTicketDetail detail : toBeRemoved) {
            this.orderQuantity -= detail.getOrderQtyOfMasterUnit();
            this.totalVolume -= detail.getVolume();
            this.totalweight -= detail.getWeight();
            this.invQty -= detail.getInvQty();
        }
        getPickTicketDetails().removeAll(toBeRemoved);
    }

    /**
     * 出货确认时、判断单据是否可以操做并更新其状态和已出货数量
     * 
     * @param quantity
     *            出货数量
     */
    public void ship(double quantity) {
        // Shipping is accepted only from PICKUP, PICK_ALL or SHIP_PART. In other statuses the call
        // is ignored without an exception and without user tracking.
        if ("PICKUP".equals(status) || "PICK_ALL".equals(status)
            || "SHIP_PART".equals(status)) {
            // A zero or negative quantity changes no totals but still re-evaluates the status
            // below.
            if(quantity>0){
            	this.shippedQuantity += quantity;
            	// Shipped quantity is taken out of the packed BOL and package totals, which
            	// autoPack and manualAutoPack built up.
            	this.BOLQuantity-=quantity;
            	this.packageQuantity-=quantity;
                // The ship date is set on the first positive shipment only, so later shipments
                // keep the original date.
                if(shipDate==null){
                	this.shipDate=new Date();
                }
            }
          
            // The status depends on the detail lines' own shipped quantities, not on the header
            // shippedQuantity. This method never sets SHIP_ALL: it goes straight to CLOSE.
            if (shippedAllDetails()) {
                status = "CLOSE";
            }
            else {
                status = "SHIP_PART";
            }
            setUserTracking();
        }
    }

    /**
     * 判断单据是否已经全部出货完成
     * 
     * @return 是否出货
     */
    public boolean shippedAllDetails() {
        // Compares each line's master-unit order quantity with its shipped quantity. A line that
        // has shipped more than ordered still counts as done, and an empty set returns true.
        for (PickTicketDetail pickTicketDetail : getPickTicketDetails()) {
            if (pickTicketDetail.getOrderQtyOfMasterUnit() > pickTicketDetail
                .getShippedQuantity()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 删除已经拣货的记录
     * 
     * @param removedRecords
     *            已经拣货的记录
     */
    public void removePickedRecord(Set<Task> removedRecords) {
        // Each task is matched to a line by detail id and removed from that line's task set. Tasks
        // whose detail is not on this ticket are skipped. Header quantities are left unchanged.
        for (Task record : removedRecords) {
            for (PickTicketDetail detail : pickTicketDetails) {
                if (detail.getId().equals(
                    record.getPickTicketDetail().getId())) {
                    detail.getTasks().remove(record);
                    break;
                }
            }
        }
        setUserTracking();
    }

    public boolean active() {
        // A ticket needs at least one line before it can leave OPEN. The method returns false
        // instead of throwing, so callers must check the result.
        if (getPickTicketDetails().size() > 0
            && "OPEN".equals(getStatus())) {
            setStatus("ACTIVE");
            setUserTracking();
            return true;
        }
        return false;
    }

    public boolean inactive() {
        // Only ACTIVE can return to OPEN, which makes lines removable again through removeDetails.
        if ("ACTIVE".equals(getStatus())) {
            setStatus("OPEN");
            setUserTracking();
            return true;
        }
        return false;
    }

    public boolean cancel() {
        // Only an OPEN ticket can be cancelled. Once it is activated, it must first be set back to
        // OPEN by inactive.
        if ("OPEN".equals(getStatus())) {
            setStatus("CANCEL");
            setUserTracking();
            return true;
        }
        return false;
    }

    public boolean close() {
        // A ticket with shipments can always be closed. An ACTIVE ticket can be closed only when
        // nothing is allocated. Any other status returns false.
        if ("SHIP_PART".equals(getStatus())
            || "SHIP_ALL".equals(getStatus())) {
            setStatus("CLOSE");
            setUserTracking();
            return true;
        }
        else if ("ACTIVE".equals(getStatus()) && getAllocatedQuantity() <= 0) {
            setStatus("CLOSE");
            setUserTracking();
            return true;
        }
        return false;
    }

    @Override
    public List<AbstractMoveDocDetail> getAbstractMoveDocDetails() {
        // Builds a new list on each call, in HashSet iteration order. Adding to or removing from
        // the list does not change the ticket's detail set.
        List<AbstractMoveDocDetail> details = new ArrayList<AbstractMoveDocDetail>();
        for (PickTicketDetail pickTicketDetail : pickTicketDetails) {
            details.add(pickTicketDetail);
        }
        return details;
    }

    public String getWaveCode() {
        return waveCode;
    }

    public void setWaveCode(String waveCode) {
        this.waveCode = waveCode;
    }

    public void pickBack(double pickedQty) {
        // Returning picked goods lowers both allocated and picked totals. With allocated 10 and
        // picked 4, pickBack(4) gives 6 and 0, so the status becomes ALLOCATE. With picked 6,
        // pickBack(2) leaves 4, so the status becomes PICKUP. There is no status check.
        this.allocatedQuantity -= pickedQty;
        this.pickedQuantity -= pickedQty;
        if (this.pickedQuantity <= 0) {
            if (this.allocatedQuantity > 0) {
                setStatus("ALLOCATE");
            }
            else {
                setStatus("ACTIVE");
            }
        }
        else {
            setStatus("PICKUP");
        }
        setUserTracking();
    }
    /** 预分配 */
    public void preAllocate(Double quantity) {
        // Only ACTIVE or SHIP_PART move to PREALLOCATE, but the quantity is added in every status.
        // A null argument fails when it is unboxed.
        if("ACTIVE".equals(status)||"SHIP_PART".equals(status)){
        	setStatus("PREALLOCATE");
        }
        this.preAllocatedQuantity+=quantity;
    }
    
    /** 取消预分配 */
    public void unPreAllocate(Double quantity) {
        this.preAllocatedQuantity-=quantity;
        // The status is reset to ACTIVE only when the total reaches exactly zero, whatever the
        // status was before. A partial release keeps the current status.
        if(this.preAllocatedQuantity==0){
        	setStatus("ACTIVE");
        }
    }
    
    public PickTicketDetail getPickTicketDetail(Long detailId) {
    	// Linear search by database id. It returns null when no line matches and, unlike the other
    	// overload, expects the set to be non-null.
    	for(PickTicketDetail detail:getPickTicketDetails()){
    		if(detail.getId().equals(detailId)){
    			return detail;
    		}
    	}
    	return null;
	}

	/**
	 * 装箱，累加BOL数量和包装数量
	 * @param taskLog
	 */
	public void autoPack(TaskLog taskLog) {
		// The moved quantity is converted to the master unit. For example, 2 moved in a unit with
		// convertFigure 6 adds 12 to both BOLQuantity and packageQuantity.
		BOLQuantity+=taskLog.getMovedQuantity()*taskLog.getPackageUnit().getConvertFigure();	
		packageQuantity+=taskLog.getMovedQuantity()*taskLog.getPackageUnit().getConvertFigure();
	}

	public void manualAutoPack(double inputQty, PackageUnit pkg) {
		// Same accumulation as autoPack for a quantity entered by hand instead of one taken from a
		// task log.
		BOLQuantity+=inputQty*pkg.getConvertFigure();	
		packageQuantity+=inputQty*pkg.getConvertFigure();
	}

	public boolean isCrossStocking() {
		return crossStocking;
	}

	public void setCrossStocking(boolean crossStocking) {
		this.crossStocking = crossStocking;
	}

	public void allocateCross(double quantity) {
		// For cross stocking, the same amount counts as both pre-allocated and allocated in one
		// step. The status moves to ALLOCATE only from ACTIVE, PICKUP or SHIP_PART.
		this.preAllocatedQuantity+=quantity;
		this.allocatedQuantity+=quantity;
		if("ACTIVE".equals(status)||"PICKUP".equals(status)||"SHIP_PART".equals(status)){
        	setStatus("ALLOCATE");
        }
	}
	//总体积
	public double getTotalVolumn(){
		// Recomputed from the lines on each call, using each line's order quantity times its
		// package unit volume. It is independent of the stored totalVolume field.
		double volumn=0;
		for(PickTicketDetail detail:getPickTicketDetails()){
			volumn+=detail.getOrderQuantity()*detail.getPackageUnit().getVolume();
		}
		return volumn;
	}
	//总重量
	public double getTotalWeight(){
		// Recomputed from the lines on each call, using each line's order quantity times its
		// package unit weight, independent of the stored totalweight field.
		double weight=0;
		for(PickTicketDetail detail:getPickTicketDetails()){
			weight+=detail.getOrderQuantity()*detail.getPackageUnit().getWeight();
		}
		return weight;
	}
	//待下架体积
	public double getPickVolumn(){
		double volumn=0;
		for(PickTicketDetail detail:getPickTicketDetails()){
			// Uses the quantity allocated but not yet picked, measured in the item's minimum
			// package unit. For example, allocated 8, picked 3 and unit volume 0.5 give 2.5.
			volumn+=(detail.getAllocatedQuantity()-detail.getPickedQuantity())*detail.getItem().getMinPackageUnit().getVolume();
		}
		return volumn;
	}
	//待下架重量
	public double getPickWeight(){
		double weight=0;
		for(PickTicketDetail detail:getPickTicketDetails()){
			// Same remaining quantity as getPickVolumn, weighted by the minimum package unit
			// weight. A line picked beyond its allocation gives a negative contribution.
			weight+=(detail.getAllocatedQuantity()-detail.getPickedQuantity())*detail.getItem().getMinPackageUnit().getWeight();
		}
		return weight;
	}
	
}
