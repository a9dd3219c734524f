/*
 * Declares, with no state or logic of its own, what a move-document header must expose: its code;
 * its order, allocated, picked and shipped quantity totals; its list of AbstractMoveDocDetail
 * lines; its warehouse, bill type and company; a setter for the apply document; and an allocate
 * step that takes one line, an inventory record and a quantity. Subclasses supply the fields and
 * the behaviour, and shared code uses only these methods.
 */
package com.dev.swms.server.model.abstractEntity;

import com.dev.energy.server.model.VersionalEntity;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.Inventory;

import java.util.List;

public abstract class AbstractMoveDoc extends VersionalEntity {

	public AbstractMoveDoc() {
		super();
	}
	
	abstract public double getAllocatedQuantity();
	abstract public void setAllocatedQuantity(double allocatedQuantity);
	
	abstract public String getCode();
	abstract public void setCode(String code);
	
	abstract public double getOrderQuantity();
	abstract public void  setOrderQuantity(double orderQuantity);
	
	abstract public double getPickedQuantity();
	abstract public void setPickedQuantity(double pickedQuantity);
	
	abstract public double getShippedQuantity();
	abstract public void setShippedQuantity(double shippedQuantity);
	
	abstract public List<AbstractMoveDocDetail> getAbstractMoveDocDetails();
	
	abstract public void allocate(AbstractMoveDocDetail abstractMoveDocDetail, Inventory inventory, double qtyOfuom);
	
	abstract public Warehouse getWarehouse();

	abstract public BillType getBillType();

	abstract public Structure getCompany();

	abstract public void setApplyDoc(String applyDoc);
}
