/*
 * A move document that holds header data (warehouse, company, code, bill type, status) and a set
 * of MoveDocDetail lines, and keeps running totals of planned, allocated and moved quantity. The
 * status is a plain string: allocation moves OPEN or ACTIVE to ALLOCATE, unallocation returns
 * ALLOCATE to OPEN at zero, moving sets MOVE or CLOSE, and cancel works only from OPEN. The
 * AbstractMoveDoc overrides map order, allocated and picked quantity onto planQuantity,
 * allocateQuantity and moveQuantity. Equality and hashing use only warehouse, company, code and
 * billType.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.web.security.UserHolder;
import com.dev.stms.server.model.order.Department;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDoc;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * move doc class
 * 
 * 
 */
public class MoveDoc extends AbstractMoveDoc {

	private static final long serialVersionUID = -4584322735023407478L;
	public static final String MV_ASN = "MV_ASN";
	public static final String MV_MOVE = "MV_MOVE";
	public static final String MV_PROCESS = "MV_PROCESS";
	public static final String MV_SUPPLY = "MV_SUPPLY";

	private Warehouse warehouse;
	private Structure company;
	private String code;
	private BillType billType;
	private BillType asnType;
	private Date createDate;
	private String status;
	private String relateBillCode;
	/**
	 * Total planned quantity: add() raises it, removeDetail() lowers it, and moveTo() compares
	 * moveQuantity against it to decide CLOSE.
	 */
	private double planQuantity;
	private double allocateQuantity;
	private double moveQuantity;
	private Long userID;
	private String userName;
	private Date updateTime;
	/**
	 * Starts as an empty HashSet; removeDetail() finds entries through MoveDocDetail's equals and
	 * hashCode.
	 */
	private Set<MoveDocDetail> details = new HashSet<MoveDocDetail>();

	private int printCount = 0;

	private Department department;

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public int getPrintCount() {
		return printCount;
	}

	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}

	public Structure getCompany() {
		return company;
	}

	public void setCompany(Structure company) {
		this.company = company;
	}

	public double getAllocateQuantity() {
		return allocateQuantity;
	}

	public void setAllocateQuantity(double allocateQuantity) {
		this.allocateQuantity = allocateQuantity;
	}

	public BillType getBillType() {
		return billType;
	}

	public void setBillType(BillType billType) {
		this.billType = billType;
	}

	public BillType getAsnType() {
		return asnType;
	}

	public void setAsnType(BillType asnType) {
		this.asnType = asnType;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Set<MoveDocDetail> getDetails() {
		return details;
	}

	public void setDetails(Set<MoveDocDetail> details) {
		this.details = details;
	}

	public double getMoveQuantity() {
		return moveQuantity;
	}

	public void setMoveQuantity(double moveQuantity) {
		this.moveQuantity = moveQuantity;
	}

	public double getPlanQuantity() {
		return planQuantity;
	}

	public void setPlanQuantity(double planQuantity) {
		this.planQuantity = planQuantity;
	}

	public String getRelateBillCode() {
		return relateBillCode;
	}

	public void setRelateBillCode(String relateBillCode) {
		this.relateBillCode = relateBillCode;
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

	public Warehouse getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(Warehouse warehouse) {
		this.warehouse = warehouse;
	}

	/**
	 * 设置操作人ID.操作人Name和操作时间
	 */
	public void setUserTracking() {
		// Takes the ID and name from the current user in UserHolder and stamps updateTime with the
		// current clock time.
		this.setUserID(UserHolder.getUser().getId());
		this.setUserName(UserHolder.getUser().getName());
		this.setUpdateTime(new Date());
	}

	/**
	 * cancel
	 */
	public boolean cancel() {
		// Any status other than OPEN, including null, returns false and leaves the status
		// unchanged.
		if ("OPEN".equals(status)) {
			this.setStatus("CANCEL");
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 根据检索条件获取detail
	 * 
	 * @param itemKey
	 * @param srcLP
	 * @param soi
	 * @return
	 */
	public MoveDocDetail getDetailByConditionForProcess(ItemKey itemKey,
			String srcLP, String soi, Date storageDate, PackageUnit packageUnit) {
		// Returns null when details is null or empty, or when no line matches.
		if (this.getDetails() == null || this.getDetails().size() == 0) {
			return null;
		} else {
			for (Iterator iter = this.getDetails().iterator(); iter.hasNext();) {
				MoveDocDetail detail = (MoveDocDetail) iter.next();
				// A line matches on item key ID, on source LP (both null or equal), and on package
				// unit ID; soi and storageDate are not compared. The first match in HashSet
				// iteration order is returned, so if several lines match, which one comes back is
				// not fixed.
				if (detail.getItemKey().getId().equals(itemKey.getId())
						&& (detail.getSrcLP() == null && srcLP == null || (detail
								.getSrcLP() != null && detail.getSrcLP().equals(
								srcLP)))
						&& detail.getPackageUnit().getId().equals(
								packageUnit.getId())) {
					return detail;
				}
			}
		}
		return null;
	}

	/**
	 * 已分配
	 * 
	 * @param quantity
	 */
	public void allocate(Double quantity) {
		// The Double is unboxed, so null throws NullPointerException. With status ACTIVE,
		// allocating 0 keeps ACTIVE, while allocating 5 moves to ALLOCATE; statuses such as MOVE
		// are left as they are.
		this.allocateQuantity += quantity;
		if (("OPEN".equals(this.getStatus()) || "ACTIVE"
				.equals(this.getStatus()))
				&& this.allocateQuantity > 0) {
			this.setStatus("ALLOCATE");
		}
	}

	/**
	 * 未分配
	 * 
	 * @param quantity
	 */
	public void unallocate(Double quantity, int precision) {
		this.allocateQuantity -= quantity;
		// Only ALLOCATE falls back to OPEN, and only once the allocated total equals zero under
		// DoubleUtils.compareByPrecision. A partial unallocation keeps ALLOCATE.
		if (DoubleUtils.compareByPrecision(this.allocateQuantity, 0, precision) == 0 && "ALLOCATE".equals(this.getStatus())) {
			this.setStatus("OPEN");
		}
	}

	/**
	 * pick
	 * 
	 * @param moveQuantity
	 */
	public void moveTo(Double moveQuantity, int precision) {
		// The quantity is added in every status, but the status changes only from ACTIVE, ALLOCATE
		// or MOVE. For example, with plan 10, moving 4 gives MOVE and a further 6 reaches 10 and
		// gives CLOSE. Overshooting to 12 compares unequal, so the status stays MOVE.
		this.moveQuantity += moveQuantity;
		if ("ACTIVE".equals(this.getStatus())
				|| "ALLOCATE".equals(this.getStatus())
				|| "MOVE".equals(this.getStatus())) {
			if (DoubleUtils.compareByPrecision(this.moveQuantity, planQuantity, precision) == 0) {
				this.setStatus("CLOSE");
			} else {
				this.setStatus("MOVE");
			}
		}
	}

    /**
     * Abstract allocated quantity is the same field as allocateQuantity, so both accessor pairs
     * read and write one value.
     */
    @Override
    public double getAllocatedQuantity() {
        return this.allocateQuantity;
    }

    @Override
    public void setAllocatedQuantity(double allocatedQuantity) {
        this.allocateQuantity = allocatedQuantity;
    }

    /**
     * Abstract order quantity is backed by planQuantity.
     */
    @Override
    public double getOrderQuantity() {
        return this.planQuantity;
    }

    @Override
    public void setOrderQuantity(double orderQuantity) {
        this.planQuantity = orderQuantity;
    }

    /**
     * Abstract picked quantity is backed by moveQuantity.
     */
    @Override
    public double getPickedQuantity() {
        return this.moveQuantity;
    }

    @Override
    public void setPickedQuantity(double pickedQuantity) {
        this.moveQuantity = pickedQuantity;
    }

    /**
     * The shipped quantity is always 0 here, and its setter discards the value.
     */
    @Override
    public double getShippedQuantity() {
        return 0;
    }

    @Override
    public void setShippedQuantity(double shippedQuantity) {
        // do nothing
    }

    @Override
    public List<AbstractMoveDocDetail> getAbstractMoveDocDetails() {
        // Builds a new list of the same detail objects; adding to or removing from the list leaves
        // the set untouched.
        List<AbstractMoveDocDetail> details = new ArrayList<AbstractMoveDocDetail>();
        for (MoveDocDetail detail : this.details) {
            details.add(detail);
        }
        return details;
    }

    @Override
    public void allocate(AbstractMoveDocDetail moveDocDetail, Inventory inventory, double quantity) {
        // The detail records its own allocation first, then the header total grows. The status
        // becomes ALLOCATE whatever it was, unlike allocate(Double), which checks the status. The
        // user stamp needs a current user in UserHolder.
        moveDocDetail.allocate(inventory, quantity);
        this.allocateQuantity += quantity;
        this.status = "ALLOCATE";
        this.setUserTracking();
    }

    /**
     * Empty implementation; the code argument is ignored.
     */
    @Override
    public void setApplyDoc(String code) {
        // 此处为接口类的空方法
    }

    public void removeDetail(MoveDocDetail detail) {
        // Lowers the plan total by the removed detail's plan quantity in MU, the counterpart of
        // add().
        this.getDetails().remove(detail);
        this.planQuantity -= detail.getPlanQuantityOfMU();
    }
    
    /**
     * Changes only the plan total; the caller adds the matching detail to the set.
     */
    public void add(double quantity) {
        this.planQuantity += quantity;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof MoveDoc)) {
            return false;
        }
        MoveDoc castOther = (MoveDoc) other;
        return new EqualsBuilder().append(warehouse, castOther.warehouse)
            .append(company, castOther.company)
            .append(code, castOther.code)
            .append(billType, castOther.billType)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal documents get equal hash
        // codes.
        return new HashCodeBuilder()
            .append(warehouse)
            .append(company)
            .append(code)
            .append(billType)
            .toHashCode();
    }
}
