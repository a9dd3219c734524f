/*
 * Holds one flat row of data with no behaviour of its own. The row has an id, fields prefixed p (a
 * code, a ship date, a quantity, and total weight and volume), a name and id prefixed s, and a
 * group prefixed fv made of its own id, a bill-object string and nine double amounts. Every member
 * is a getter or setter that reads or writes its field unchanged.
 */
package com.dev.swms.server.model.receiving;

import com.dev.energy.server.model.Entity;

import java.util.Date;

public class WmsBillFeeView extends Entity {

    /**
     * Declared as a Long, so it stays null until set, unlike the double fields, which default to
     * 0.0.
     */
    private Long id;

    private String pCode;

    private String sName;

    private Long sId;

    private Date pShipDate;

    private double pInvQty;

    private double pTotalWeight;

    private double pTotalVolume;

    /**
     * Separate from id; the row carries both, and the two are set independently.
     */
    private Long fvId;

    private String fvBillObject;

    /**
     * The nine fv amounts are primitive doubles, so an unset amount reads as 0.0 rather than null
     * and cannot be told apart from a real zero.
     */
    private double fvCcf;

    private double fvRkf;

    private double fvXhf;

    private double fvZhf;

    private double fvCkf;

    private double fvLhf;

    private double fvZxf;

    private double fvCxf;

    private double fvQtf;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Accessors keep the second letter lowercase, as in getpCode rather than getPCode. JavaBeans
     * introspection then derives the property name pCode, which matches the field, whereas
     * getPCode would yield PCode.
     */
    public String getpCode() {
        return pCode;
    }

    public void setpCode(String pCode) {
        this.pCode = pCode;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public Long getsId() {
        return sId;
    }

    public void setsId(Long sId) {
        this.sId = sId;
    }

    public Date getpShipDate() {
        return pShipDate;
    }

    public void setpShipDate(Date pShipDate) {
        this.pShipDate = pShipDate;
    }

    public double getpInvQty() {
        return pInvQty;
    }

    public void setpInvQty(double pInvQty) {
        this.pInvQty = pInvQty;
    }

    public double getpTotalWeight() {
        return pTotalWeight;
    }

    public void setpTotalWeight(double pTotalWeight) {
        this.pTotalWeight = pTotalWeight;
    }

    public double getpTotalVolume() {
        return pTotalVolume;
    }

    public void setpTotalVolume(double pTotalVolume) {
        this.pTotalVolume = pTotalVolume;
    }

    public Long getFvId() {
        return fvId;
    }

    public void setFvId(Long fvId) {
        this.fvId = fvId;
    }

    public String getFvBillObject() {
        return fvBillObject;
    }

    public void setFvBillObject(String fvBillObject) {
        this.fvBillObject = fvBillObject;
    }

    public double getFvCcf() {
        return fvCcf;
    }

    public void setFvCcf(double fvCcf) {
        this.fvCcf = fvCcf;
    }

    public double getFvRkf() {
        return fvRkf;
    }

    public void setFvRkf(double fvRkf) {
        this.fvRkf = fvRkf;
    }

    public double getFvXhf() {
        return fvXhf;
    }

    public void setFvXhf(double fvXhf) {
        this.fvXhf = fvXhf;
    }

    public double getFvZhf() {
        return fvZhf;
    }

    public void setFvZhf(double fvZhf) {
        this.fvZhf = fvZhf;
    }

    public double getFvCkf() {
        return fvCkf;
    }

    public void setFvCkf(double fvCkf) {
        this.fvCkf = fvCkf;
    }

    public double getFvLhf() {
        return fvLhf;
    }

    public void setFvLhf(double fvLhf) {
        this.fvLhf = fvLhf;
    }

    public double getFvZxf() {
        return fvZxf;
    }

    public void setFvZxf(double fvZxf) {
        this.fvZxf = fvZxf;
    }

    public double getFvCxf() {
        return fvCxf;
    }

    public void setFvCxf(double fvCxf) {
        this.fvCxf = fvCxf;
    }

    public double getFvQtf() {
        return fvQtf;
    }

    public void setFvQtf(double fvQtf) {
        this.fvQtf = fvQtf;
    }
}
