/*
 * Declares, with no state or logic of its own, what one line of a move document must expose: its
 * pre-allocated, allocated, ordered, picked and shipped quantities, and a back reference to its
 * AbstractMoveDoc header. It also exposes the item, lot info, new lot info, package unit,
 * unallocated quantity, allocation destination, tasks, storage date and the apply-document
 * setters. Its allocate takes only an inventory record and a quantity, while the header's allocate
 * also receives the line. Quantities are doubles, so fractional amounts are allowed.
 */
package com.dev.swms.server.model.abstractEntity;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.Task;

import java.util.Date;
import java.util.Set;

public abstract class AbstractMoveDocDetail extends Entity {

	public AbstractMoveDocDetail() {
		super();
	}

	abstract public double getPreAllocatedQuantity();
	abstract public void setPreAllocatedQuantity(double preAllocatedQuantity);
	
	abstract public double getAllocatedQuantity();
	abstract public void setAllocatedQuantity(double allocatedQuantity);
	
	abstract public double getOrderQuantity();
	abstract public void  setOrderQuantity(double orderQuantity);
	
	abstract public double getPickedQuantity();
	abstract public void setPickedQuantity(double pickedQuantity);
	
	abstract public double getShippedQuantity();
	abstract public void setShippedQuantity(double shippedQuantity);
	
	abstract public AbstractMoveDoc getAbstractMoveDoc();
	abstract public Item getItem();
	abstract public LotInfo getLotInfo();
	abstract public NewLotInfo getNewLotInfo();
	abstract public PackageUnit getPackageUnit();
	abstract public double getUnallocateQuantity();
	
	abstract public void allocate(Inventory inventory, double qtyOfuom);
	
	abstract public Location getAllocateDstLoc();
	
	abstract public Set<Task> getTasks();
	
	abstract public void setApplyDoc(String applyDoc);
	
	abstract public void setApplyDocDetailId(Long applyDocDetailId);
	
	abstract public Date getStorageDate();
	
	abstract public String getSOI();
}
