/*
 * Keeps an order that lists items and tracks the bill-of-material components they consume, with
 * running quantity totals and a string status. Adding a detail raises the total quantity and, for
 * each BOM component, adds component quantity times detail quantity to that component item's
 * single BOM line. Changes and removals push the difference through the same arithmetic and drop
 * lines that reach zero. The generic move-document code allocates against the BOM lines, not the
 * details. Allocate, pick and process calls move status among ACTIVE, ALLOCATED, PICKING, PICKED
 * and PROCESS, and most mutators stamp the current user and time.
 */
package com.dev.swms.server.model.inventory;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDoc;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.BOMComponent;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Identity is warehouse plus code. Quantities, status and the detail sets are left out of equals
 * and hashCode.
 */
public class ProcessDoc extends AbstractMoveDoc {

    private static final long serialVersionUID = 4673430471235765259L;

    public static final String PROCESS_DOC = "PROCESS_DOC";

    private Warehouse warehouse;
    private Structure company;
    private String code;
    private Date createDate;
    private String status;
    /**
     * Sum of detail quantities. getOrderQuantity and setOrderQuantity read and write this same
     * field.
     */
    private double quantity;
    private double allocatedQuantity;
    private double pickedQuantity;
    private double processQuantity;
    private String description;
    private Long userID;
	String userName;
    private Date updateTime;
    private BillType billType;
    private double processFee;
    private Location processLoc;

    /**
     * Not initialised here. details must be assigned before addProcessDocDetail or
     * editQuantityForEditDetail, and bomDetails before any BOM update; otherwise those calls throw
     * NullPointerException.
     */
    private Set<ProcessDocDetail> details;

    private Set<ProcessDocBOMDetail> bomDetails;

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(warehouse).append(code)
                .toHashCode();
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof ProcessDoc)) {
            return false;
        }
        ProcessDoc castOther = (ProcessDoc) other;
        return new EqualsBuilder()
                .append(warehouse, castOther.warehouse)
                .append(code, castOther.code).isEquals();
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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<ProcessDocDetail> getDetails() {
        return details;
    }

    public void setDetails(Set<ProcessDocDetail> details) {
        this.details = details;
    }

    public double getProcessQuantity() {
		return processQuantity;
	}

	public void setProcessQuantity(double processQuantity) {
		this.processQuantity = processQuantity;
	}

	public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @Override
    public double getAllocatedQuantity() {
        return allocatedQuantity;
    }

    @Override
    public double getPickedQuantity() {
        return pickedQuantity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
	public Warehouse getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
    }

    /**
     * Reads the current user from UserHolder, so a user must be bound to the calling context. It
     * records that user's id and name, with the current time as the update time.
     */
    public void setUserTracking() {
        setUserID(UserHolder.getUser().getId());
		setUserName(UserHolder.getUser().getName());
        setUpdateTime(new Date());
    }

    /**
     * The detail is first put into the set. For a detail that is not new, the total loses the
     * quantity of each set member whose getId() is == to the detail's, then gains the detail's
     * quantity; for a new detail it only gains. BOM lines are not touched here.
     */
    public void editQuantityForEditDetail(ProcessDocDetail detail) {
        details.add(detail);

        if (!detail.isNew()) {
            for (ProcessDocDetail dl : getDetails()) {
                if (dl.getId() == detail.getId()) {
                    // 编辑时先减去原来的数量，再加上现在的数量
                    setQuantity(getQuantity() - dl.getQuantity());
                }
            }
        }

        setQuantity(getQuantity() + detail.getQuantity());
        detail.setProcessDoc(this);

        setUserTracking();
    }

    /**
     * Example: a detail of 10 for an item whose BOM has component X at 2 per unit raises quantity
     * by 10 and adds 20 to X's BOM line, creating that line if it is absent.
     */
    public void addProcessDocDetail(ProcessDocDetail detail) {
        detail.setProcessDoc(this);
        details.add(detail);
        this.quantity += detail.getQuantity();
        addBOMDetailByProcessDocDetail(detail);
        setUserTracking();
    }

    /**
     * A new line gets the component item's minimum package unit and an empty NewLotInfo. An
     * existing line only grows its order quantity, so all details using a component share one line
     * for it.
     */
    private void addBOMDetailByProcessDocDetail(ProcessDocDetail processDocDetail) {
        for (BOMComponent component : processDocDetail.getItem()
                .getComponents()) {
            Item item = component.getComponent();
            ProcessDocBOMDetail bomDetail = getProcessDocBOMDetailByItem(item);
            if (bomDetail == null) {
                bomDetail = new ProcessDocBOMDetail();
                bomDetail.setItem(item);
                bomDetail.setOrderQuantity(component.getQuantity()
                        * processDocDetail.getQuantity());
                bomDetail.setPackageUnit(item.getMinPackageUnit());
                NewLotInfo lotInfo = new NewLotInfo();
                bomDetail.setNewLotInfo(lotInfo);
                bomDetail.setProcessDoc(this);
                this.bomDetails.add(bomDetail);
            } else {
                bomDetail.setOrderQuantity(bomDetail.getOrderQuantity()
                        + component.getQuantity()
                        * processDocDetail.getQuantity());
            }
        }
    }
    
	/**
	 * Adds component quantity times delta to existing lines and skips components that have no
	 * line, so it never creates one. A line whose order quantity becomes exactly 0 is removed.
	 * Example: a line at 20 with a component quantity of 2 and a delta of -10 reaches 0 and is
	 * removed.
	 */
	private void modifyBOMDetailByProcessDocDetail(
			ProcessDocDetail processDocDetail, double deltaQuantity) {
		for (BOMComponent component : processDocDetail.getItem()
				.getComponents()) {
			Item item = component.getComponent();
			ProcessDocBOMDetail bomDetail = getProcessDocBOMDetailByItem(item);
			if (bomDetail == null) {
				continue;
			}
			bomDetail.setOrderQuantity(bomDetail.getOrderQuantity()
					+ component.getQuantity() * deltaQuantity);
			if (bomDetail.getOrderQuantity() == 0) {
				this.bomDetails.remove(bomDetail);
			}
		}
	}
    
	/**
	 * Linear scan by item id that returns the first match or null. bomDetails must be non-null.
	 */
	public ProcessDocBOMDetail getProcessDocBOMDetailByItem(Item item) {
		for (ProcessDocBOMDetail detail : this.getBomDetails()) {
			if (detail.getItem().getId().equals(item.getId())) {
				return detail;
			}
		}
		return null;
	}

    public void editQuantityForDelDetail(List<ProcessDocDetail> details) {

    }

    /**
     * The item is matched by id, while lot info and package unit are matched by equals. Returns
     * null when details is unset or nothing matches; item, lotInfo and unit must be non-null.
     */
    public ProcessDocDetail getProcessDocDetailByCondition(Item item,
            LotInfo lotInfo, PackageUnit unit) {
        if (details != null) {
            for (ProcessDocDetail detail : getDetails()) {
                if (item.getId().equals(detail.getItem().getId())
                        && lotInfo.equals(detail.getLotInfo())
                        && unit.equals(detail.getPackageUnit())) {
                    return detail;
                }
            }
        }
        return null;
    }

    /**
     * Adds the quantity to the total (a negative value reduces it) and shifts the BOM lines of the
     * detail's item by component quantity times the same amount. The detail's own quantity is left
     * to the caller.
     */
    public void addQuantity(ProcessDocDetail detail, double quantity) {
        this.quantity += quantity;
		modifyBOMDetailByProcessDocDetail(detail, quantity);
        setUserTracking();
    }

    /**
     * Acts only while details is set and status is INPUT; otherwise nothing changes, including the
     * user stamp. Matches are collected first and removed in a second loop, because removing from
     * details while iterating it would throw ConcurrentModificationException. Each removed detail
     * takes its quantity off the total and its BOM contribution off the lines.
     */
    public void removeDetails(List<Long> detailIds) {
        if (details != null && "INPUT".equals(this.status)) {
        	Set<ProcessDocDetail> toBeRemoved=new HashSet<ProcessDocDetail>();
            for (ProcessDocDetail detail : details) {
                if (detailIds.contains(detail.getId())) {
                    toBeRemoved.add(detail);
                }
            }
            for (ProcessDocDetail detail : toBeRemoved) {
                this.details.remove(detail);
                this.quantity -= detail.getQuantity();
                modifyBOMDetailByProcessDocDetail(detail, -detail.getQuantity());
            }
            setUserTracking();
        }
    }

    /**
     * Moves ACTIVE to ALLOCATED and leaves other statuses alone. The quantity is added to the
     * allocated total whatever the status, and a null Double throws when unboxed.
     */
    public void preAllocate(Double quantity) {
        if ("ACTIVE".equals(status)) {
            setStatus("ALLOCATED");
        }
        this.allocatedQuantity += quantity;
    }

    /**
     * Clears the allocated total and forces ACTIVE, without touching the per-detail allocated
     * quantities that unallocate resets.
     */
    public void unPreAllocate() {
        this.allocatedQuantity = 0.0;
        setStatus("ACTIVE");
    }

    /**
     * Replaces an earlier picked amount. Example: picked 8, oldQty 3 and quantity 5 give 10.
     * Status becomes PICKED when picked is at least allocated, PICKING otherwise, and no user
     * stamp is made.
     */
    public void pick(double oldQty, double quantity) {
        this.pickedQuantity -= oldQty;
        this.pickedQuantity += quantity;
        if (pickedQuantity >= allocatedQuantity) {
            status = "PICKED";
        } else {
            status = "PICKING";
        }
    }

    /**
     * Same replace-old-with-new step for the processed quantity. Status becomes PROCESS whatever
     * it was before.
     */
    public void process(double oldQty, double quantity) {
        this.processQuantity -= oldQty;
        this.processQuantity += quantity;
        status = "PROCESS";
    }

    @Override
    public void setAllocatedQuantity(double allocatedQuantity) {
        this.allocatedQuantity = allocatedQuantity;
    }

    @Override
    public double getOrderQuantity() {
        return quantity;
    }

    @Override
    public void setOrderQuantity(double orderQuantity) {
        quantity = orderQuantity;
    }

    @Override
    public void setPickedQuantity(double pickedQuantity) {
        this.pickedQuantity = pickedQuantity;
    }

    @Override
    public double getShippedQuantity() {
        return 0;
    }

    @Override
    public void setShippedQuantity(double shippedQuantity) {

    }

    /**
     * Returns the BOM lines as the move details, so generic allocation works on component items
     * rather than on the process details. A new list is built on each call.
     */
    @Override
    public List<AbstractMoveDocDetail> getAbstractMoveDocDetails() {
        List<AbstractMoveDocDetail> moveDocDetails = new ArrayList<AbstractMoveDocDetail>();
        for (ProcessDocBOMDetail docBOMDetail : getBomDetails()) {
            moveDocDetails.add(docBOMDetail);
        }
        return moveDocDetails;
    }

    /**
     * Only ACTIVE or ALLOCATED documents accept allocation. The work goes to the move detail's own
     * allocate, so this document's allocated total and status are not changed here.
     */
    @Override
    public void allocate(AbstractMoveDocDetail moveDocDetail,
            Inventory inventory, double quantity) {
        // 加工单的状态必须为新建或者部分分配，否则抛出异常
        if (!"ACTIVE".equals(status) && !"ALLOCATED".equals(status)) {
            throw new BusinessException("processDoc.status.error");
        }
        moveDocDetail.allocate(inventory, quantity);
    }

    /**
     * Adds to both the detail's and the document's allocated totals and sets ALLOCATED
     * unconditionally, with no status check.
     */
    public void allocate(ProcessDocDetail processDocDetail, double quantity) {
        processDocDetail.setAllocatedQuantity(processDocDetail
                .getAllocatedQuantity() + quantity);
        setAllocatedQuantity(getAllocatedQuantity() + quantity);
        status = "ALLOCATED";
        setUserTracking();
    }

    /**
     * Requires ALLOCATED. It subtracts each detail's allocated quantity and zeroes it. Status
     * returns to ACTIVE only if the total lands on exactly 0, so amounts added through preAllocate
     * and not recorded on details keep it ALLOCATED.
     */
    public void unallocate() {
        if (!"ALLOCATED".equals(status)) {
            throw new BusinessException("processDoc.status.error");
        }
        for (ProcessDocDetail detail : getDetails()) {
            this.allocatedQuantity -= detail.getAllocatedQuantity();
            detail.setAllocatedQuantity(0d);
        }
        if (allocatedQuantity == 0) {
            status = "ACTIVE";
        }
        setUserTracking();
    }

    /**
     * Adds to both the detail's and the document's picked totals. Example: with 10 allocated,
     * picking 6 and then 4 gives PICKING and then PICKED.
     */
    public void pick(ProcessDocDetail processDocDetail, double quantity) {
        processDocDetail.setPickedQuantity(processDocDetail.getPickedQuantity()
                + quantity);
        setPickedQuantity(getPickedQuantity() + quantity);

        if (pickedQuantity >= allocatedQuantity) {
            status = "PICKED";
        } else {
            status = "PICKING";
        }
        setUserTracking();
    }

    @Override
    public BillType getBillType() {
        return billType;
    }

    public void setBillType(BillType billType) {
        this.billType = billType;
    }

    public Set<ProcessDocBOMDetail> getBomDetails() {
        return bomDetails;
    }

    public void setBomDetails(Set<ProcessDocBOMDetail> bomDetails) {
        this.bomDetails = bomDetails;
    }

    public Location getProcessLoc() {
		return processLoc;
	}

	public void setProcessLoc(Location processLoc) {
		this.processLoc = processLoc;
	}

	public double getProcessFee() {
		return processFee;
	}

	public void setProcessFee(double processFee) {
		this.processFee = processFee;
	}
	
	/**
	 * Accumulates onto processFee, while setProcessFee replaces it.
	 */
	public void addProcessFee(double price){
		this.processFee += price;
	}
	
	@Override
	public void setApplyDoc(String applyDoc) {
	}
}
