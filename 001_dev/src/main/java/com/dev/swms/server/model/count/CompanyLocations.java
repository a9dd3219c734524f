/*
 * Carries one row of per-company location figures for a warehouse: the company's id, code and
 * name, a cycle-day setting, and three integer counters for finished, processing and prepare. It
 * holds no logic beyond getters and setters, so each value here is whatever the caller filled in.
 */
package com.dev.swms.server.model.count;

import com.dev.energy.server.model.DomainModel;

import java.io.Serializable;

/**
 * Description: 盘点进度查询 类
 */
public class CompanyLocations extends DomainModel implements Serializable {

    private String unicode;

    private Long warehouseId;

    private Long companyId;

    private String companyCode;

    private String companyName;

    /**
     * Starts at 0, so a row whose cycle day is never set reports 0.
     */
    private int cycleDay = 0;

    private int finished;

    private int processing;

    private int prepare;

    public CompanyLocations() {
        super();
    }

    public String getUnicode() {
        return unicode;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Unboxes the Long field to a primitive long, so warehouseId must be set before this is
     * called.
     */
    public long getWarehouseId() {
        return warehouseId;
    }

    /**
     * Both overloads write the same field; this one boxes a primitive, while the Long overload
     * below also accepts null.
     */
    public void setWarehouseId(long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
        this.warehouseId = warehouseId;
    }

    public int getCycleDay() {
        return cycleDay;
    }

    public void setCycleDay(int cycleDay) {
        this.cycleDay = cycleDay;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getProcessing() {
        return processing;
    }

    public void setProcessing(int processing) {
        this.processing = processing;
    }

    public int getPrepare() {
        return prepare;
    }

    public void setPrepare(int prepare) {
        this.prepare = prepare;
    }

}
