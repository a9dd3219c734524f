/*
 * Holds eighteen lot property strings in four groups (C1–C9, N1–N3, D1–D3, L1–L3) and treats them
 * as one value. equals and hashCode compare all eighteen, toString joins the filled ones with '#',
 * and verifyRequired checks them against the track flags of a LotRule's component. When Spring
 * calls setApplicationContext on an instance, the context goes into a static field and the
 * "commonDao" bean goes into that instance. Instances that never receive that call keep commonDao
 * null.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.dao.CommonDao;
import com.dev.energy.server.model.DomainModel;
import com.dev.swms.server.model.rules.LotRule;

import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NewLotInfo extends DomainModel implements ApplicationContextAware{

	private String propC1 ;
	private String propC2 ;
	private String propC3 ;
	private String propC4 ;
	private String propC5 ;
	private String propC6 ;
	private String propC7 ;
	private String propC8 ;
	private String propC9 ;
	private String propN1 ;
	private String propN2 ;
	private String propN3 ;
	private String propD1 ;
	private String propD2 ;
	private String propD3 ;
	private String propL1 ;
	private String propL2 ;
	private String propL3 ;

	/**
	 * Static, so each call to setApplicationContext replaces the context seen by every instance.
	 * commonDao below is set only on the instance that receives the call.
	 */
	private static ApplicationContext ac;
	private CommonDao commonDao;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)throws BeansException {
		ac=applicationContext;
		// The bean is looked up by name and cast, so a bean of another type under that name throws
		// ClassCastException here.
		commonDao=(CommonDao)ac.getBean("commonDao");
	}

	/**
	 * Arguments come in the order C1–C9, N1–N3, D1–D3, L1–L3, the same order toString joins them
	 * in. The D assignments are written before the N ones, but each field still gets its own
	 * argument.
	 */
	public NewLotInfo(String propc1, String propc2, String propc3,
			String propc4, String propc5, String propc6, String propc7,
			String propc8, String propc9, String propn1, String propn2,
			String propn3, String propd1, String propd2, String propd3,String propL1, String propL2,String propL3) {
		super();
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

	/**
	 * Leaves every property null, so toString returns an empty string and verifyRequired fails for
	 * any tracked field.
	 */
	public NewLotInfo(){}

	public String getPropC1() {
		return propC1;
	}

	public void setPropC1(String propC1) {
		this.propC1 = propC1;
	}

	public String getPropC2() {
		return propC2;
	}

	public void setPropC2(String propC2) {
		this.propC2 = propC2;
	}

	public String getPropC3() {
		return propC3;
	}

	public void setPropC3(String propC3) {
		this.propC3 = propC3;
	}

	public String getPropC4() {
		return propC4;
	}

	public void setPropC4(String propC4) {
		this.propC4 = propC4;
	}

	public String getPropC5() {
		return propC5;
	}

	public void setPropC5(String propC5) {
		this.propC5 = propC5;
	}

	public String getPropC6() {
		return propC6;
	}

	public void setPropC6(String propC6) {
		this.propC6 = propC6;
	}

	public String getPropC7() {
		return propC7;
	}

	public void setPropC7(String propC7) {
		this.propC7 = propC7;
	}

	public String getPropC8() {
		return propC8;
	}

	public void setPropC8(String propC8) {
		this.propC8 = propC8;
	}

	public String getPropC9() {
		return propC9;
	}

	public void setPropC9(String propC9) {
		this.propC9 = propC9;
	}

	public String getPropD1() {
		return propD1;
	}

	public void setPropD1(String propD1) {
		this.propD1 = propD1;
	}

	public String getPropD2() {
		return propD2;
	}

	public void setPropD2(String propD2) {
		this.propD2 = propD2;
	}

	public String getPropD3() {
		return propD3;
	}

	public void setPropD3(String propD3) {
		this.propD3 = propD3;
	}

	public String getPropN1() {
		return propN1;
	}

	public void setPropN1(String propN1) {
		this.propN1 = propN1;
	}

	public String getPropN2() {
		return propN2;
	}

	public void setPropN2(String propN2) {
		this.propN2 = propN2;
	}

	public String getPropN3() {
		return propN3;
	}

	public void setPropN3(String propN3) {
		this.propN3 = propN3;
	}

	public String getPropL1() {
		return propL1;
	}

	public void setPropL1(String propL1) {
		this.propL1 = propL1;
	}

	public String getPropL2() {
		return propL2;
	}

	public void setPropL2(String propL2) {
		this.propL2 = propL2;
	}

	public String getPropL3() {
		return propL3;
	}

	public void setPropL3(String propL3) {
		this.propL3 = propL3;
	}
	
	/**
	 * Appends '#' plus each property that is neither null nor empty, in the fixed order C1–C9,
	 * N1–N3, D1–D3, L1–L3, then strips the first '#'. Example: C1="A", C2="", C3="B" and N1="5"
	 * give "#A#B#5", then "A#B#5". Skipped fields leave no empty slot, so where a value sits in
	 * the string depends on which earlier fields are filled.
	 */
	@Override
	public String toString() {
		new SimpleDateFormat("yyyy-MM-dd");
		String result = "";
		if(propC1 != null && !"".equals(propC1)){
			result += "#"+propC1;
		}
		if(propC2 != null && !"".equals(propC2)){
			result += "#"+propC2;	
		}
		if(propC3 != null && !"".equals(propC3)){
			result += "#"+propC3;
		}
		if(propC4 != null && !"".equals(propC4)){
			result += "#"+propC4;	
		}
		if(propC5 != null && !"".equals(propC5)){
			result += "#"+propC5;
		}
		if(propC6 != null && !"".equals(propC6)){
			result += "#"+propC6;
		}
		if(propC7 != null && !"".equals(propC7)){
			result += "#"+propC7;
		}
		if(propC8 != null && !"".equals(propC8)){
			result += "#"+propC8;
		}
		if(propC9 != null && !"".equals(propC9)){
			result += "#"+propC9;
		}							
		if(propN1 != null && !"".equals(propN1)){
			result += "#"+propN1;	
		}
		if(propN2 != null && !"".equals(propN2)){
			result += "#"+propN2;
		}
		if(propN3 != null && !"".equals(propN3)){
			result += "#"+propN3;
		}			
		if(propD1 != null && !"".equals(propD1)){
			result += "#"+propD1;
		}
		if(propD2 != null && !"".equals(propD2)){
			result += "#"+propD2;
		}
		if(propD3 != null && !"".equals(propD3)){
			result += "#"+propD3;
		}		
		if(propL1 != null && !"".equals(propL1)){
			result += "#"+propL1;
		}
		if(propL2 != null && !"".equals(propL2)){
			result += "#"+propL2;
		}
		if(propL3 != null && !"".equals(propL3)){
			result += "#"+propL3;
		}
		// With nothing appended the result is empty and stays empty. Otherwise it always starts
		// with '#', so only that leading separator is removed and any '#' inside a value stays.
		result = StringUtils.replaceOnce(result, "#", "");
		return result;
	}

	/**
	 * Compares all eighteen properties pairwise and null-safely. Here null and "" count as
	 * different, although toString drops both. The instanceof test also returns false for null.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof NewLotInfo))
			return false;
		NewLotInfo castOther = (NewLotInfo) other;
		return new EqualsBuilder().append(propC1, castOther.getPropC1())
				.append(propC2, castOther.getPropC2()).append(propC3, castOther.getPropC3())
				.append(propC4, castOther.getPropC4()).append(propC5, castOther.getPropC5())
				.append(propC6, castOther.getPropC6()).append(propC7, castOther.getPropC7())
				.append(propC8, castOther.getPropC8()).append(propC9, castOther.getPropC9())
				.append(propN1, castOther.getPropN1()).append(propN2, castOther.getPropN2())
				.append(propN3, castOther.getPropN3()).append(propD1, castOther.getPropD1())
				.append(propD2, castOther.getPropD2()).append(propD3, castOther.getPropD3())
				.append(propL1, castOther.getPropL1()).append(propL2, castOther.getPropL2())
				.append(propL3, castOther.getPropL3())
				.isEquals();
	}
	
	/**
	 * Hashes the same eighteen fields as equals, so equal objects get equal hash codes.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
				.append(propC1).append(propC2)
				.append(propC3).append(propC4)
				.append(propC5).append(propC6)
				.append(propC7).append(propC8)
				.append(propC9).append(propN1)
				.append(propN2).append(propN3)
				.append(propD1).append(propD2)
				.append(propD3).append(propL1)
				.append(propL2).append(propL3)
				.toHashCode();
	}
	
	/**
	 * 当LotRule的组件确认后，这个对象类的字段，是否有空
	 * true,所有所需条件有效
	 */
	public boolean verifyRequired(LotRule lotRule){
		// Returns false at the first tracked field that fails, and never looks at fields whose
		// flag is off. C fields must be non-empty, since StringUtils.isEmpty treats both null and
		// "" as empty. N, D and L fields are only checked for null, so "" passes there: with
		// trackPropN1 on, propN1="" passes, but propC1="" with trackPropC1 on returns false. A
		// null lotRule or component throws NullPointerException.
		if(lotRule.getLotRuleComponent().getTrackPropC1() && StringUtils.isEmpty(propC1))	return false;
		if(lotRule.getLotRuleComponent().getTrackPropC2() && StringUtils.isEmpty(propC2))	return false;
		if(lotRule.getLotRuleComponent().getTrackPropC3() && StringUtils.isEmpty(propC3))	return false;
		if(lotRule.getLotRuleComponent().getTrackPropC4() && StringUtils.isEmpty(propC4))	return false;
		if(lotRule.getLotRuleComponent().getTrackPropC5() && StringUtils.isEmpty(propC5))	return false;
		if(lotRule.getLotRuleComponent().getTrackPropC6() && StringUtils.isEmpty(propC6))	return false;
		if(lotRule.getLotRuleComponent().getTrackPropC7() && StringUtils.isEmpty(propC7))	return false;
		if(lotRule.getLotRuleComponent().getTrackPropC8() && StringUtils.isEmpty(propC8))	return false;
		if(lotRule.getLotRuleComponent().getTrackPropC9() && StringUtils.isEmpty(propC9))	return false;
		if(lotRule.getLotRuleComponent().getTrackPropN1() && propN1==null)	return false;
		if(lotRule.getLotRuleComponent().getTrackPropN2() && propN2==null)	return false;
		if(lotRule.getLotRuleComponent().getTrackPropN3() && propN3==null)	return false;
		
		if(lotRule.getLotRuleComponent().getTrackPropD1() && propD1==null)	return false;
		if(lotRule.getLotRuleComponent().getTrackPropD2() && propD2==null)	return false;
		if(lotRule.getLotRuleComponent().getTrackPropD3() && propD3==null)	return false;
		
		if(lotRule.getLotRuleComponent().getTrackPropL1() && propL1==null)	return false;
		if(lotRule.getLotRuleComponent().getTrackPropL2() && propL2==null)	return false;
		if(lotRule.getLotRuleComponent().getTrackPropL3() && propL3==null)	return false;
		return true;
	}
	
}
