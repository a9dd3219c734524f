/*
 * Describes a lot of an item: the lot number, the owning item, its lot attributes, a storage date,
 * a search detail string and a formatted text of the attributes. Identity rests on the lot number
 * alone, so equality and hashing ignore every other field. The lot attributes can derive one
 * validity date from the other using the item's valid period. getLotInfoValue joins the attribute
 * values with the item's lot rule so that only enabled attributes are returned.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 物品的批号及其批号特征
 */
@SuppressWarnings("serial")
public class ItemKey extends Entity {

	/**
	 * 批号
	 */
	private String lot;

	
	private Item item;

	/**
	 * 批号特征
	 */
	private LotInfo lotInfo;

	// 收货时间
	private Date storageDate;

	/**
	 * 检索详情
	 */
	private String SOI;

	/**
	 * 格式化后批号特征
	 */
	private String content;

	/**
	 * When lotInfo is set, the argument is ignored and content becomes lotInfo's string form; the
	 * argument is used only while lotInfo is null.
	 */
	public void setContent(String content) {
		if (lotInfo != null) {
			this.content = lotInfo.toString();
		} else {
			this.content = content;
		}
	}

	public String getContent() {
		return this.content;
	}

	public ItemKey() {
	}

	public ItemKey(String lot, Item item, LotInfo lotInfo, Date storageDate,
			String SOI) {
		super();
		this.lot = lot;
		this.item = item;
		this.lotInfo = lotInfo;
		this.storageDate = storageDate;
		this.SOI = SOI;
		// lotInfo must be non-null here, because content is derived from it at construction.
		this.content = lotInfo.toString();
	}

	public String getSOI() {
		return SOI;
	}

	public void setSOI(String sOI) {
		SOI = sOI;
	}

	public Date getStorageDate() {
		return storageDate;
	}

	public void setStorageDate(Date storageDate) {
		this.storageDate = storageDate;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public LotInfo getLotInfo() {
		return lotInfo;
	}

	public void setLotInfo(LotInfo lotInfo) {
		this.lotInfo = lotInfo;
	}

	/**
	 * 判断批属性是否全为空
	 */
	public boolean isNullProperty() {
		// True only when all nine C attributes and three D dates are null and the three numeric N
		// attributes are zero; lotInfo must be non-null.
		if (lotInfo.getPropC1() == null && lotInfo.getPropC2() == null
				&& lotInfo.getPropC3() == null && lotInfo.getPropC4() == null
				&& lotInfo.getPropC5() == null && lotInfo.getPropC6() == null
				&& lotInfo.getPropC7() == null && lotInfo.getPropC8() == null
				&& lotInfo.getPropC9() == null

				&& lotInfo.getPropN1() == 0 && lotInfo.getPropN2() == 0
				&& lotInfo.getPropN3() == 0
				&& lotInfo.getPropD1() == null
				&& lotInfo.getPropD2() == null && lotInfo.getPropD3() == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets propD2 to propD1 plus the item's valid period in days, for example a propD1 of Jan 10
	 * with a period of 30 gives Feb 9; propD1 must be set.
	 */
	public void setInvaidEnd(Item item) {
		lotInfo.setPropD2(getDateOfDaysLater(lotInfo.getPropD1(),
				item.getValidPeriod()));
	}

	/**
	 * Reverse of setInvaidEnd: propD1 becomes propD2 minus the valid period, so a propD2 of Feb 9
	 * with a period of 30 gives Jan 10.
	 */
	public void setInvaidStart(Item item) {
		lotInfo.setPropD1(getDateOfDaysLater(lotInfo.getPropD2(),
				-item.getValidPeriod()));
	}

	private Date getDateOfDaysLater(Date start, int delta) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(start);
		// Adding to DAY_OF_MONTH rolls across month and year ends, and a negative delta moves back
		// in time; the calendar uses the default time zone.
		cal.add(Calendar.DAY_OF_MONTH, delta);
		return cal.getTime();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ItemKey))
			return false;
		ItemKey castOther = (ItemKey) other;
		// Keys with the same lot number are equal even when item or attributes differ; two null
		// lots also compare equal.
		return new EqualsBuilder().append(lot, castOther.getLot()).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(lot).toHashCode();
	}

	/**
	 * 添加用到以下3个方法：<br>
	 * 
	 * getLotInfoMap(); getLotRuleMap(); getLotInfoValue();<br>
	 * 
	 * 如果你只想获得ItemKey中lotinfo的值的话，就直接getLotInfoMap(); <br>
	 * 
	 * 如果你只想获得ItemKey中item的lotrule的值的话，就直接getLotRuleMap(); <br>
	 * 
	 * 如果你既想获取lotinfo的值，也想知道lotrule的规则值，就直接getLotInfoValue();
	 */
	public Map<Integer, String> getLotInfoMap() {
		return lotInfo.getLotInfoMap();
	}

	public Map<Integer, Boolean> getLotRuleMap() {
		return item.getLotRuleMap();
	}

	public Map<Integer, String> getLotInfoValue() {
		Map<Integer, String> lotInfoValue = new HashMap<Integer, String>();
		Map<Integer, String> lotInfo = getLotInfoMap();
		Map<Integer, Boolean> lotRule = getLotRuleMap();

		// Attribute indexes run from 1 to 18; an index is copied only when the item's lot rule
		// marks it true.
		for (int i = 1; i <= 18; i++) {
			if (lotRule.get(i))
				lotInfoValue.put(i, lotInfo.get(i));
		}

		return lotInfoValue;
	}
}
