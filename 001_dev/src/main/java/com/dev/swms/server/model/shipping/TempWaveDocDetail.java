/*
 * Accumulates a running quantity for one Item and NewLotInfo pair, starting from 0 and growing
 * through addQuantity.
 */
package com.dev.swms.server.model.shipping;

import com.dev.energy.server.model.DomainModel;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.NewLotInfo;

public class TempWaveDocDetail extends DomainModel
{
    
    private static final long serialVersionUID = -5871782216903932516L;
    private Item item;
    private NewLotInfo newLotInfo;
    private Double quantity = 0d;
    
    /**
     * The only constructor requires item and lot, so no no-argument instance can be created;
     * quantity keeps its initial 0.
     */
    public TempWaveDocDetail(Item item,NewLotInfo newLotInfo){
        this.item = item;
        this.newLotInfo = newLotInfo;
    }
    
    public Item getItem()
    {
        return item;
    }
    public void setItem(Item item)
    {
        this.item = item;
    }
    public NewLotInfo getNewLotInfo()
    {
        return newLotInfo;
    }
    public void setNewLotInfo(NewLotInfo newLotInfo)
    {
        this.newLotInfo = newLotInfo;
    }
    public Double getQuantity()
    {
        return quantity;
    }
    public void setQuantity(Double quantity)
    {
        this.quantity = quantity;
    }
    
    /**
     * Adds to the current total, so starting from 0, adding 3 and then 2.5 gives 5.5; after
     * setQuantity(null), the unboxing here throws NullPointerException.
     */
    public void addQuantity(double qty){
        this.quantity = this.quantity + qty;
    }
    
}
