/*
 * Models a single receiving entry: the ASN and ASN line it belongs to, the item key, the location,
 * who received it and when, and the quantity in two forms, receivedQuantity in the package unit
 * and receivedQuantityMU in the unit that receiveBack subtracts from. Most members are plain
 * accessors. The logic sits in quality, which accumulates qualityQty, and receiveBack, which
 * lowers receivedQuantityMU and derives receivedQuantity again from it. qualityQty acts as a floor
 * for receiveBack, so quality amounts must be recorded before a return is checked against them.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.utils.DoubleUtils;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ReceivedRecord extends Entity {

    private static final long serialVersionUID = 7341876321963548338L;
    private ASN asn;
    private ASNDetail asnDetail;
    private ItemKey itemKey;
    private Location location;
    /**
     * Quantity in the package unit. receiveBack recomputes it as receivedQuantityMU divided by the
     * unit's convert figure, so the two must be kept in step when they are set directly.
     */
    private double receivedQuantity;
    private double receivedQuantityMU;// mu
    private PackageUnit packageUnit;// package unit
    private Date receiveDate;
    private ReceivedDoc receivedDoc;
    private Date occurTime;
    private String operator;
    private String description;
    private String moveDocCode;
    private Worker worker;
    /**
     * Running total that quality adds to; receiveBack refuses any return that would leave
     * receivedQuantityMU below it.
     */
    private double qualityQty = 0.0D;
    private String qualityCode;
    private Stock lp;
    private boolean beMoved = false;

    private boolean bePrint = false;

    private double receivedVolume;
    private double receivedWeight;

    public double getReceivedVolume() {
        return receivedVolume;
    }

    public void setReceivedVolume(double receivedVolume) {
        this.receivedVolume = receivedVolume;
    }

    public double getReceivedWeight() {
        return receivedWeight;
    }

    public void setReceivedWeight(double receivedWeight) {
        this.receivedWeight = receivedWeight;
    }

    public Stock getLp() {
        return lp;
    }

    public void setLp(Stock lp) {
        this.lp = lp;
    }

    public boolean isBePrint() {
        return bePrint;
    }

    public void setBePrint(boolean bePrint) {
        this.bePrint = bePrint;
    }

    public double getReceivedQuantityMU() {
        return receivedQuantityMU;
    }

    public void setReceivedQuantityMU(double receivedQuantityMU) {
        this.receivedQuantityMU = receivedQuantityMU;
    }

    public boolean isBeMoved() {
        return beMoved;
    }

    /**
     * Returns the same flag as isBeMoved; both accessor spellings read beMoved.
     */
    public boolean getBeMoved() {
        return beMoved;
    }

    public void setBeMoved(boolean beMoved) {
        this.beMoved = beMoved;
    }

    public String getQualityCode() {
        return qualityCode;
    }

    public void setQualityCode(String qualityCode) {
        this.qualityCode = qualityCode;
    }

    public Worker getWorker() {
        return worker;
    }

    public void setWorker(Worker worker) {
        this.worker = worker;
    }

    /**
     * Protected no-argument constructor, so only subclasses and classes in this package can call
     * it directly.
     */
    protected ReceivedRecord() {
        super();
    }

    public String getMoveDocCode() {
        return moveDocCode;
    }

    public void setMoveDocCode(String moveDocCode) {
        this.moveDocCode = moveDocCode;
    }

    public Date getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(Date receiveDate) {
        this.receiveDate = receiveDate;
    }

    public ItemKey getItemKey() {
        return itemKey;
    }

    public void setItemKey(ItemKey itemKey) {
        this.itemKey = itemKey;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public ReceivedDoc getReceivedDoc() {
        return receivedDoc;
    }

    public void setReceivedDoc(ReceivedDoc receivedDoc) {
        this.receivedDoc = receivedDoc;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public PackageUnit getPackageUnit() {
        return packageUnit;
    }

    public void setPackageUnit(PackageUnit packageUnit) {
        this.packageUnit = packageUnit;
    }

    public double getReceivedQuantity() {
        return receivedQuantity;
    }

    public void setReceivedQuantity(double receivedQuantity) {
        this.receivedQuantity = receivedQuantity;
    }

    public Date getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(Date occurTime) {
        this.occurTime = occurTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Compares asn, asnDetail, itemKey, location, receivedQuantity, packageUnit, occurTime and
     * operator through the other record's getters; the MU quantity, quality fields, flags and
     * document links do not affect equality.
     */
    public boolean equals(Object other) {
        if (!(other instanceof ReceivedRecord))
            return false;
        ReceivedRecord castOther = (ReceivedRecord) other;
        return new EqualsBuilder().append(this.asn, castOther.getAsn())
                .append(this.asnDetail, castOther.getAsnDetail())
                .append(this.itemKey, castOther.getItemKey()).append(this.location, castOther.getLocation())
                .append(this.receivedQuantity, castOther.getReceivedQuantity())
                .append(this.packageUnit, castOther.getPackageUnit())
                .append(this.occurTime, castOther.getOccurTime()).append(this.operator, castOther.getOperator())
                .isEquals();
    }

    /**
     * Hashes the same eight fields that equals compares, which keeps the two consistent; because
     * receivedQuantity is among them, a call to receiveBack changes the hash code.
     */
    public int hashCode() {
        return new HashCodeBuilder().append(this.asn).append("|").append(this.asnDetail).append("|")
                .append(this.itemKey).append("|")
                .append(this.location).append("|").append(this.receivedQuantity).append("|")
                .append(this.packageUnit).append("|")
                .append(this.occurTime).append("|").append(this.operator).append("|").toHashCode();
    }

    public ASN getAsn() {
        return asn;
    }

    public void setAsn(ASN asn) {
        this.asn = asn;
    }

    public ASNDetail getAsnDetail() {
        return asnDetail;
    }

    public void setAsnDetail(ASNDetail asnDetail) {
        this.asnDetail = asnDetail;
    }

    public double getQualityQty() {
        return qualityQty;
    }

    public void setQualityQty(double qualityQty) {
        this.qualityQty = qualityQty;
    }

    /**
     * Adds to qualityQty rather than replacing it; the Double argument is unboxed, so passing null
     * throws NullPointerException.
     */
    public void quality(Double quantity) {
        qualityQty += quantity;
    }

    /**
     * Takes backQty, in the same unit as receivedQuantityMU, off the record and refreshes
     * receivedQuantity; throws BusinessException when the remainder would fall below qualityQty.
     */
    public void receiveBack(double backQty) {

        // Checked before any field changes, so a rejected return leaves the record untouched.
        // Example: receivedQuantityMU 20, qualityQty 15 and backQty 8 give 12 < 15, which throws;
        // backQty 5 gives 15, which passes because equality is allowed.
        if ((this.receivedQuantityMU - backQty) < this.qualityQty) {
            throw new BusinessException("receiveBack.quantity.error");
        }

        this.receivedQuantityMU = this.receivedQuantityMU - backQty;

        // Precision 0 means whole package units: the quotient is rounded up, so a part package
        // still counts as one. Example: 20 left with convert figure 12 gives 1.67, which is stored
        // as 2.
        if (this.packageUnit.getPrecision() == 0) {

            this.receivedQuantity = Math.ceil(this.receivedQuantityMU / this.packageUnit.getConvertFigure());
        } else {
            // With nonzero precision the quotient keeps fractional units and is formatted by
            // DoubleUtils.formatByPrecision to the unit's precision instead of being rounded up.
            this.receivedQuantity = DoubleUtils.formatByPrecision(this.receivedQuantityMU / this.packageUnit.getConvertFigure(),
                    packageUnit.getPrecision());

        }
    }

}
