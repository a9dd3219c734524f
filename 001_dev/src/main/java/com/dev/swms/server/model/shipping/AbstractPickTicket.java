/*
 * Declares what any pick ticket must provide: a code, its warehouse, ticket-level order,
 * allocated, picked and shipped totals, and its detail lines. It also requires an allocate step
 * that takes a detail, an inventory record and a quantity. Concrete subclasses hold the data and
 * decide how allocation changes the totals.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.VersionalEntity;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.Inventory;

import java.util.List;

public abstract class AbstractPickTicket extends VersionalEntity {
	public abstract String getCode();

	public abstract void setCode(String code);

	public abstract Warehouse getWarehouse();

	public abstract double getPickedQuantity();

	public abstract void setPickedQuantity(double pickedQuantity);

	public abstract double getAllocatedQuantity();

	public abstract void setAllocatedQuantity(double allocatedQuantity);

	public abstract double getShippedQuantity();

	public abstract void setShippedQuantity(double shippedQuantity);

	public abstract String getSoi();

	public abstract List<AbstractPickTicketDetail> getAbstractPickTicketDetails();

	public abstract void allocate(AbstractPickTicketDetail detail, Inventory inventory, double qty);

	public abstract double getOrderQuantity();

	public abstract void setOrderQuantity(double orderQuantity);

}
