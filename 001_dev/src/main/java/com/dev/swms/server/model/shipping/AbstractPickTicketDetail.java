/*
 * Declares what one line of a pick ticket must provide: a link back to its ticket, the item, lot
 * and package unit, and the order, pre-allocated, allocated, picked and shipped quantities as
 * doubles with setters. It adds a read-only unallocated quantity and an allocate step that takes
 * an inventory record and a quantity. Subclasses implement all of these.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.inventory.Inventory;

public abstract class AbstractPickTicketDetail extends Entity {

	public abstract AbstractPickTicket getAbstractPickTicket();

	public abstract Item getItem();

	public abstract LotInfo getLotInfo();

	public abstract PackageUnit getPackageUnit();

	public abstract double getOrderQuantity();

	public abstract void setOrderQuantity(double orderQuantity);

	public abstract double getAllocatedQuantity();

	public abstract void setAllocatedQuantity(double allocatedQuantity);

	public abstract double getPreAllocatedQuantity();

	public abstract void setPreAllocatedQuantity(double preAllocatedQuantity);

	public abstract double getPickedQuantity();

	public abstract void setPickedQuantity(double pickedQuantity);

	public abstract double getShippedQuantity();

	public abstract void setShippedQuantity(double shippedQuantity);

	public abstract double getUnallocateQuantity();

	public abstract void allocate(Inventory inventory, double qty);

	public abstract BillType getBillType();
}
