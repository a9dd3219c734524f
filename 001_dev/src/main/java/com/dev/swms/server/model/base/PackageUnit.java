/*
 * Describes one packaging unit of an Item: its unit code, dimensions, weight, volume, area, a
 * conversion figure and three LPFormat entries. Identity is the pair of item and unit.
 * getFitLPFormat combines the allowLP flag with the three formats' heights to choose one format
 * for a given height.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 包装单位定义
 * 描述物品的包装单位体系
 */
public class PackageUnit extends Entity {
    private static final long serialVersionUID = 931275643991619414L;
    private Item item;
    private String unit;
    private double length;
    private double width;
    private double height;
    private double weight;
    private double volume;
    private double area;
    /**
     * isMinUnit returns true only when this is exactly 1.
     */
    private int convertFigure;
    private boolean allowLP = false;//是否允许条码
    private int lineNO;
    /**
     * Each format starts as a fresh LPFormat, so getFitLPFormat can read heights without null
     * checks unless a setter stores null.
     */
    private LPFormat lpFormat1 = new LPFormat();
    private LPFormat lpFormat2 = new LPFormat();
    private LPFormat lpFormat3 = new LPFormat();
    /**
     * 至少多少个数量，打印一个条码
     */
    private int atLeastLPQty;
    
    private int precision;
    private String unitName;

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getAtLeastLPQty() {
        return atLeastLPQty;
    }

    public void setAtLeastLPQty(int atLeastLPQty) {
        this.atLeastLPQty = atLeastLPQty;
    }

    /**
     * Protected, so only subclasses and classes in this package can create instances through it.
     */
    protected PackageUnit() {
    }

    public LPFormat getLpFormat1() {
        return lpFormat1;
    }

    public void setLpFormat1(LPFormat lpFormat1) {
        this.lpFormat1 = lpFormat1;
    }

    public LPFormat getLpFormat2() {
        return lpFormat2;
    }

    public void setLpFormat2(LPFormat lpFormat2) {
        this.lpFormat2 = lpFormat2;
    }

    public LPFormat getLpFormat3() {
        return lpFormat3;
    }

    public void setLpFormat3(LPFormat lpFormat3) {
        this.lpFormat3 = lpFormat3;
    }

    public boolean isAllowLP() {
        return allowLP;
    }

    public void setAllowLP(boolean allowLP) {
        this.allowLP = allowLP;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public int getConvertFigure() {
        return convertFigure;
    }

    public void setConvertFigure(int convertFigure) {
        this.convertFigure = convertFigure;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    /**
     * Only item and unit decide equality; dimensions, formats and every other field are ignored.
     * hashCode uses the same two fields, keeping the two methods consistent.
     */
    public boolean equals(Object other) {
        if (!(other instanceof PackageUnit)) {
            return false;
        }
        PackageUnit castOther = (PackageUnit) other;
        return new EqualsBuilder().append(item, castOther.getItem()).
            append(unit, castOther.getUnit()).
            isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder().append(item).
            append(unit).
            toHashCode();
    }

    public boolean isMinUnit() {
        if (convertFigure == 1) {
            return true;
        }
        return false;
    }

    public int getLineNO() {
        return lineNO;
    }

    public void setLineNO(int lineNO) {
        this.lineNO = lineNO;
    }

    /**
     * Returns null when allowLP is false or when no format's height is at most locationHight.
     * Otherwise it returns the tallest format that fits. On a tie the earlier format wins, because
     * a later one must be strictly taller to replace it. Example: heights 10, 30 and 20 with
     * locationHight 25: format 1 fits, format 2 is too tall, and format 3 fits and beats 10, so
     * format 3 is returned.
     */
    public LPFormat getFitLPFormat(double locationHight) {
        if (!allowLP) {
            return null;
        }
        LPFormat result = null;
        if (getLpFormat1().getHeight() <= locationHight) {
            result = getLpFormat1();
        }
        if (getLpFormat2().getHeight() <= locationHight) {
            if (result == null || result.getHeight() < getLpFormat2().getHeight()) {
                result = getLpFormat2();
            }
        }
        if (getLpFormat3().getHeight() <= locationHight) {
            if (result == null || result.getHeight() < getLpFormat3().getHeight()) {
                result = getLpFormat3();
            }
        }
        return result;
    }
}
