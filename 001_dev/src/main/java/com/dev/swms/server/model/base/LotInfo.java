/*
 * Holds the attribute values of a lot: nine text values, three numbers, three dates and three
 * organization-structure ids with their names, each also addressed by an integer key from 1 to 18.
 * The map constructor and getLotInfoMap convert between that keyed string form and the typed
 * fields. They use getLotInfoField to find the property for each key, and the DAO to turn
 * structure codes into ids and back. Spring hands in the DAO through setApplicationContext, and
 * the context is kept in a static field so that instances built later with new can fetch the DAO
 * themselves.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.dao.CommonDao;
import com.dev.energy.server.model.DomainModel;
import com.dev.swms.server.model.rules.LotRule;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class LotInfo extends DomainModel implements ApplicationContextAware {
	// Fields

	private String propC1;
	private String propC2;
	private String propC3;
	private String propC4;
	private String propC5;
	private String propC6;
	private String propC7;
	private String propC8;
	private String propC9;
	/**
	 * Primitive, so an unset number is 0, which toString and verifyRequired treat as absent.
	 */
	private double propN1;
	private double propN2;
	private double propN3;
	private Date propD1;
	private Date propD2;
	private Date propD3;
	/**
	 * Id of a Structure; its name is kept in propLC1, and toString shows that name in place of the
	 * id.
	 */
	private Long propL1;
	private Long propL2;
	private Long propL3;

	/**
	 * Filled by the structure lookup in the map constructor or by its setter; it takes no part in
	 * equals or hashCode.
	 */
	private String propLC1;
	private String propLC2;
	private String propLC3;

	/**
	 * Static so that instances created with new, which never receive setApplicationContext
	 * themselves, can still reach the DAO from the map constructor.
	 */
	private static ApplicationContext ac = null;

	private CommonDao commonDao;

	/**
	 * The same pattern parses keys 10–12 in the map constructor and formats them in getLotInfoMap,
	 * so a date survives a round trip through the keyed map.
	 */
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		ac = applicationContext;
		// Caches the DAO on this instance; other instances look it up from the static context when
		// they need it.
		this.commonDao = (CommonDao) ac.getBean("commonDao");
	}

	public LotInfo(String propc1, String propc2, String propc3, String propc4,
			String propc5, String propc6, String propc7, String propc8,
			String propc9, double propn1, double propn2, double propn3,
			Date propd1, Date propd2, Date propd3, Long propL1, Long propL2,
			Long propL3) {
		this.propC1 = propc1;
		this.propC2 = propc2;
		this.propC3 = propc3;
		this.propC4 = propc4;
		this.propC5 = propc5;
		this.propC6 = propc6;
		this.propC7 = propc7;
		this.propC8 = propc8;
		this.propC9 = propc9;
		this.propD1 = propd1;
		this.propD2 = propd2;
		this.propD3 = propd3;
		this.propN1 = propn1;
		this.propN2 = propn2;
		this.propN3 = propn3;
		this.propL1 = propL1;
		this.propL2 = propL2;
		this.propL3 = propL3;
	}

	// Constructors

	/** default constructor */
	public LotInfo() {

	}

	/**
	 * Builds a lot from keyed strings such as those getLotInfoMap produces. Keys 1–9 are copied as
	 * text, and keys 10–12 are parsed as yyyy-MM-dd, with a blank value giving null. Keys 13–15 go
	 * through Double.valueOf, so a null or non-numeric value throws there. Each value is then
	 * written through Ognl to the property that getLotInfoField names for its key.
	 */
	public LotInfo(Map<Integer, String> lotInfo) throws OgnlException,
			ParseException {

		Map<Integer, String> fields = getLotInfoField();

		for (Map.Entry<Integer, String> me : lotInfo.entrySet()) {

			Integer key = me.getKey();
			String value = me.getValue();

			Object _value = null;

			if (key >= 1 && key <= 9) {
				_value = value;
			} else if (key >= 10 && key <= 12) {
				_value = StringUtils.isNotBlank(value) ? sdf.parse(value) : null;
			} else if (key >= 13 && key <= 15) {
				_value = Double.valueOf(value);
			}

			// For keys 16–18, _value is still null at this point, so the id is cleared first and
			// set again only if the structure code below resolves.
			Ognl.setValue(fields.get(key), this, _value);

			if (key >= 16 && key <= 18 && StringUtils.isNotBlank(value)) {
				// Depends on setApplicationContext having already run on some instance, because ac
				// stays null until then.
				if (this.commonDao == null) {
					this.commonDao = (CommonDao) ac.getBean("commonDao");
				}
				// Example: key 17 with a code that matches a Structure sets propL2 to its id and
				// propLC2 to its name; an unmatched code leaves propL2 null and propLC2 unchanged.
				Structure organ = (Structure) this.commonDao
						.findByNamedQueryUniqueResult("getStructureByCode",
								new String[] { "code" }, new Object[] { value });
				if (organ != null) {
					if (key == 16) {
						setPropL1(organ.getId());
						setPropLC1(organ.getName());
					} else if (key == 17) {
						setPropL2(organ.getId());
						setPropLC2(organ.getName());
					} else {
						setPropL3(organ.getId());
						setPropLC3(organ.getName());
					}
				}
			}
		}

	}

	// Property accessors
	public Long getPropL1() {
		return propL1;
	}

	public void setPropL1(Long propL1) {
		this.propL1 = propL1;
	}

	public Long getPropL2() {
		return propL2;
	}

	public void setPropL2(Long propL2) {
		this.propL2 = propL2;
	}

	public Long getPropL3() {
		return propL3;
	}

	public void setPropL3(Long propL3) {
		this.propL3 = propL3;
	}

	public String getPropLC1() {
		return propLC1;
	}

	public void setPropLC1(String propLC1) {
		this.propLC1 = propLC1;
	}

	public String getPropLC2() {
		return propLC2;
	}

	public void setPropLC2(String propLC2) {
		this.propLC2 = propLC2;
	}

	public String getPropLC3() {
		return propLC3;
	}

	public void setPropLC3(String propLC3) {
		this.propLC3 = propLC3;
	}

	public String getPropC1() {
		return this.propC1;
	}

	public void setPropC1(String propC1) {
		this.propC1 = propC1;
	}

	public String getPropC2() {
		return this.propC2;
	}

	public void setPropC2(String propC2) {
		this.propC2 = propC2;
	}

	public String getPropC3() {
		return this.propC3;
	}

	public void setPropC3(String propC3) {
		this.propC3 = propC3;
	}

	public String getPropC4() {
		return this.propC4;
	}

	public void setPropC4(String propC4) {
		this.propC4 = propC4;
	}

	public String getPropC5() {
		return this.propC5;
	}

	public void setPropC5(String propC5) {
		this.propC5 = propC5;
	}

	public String getPropC6() {
		return this.propC6;
	}

	public void setPropC6(String propC6) {
		this.propC6 = propC6;
	}

	public String getPropC7() {
		return this.propC7;
	}

	public void setPropC7(String propC7) {
		this.propC7 = propC7;
	}

	public String getPropC8() {
		return this.propC8;
	}

	public void setPropC8(String propC8) {
		this.propC8 = propC8;
	}

	public String getPropC9() {
		return this.propC9;
	}

	public void setPropC9(String propC9) {
		this.propC9 = propC9;
	}

	public Date getPropD1() {
		return this.propD1;
	}

	public void setPropD1(Date propD1) {
		this.propD1 = propD1;
	}

	public Date getPropD2() {
		return this.propD2;
	}

	public void setPropD2(Date propD2) {
		this.propD2 = propD2;
	}

	public Date getPropD3() {
		return this.propD3;
	}

	public void setPropD3(Date propD3) {
		this.propD3 = propD3;
	}

	public double getPropN1() {
		return propN1;
	}

	public void setPropN1(double propN1) {
		this.propN1 = propN1;
	}

	public double getPropN2() {
		return propN2;
	}

	public void setPropN2(double propN2) {
		this.propN2 = propN2;
	}

	public double getPropN3() {
		return propN3;
	}

	public void setPropN3(double propN3) {
		this.propN3 = propN3;
	}

	/**
	 * Derives the start date by counting the item's valid period in days back from propD2, and
	 * does nothing while propD2 is null. Example: with a period of 30, propD1 becomes the date 30
	 * days before propD2.
	 */
	public void setInvaidStart(Item item) {
		// 根据有效期自动维护
		if (this.getPropD2() != null) {
			this.setPropD1(this.getDateOfDaysLater(this.getPropD2(),
					-item.getValidPeriod().intValue()));
		}
	}

	/**
	 * Forward counterpart of setInvaidStart: propD2 becomes propD1 plus the valid period in days,
	 * and only when propD1 is set.
	 */
	public void setInvaidEnd(Item item) {
		// 根据有效期自动维护
		if (this.getPropD1() != null) {
			this.setPropD2(this.getDateOfDaysLater(this.getPropD1(),
					item.getValidPeriod()));
		}
	}

	/**
	 * Calendar.add rolls across month and year boundaries, and a negative count moves the date
	 * backwards.
	 */
	private Date getDateOfDaysLater(Date start, int valid) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(start);
		gc.add(Calendar.DAY_OF_MONTH, valid);
		return gc.getTime();
	}

	/**
	 * Joins the present values in key order: text, then numbers, then dates, then structure names.
	 * It skips null or empty text, zero numbers, null dates, and null or zero ids. Every part is
	 * prefixed with '#', and only the first '#' is removed at the end. For example, propC1 "A" and
	 * propN1 2.5 give "#A#2.5" and then "A#2.5". With nothing set, the result is empty.
	 */
	public String toString() {
		DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		String result = "";
		if (propC1 != null && !"".equals(propC1)) {
			result += "#" + propC1;
		}
		if (propC2 != null && !"".equals(propC2)) {
			result += "#" + propC2;
		}
		if (propC3 != null && !"".equals(propC3)) {
			result += "#" + propC3;
		}
		if (propC4 != null && !"".equals(propC4)) {
			result += "#" + propC4;
		}
		if (propC5 != null && !"".equals(propC5)) {
			result += "#" + propC5;
		}
		if (propC6 != null && !"".equals(propC6)) {
			result += "#" + propC6;
		}
		if (propC7 != null && !"".equals(propC7)) {
			result += "#" + propC7;
		}
		if (propC8 != null && !"".equals(propC8)) {
			result += "#" + propC8;
		}
		if (propC9 != null && !"".equals(propC9)) {
			result += "#" + propC9;
		}
		if (propN1 != 0) {
			result += "#" + propN1;
		}
		if (propN2 != 0) {
			result += "#" + propN2;
		}
		if (propN3 != 0) {
			result += "#" + propN3;
		}
		if (propD1 != null && !"".equals(propD1)) {
			result += "#" + formater.format(propD1);
		}
		if (propD2 != null && !"".equals(propD2)) {
			result += "#" + formater.format(propD2);
		}
		if (propD3 != null && !"".equals(propD3)) {
			result += "#" + formater.format(propD3);
		}
		// Appends the stored name, not the id, so it prints null if propLC1 was never filled.
		if (propL1 != null && propL1 != 0) {
			result += "#" + this.propLC1;
		}
		if (propL2 != null && propL2 != 0) {
			result += "#" + this.propLC2;
		}
		if (propL3 != null && propL3 != 0) {
			result += "#" + this.propLC3;
		}
		result = org.apache.commons.lang.StringUtils.replaceOnce(result, "#",
				"");
		return result;
	}

	/**
	 * Compares only the 18 keyed values; structure names and the DAO are left out, which matches
	 * hashCode.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof LotInfo))
			return false;
		LotInfo castOther = (LotInfo) other;
		return new EqualsBuilder().append(this.propC1, castOther.propC1)
				.append(this.propC2, castOther.propC2)
				.append(this.propC3, castOther.propC3)
				.append(this.propC4, castOther.propC4)
				.append(this.propC5, castOther.propC5)
				.append(this.propC6, castOther.propC6)
				.append(this.propC7, castOther.propC7)
				.append(this.propC8, castOther.propC8)
				.append(this.propC9, castOther.propC9)
				.append(this.propN1, castOther.propN1)
				.append(this.propN2, castOther.propN2)
				.append(this.propN3, castOther.propN3)
				.append(this.propD1, castOther.propD1)
				.append(this.propD2, castOther.propD2)
				.append(this.propD3, castOther.propD3)
				.append(this.propL1, castOther.propL1)
				.append(this.propL2, castOther.propL2)
				.append(this.propL3, castOther.propL3).isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder().append(this.propC1).append(this.propC2)
				.append(this.propC3).append(this.propC4).append(this.propC5)
				.append(this.propC6).append(this.propC7).append(this.propC8)
				.append(this.propC9).append(this.propN1).append(this.propN2)
				.append(this.propN3).append(this.propD1).append(this.propD2)
				.append(this.propD3).append(this.propL1).append(this.propL2)
				.append(this.propL3).toHashCode();
	}

	/**
	 * 验证lotRule必填项是否满足.
	 * 
	 * @param lotRule
	 * @return
	 */
	public boolean verifyRequired(LotRule lotRule) {
		// Returns false at the first property whose track flag is on but whose value is missing.
		// Empty text, a zero number, or a null or zero id all count as missing.
		if (lotRule.getLotRuleComponent().getTrackPropC1()
				&& StringUtils.isEmpty(this.propC1)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropC2()
				&& StringUtils.isEmpty(this.propC2)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropC3()
				&& StringUtils.isEmpty(this.propC3)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropC4()
				&& StringUtils.isEmpty(this.propC4)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropC5()
				&& StringUtils.isEmpty(this.propC5)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropC6()
				&& StringUtils.isEmpty(this.propC6)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropC7()
				&& StringUtils.isEmpty(this.propC7)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropC8()
				&& StringUtils.isEmpty(this.propC8)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropC9()
				&& StringUtils.isEmpty(this.propC9)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropN1()
				&& (this.propN1 == 0)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropN2()
				&& (this.propN2 == 0)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropN3()
				&& (this.propN3 == 0)) {
			return false;
		}

		// One flag covers both validity dates, so having either propD1 or propD2 is enough, and no
		// trackPropD2 flag is read.
		if (lotRule.getLotRuleComponent().getTrackPropD1()
				&& (this.propD1 == null && this.propD2 == null)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropD3()
				&& (this.propD3 == null)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropL1()
				&& (this.propL1 == null || this.propL1 == 0)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropL2()
				&& (this.propL2 == null || this.propL2 == 0)) {
			return false;
		}

		if (lotRule.getLotRuleComponent().getTrackPropL3()
				&& (this.propL3 == null || this.propL3 == 0)) {
			return false;
		}

		return true;
	}

	/**
	 * Inverse of the map constructor. Dates become yyyy-MM-dd, or an empty string when null.
	 * Numbers become their Java text, such as "0.0", which Double.valueOf reads back. Ids are
	 * turned back into structure codes.
	 */
	public Map<Integer, String> getLotInfoMap() {
		Map<Integer, String> lotInfo = new HashMap<Integer, String>();
		lotInfo.put(1, this.propC1);
		lotInfo.put(2, this.propC2);
		lotInfo.put(3, this.propC3);
		lotInfo.put(4, this.propC4);
		lotInfo.put(5, this.propC5);
		lotInfo.put(6, this.propC6);
		lotInfo.put(7, this.propC7);
		lotInfo.put(8, this.propC8);
		lotInfo.put(9, this.propC9);
		lotInfo.put(10, this.propD1 != null ? sdf.format(this.propD1) : "");
		lotInfo.put(11, this.propD2 != null ? sdf.format(this.propD2) : "");
		lotInfo.put(12, this.propD3 != null ? sdf.format(this.propD3) : "");
		lotInfo.put(13, this.propN1 + "");
		lotInfo.put(14, this.propN2 + "");
		lotInfo.put(15, this.propN3 + "");

		String propL1Code = null;
		Structure organ = null;
		if (this.propL1 != null) {
			// Needs commonDao to be set already, either by setApplicationContext or by the map
			// constructor's structure lookup; if load gives null, the code stays null.
			organ = (Structure) this.commonDao.load(Structure.class, this.propL1);
			if (organ != null) {
				propL1Code = organ.getCode();
			}
		}

		String propL2Code = null;
		if (this.propL2 != null) {
			organ =  (Structure) this.commonDao.load(Structure.class, this.propL2);
			if (organ!= null) {
				propL2Code = organ.getCode();
			}
		}

		String propL3Code = null;
		if (this.propL3 != null) {
			organ 
			 = (Structure) this.commonDao.load(Structure.class, this.propL3);
			if (organ!= null) {
				propL3Code = organ.getCode();
			}
		}

		lotInfo.put(16, propL1Code);
		lotInfo.put(17, propL2Code);
		lotInfo.put(18, propL3Code);

		return lotInfo;
	}

	/**
	 * Key-to-property table that the map constructor uses to address fields through Ognl. Its keys
	 * follow the same layout as getLotInfoMap: 1–9 text, 10–12 dates, 13–15 numbers, 16–18
	 * structure ids.
	 */
	public Map<Integer, String> getLotInfoField() {
		Map<Integer, String> lotInfo = new HashMap<Integer, String>();
		lotInfo.put(1, "propC1");
		lotInfo.put(2, "propC2");
		lotInfo.put(3, "propC3");
		lotInfo.put(4, "propC4");
		lotInfo.put(5, "propC5");
		lotInfo.put(6, "propC6");
		lotInfo.put(7, "propC7");
		lotInfo.put(8, "propC8");
		lotInfo.put(9, "propC9");
		lotInfo.put(10, "propD1");
		lotInfo.put(11, "propD2");
		lotInfo.put(12, "propD3");
		lotInfo.put(13, "propN1");
		lotInfo.put(14, "propN2");
		lotInfo.put(15, "propN3");
		lotInfo.put(16, "propL1");
		lotInfo.put(17, "propL2");
		lotInfo.put(18, "propL3");

		return lotInfo;
	}

	/**
	 * Normalises values before use: empty text becomes null, and a null or zero id becomes null
	 * together with its name. Dates and numbers are left unchanged.
	 */
	public void format() {
		if ("".equals(this.getPropC1())) {
			this.setPropC1(null);
		}
		if ("".equals(this.getPropC2())) {
			this.setPropC2(null);
		}
		if ("".equals(this.getPropC3())) {
			this.setPropC3(null);
		}
		if ("".equals(this.getPropC4())) {
			this.setPropC4(null);
		}
		if ("".equals(this.getPropC5())) {
			this.setPropC5(null);
		}
		if ("".equals(this.getPropC6())) {
			this.setPropC6(null);
		}
		if ("".equals(this.getPropC7())) {
			this.setPropC7(null);
		}
		if ("".equals(this.getPropC8())) {
			this.setPropC8(null);
		}
		if ("".equals(this.getPropC9())) {
			this.setPropC9(null);
		}

		if (this.getPropL1() == null || (this.getPropL1() == 0)) {
			this.setPropL1(null);
			this.setPropLC1(null);
		}

		if (this.getPropL2() == null || (this.getPropL2() == 0)) {
			this.setPropL2(null);
			this.setPropLC2(null);
		}

		if (this.getPropL3() == null || (this.getPropL3() == 0)) {
			this.setPropL3(null);
			this.setPropLC3(null);
		}
	}
}
