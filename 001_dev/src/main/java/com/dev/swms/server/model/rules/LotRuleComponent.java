/*
 * Holds eighteen Boolean tracking flags in four groups, C1 to C9, N1 to N3, D1 to D3 and L1 to L3,
 * each starting false. getLotRuleMap turns them into a fresh map keyed 1 to 18 for callers that
 * look flags up by number. The numbering differs from the field order: the D flags come before the
 * N flags, and D1 and D2 merge into one value stored under two keys.
 */
package com.dev.swms.server.model.rules;

import com.dev.energy.server.model.DomainModel;

import java.util.HashMap;
import java.util.Map;

public class LotRuleComponent extends DomainModel {
	
	/**
	 * Boxed Booleans let a setter store null; getLotRuleMap passes most flags on unchanged, null
	 * included, but it unboxes D1 and D2.
	 */
	private Boolean trackPropC1 = false;
	
	private Boolean trackPropC2 = false;
	
	private Boolean trackPropC3 = false;
	
	private Boolean trackPropC4 = false;
	
	private Boolean trackPropC5 = false;
	
	private Boolean trackPropC6 = false;
	
	private Boolean trackPropC7 = false;
	
	private Boolean trackPropC8 = false;
	
	private Boolean trackPropC9 = false;
	
	private Boolean trackPropN1 = false;
	
	private Boolean trackPropN2 = false;
	
	private Boolean trackPropN3 = false;
	
	private Boolean trackPropD1 = false;
	
	private Boolean trackPropD2 = false;
	
	private Boolean trackPropD3 = false;
	
	private Boolean trackPropL1 = false;
	
	private Boolean trackPropL2 = false;
	
	private Boolean trackPropL3 = false;

	public Boolean getTrackPropC1() {
		return trackPropC1;
	}

	public void setTrackPropC1(Boolean trackPropC1) {
		this.trackPropC1 = trackPropC1;
	}

	public Boolean getTrackPropC2() {
		return trackPropC2;
	}

	public void setTrackPropC2(Boolean trackPropC2) {
		this.trackPropC2 = trackPropC2;
	}

	public Boolean getTrackPropC3() {
		return trackPropC3;
	}

	public void setTrackPropC3(Boolean trackPropC3) {
		this.trackPropC3 = trackPropC3;
	}

	public Boolean getTrackPropC4() {
		return trackPropC4;
	}

	public void setTrackPropC4(Boolean trackPropC4) {
		this.trackPropC4 = trackPropC4;
	}

	public Boolean getTrackPropC5() {
		return trackPropC5;
	}

	public void setTrackPropC5(Boolean trackPropC5) {
		this.trackPropC5 = trackPropC5;
	}

	public Boolean getTrackPropC6() {
		return trackPropC6;
	}

	public void setTrackPropC6(Boolean trackPropC6) {
		this.trackPropC6 = trackPropC6;
	}

	public Boolean getTrackPropC7() {
		return trackPropC7;
	}

	public void setTrackPropC7(Boolean trackPropC7) {
		this.trackPropC7 = trackPropC7;
	}

	public Boolean getTrackPropC8() {
		return trackPropC8;
	}

	public void setTrackPropC8(Boolean trackPropC8) {
		this.trackPropC8 = trackPropC8;
	}

	public Boolean getTrackPropC9() {
		return trackPropC9;
	}

	public void setTrackPropC9(Boolean trackPropC9) {
		this.trackPropC9 = trackPropC9;
	}

	public Boolean getTrackPropN1() {
		return trackPropN1;
	}

	public void setTrackPropN1(Boolean trackPropN1) {
		this.trackPropN1 = trackPropN1;
	}

	public Boolean getTrackPropN2() {
		return trackPropN2;
	}

	public void setTrackPropN2(Boolean trackPropN2) {
		this.trackPropN2 = trackPropN2;
	}

	public Boolean getTrackPropN3() {
		return trackPropN3;
	}

	public void setTrackPropN3(Boolean trackPropN3) {
		this.trackPropN3 = trackPropN3;
	}

	public Boolean getTrackPropD1() {
		return trackPropD1;
	}

	public void setTrackPropD1(Boolean trackPropD1) {
		this.trackPropD1 = trackPropD1;
	}

	public Boolean getTrackPropD2() {
		return trackPropD2;
	}

	public void setTrackPropD2(Boolean trackPropD2) {
		this.trackPropD2 = trackPropD2;
	}

	public Boolean getTrackPropD3() {
		return trackPropD3;
	}

	public void setTrackPropD3(Boolean trackPropD3) {
		this.trackPropD3 = trackPropD3;
	}

	public Boolean getTrackPropL1() {
		return trackPropL1;
	}

	public void setTrackPropL1(Boolean trackPropL1) {
		this.trackPropL1 = trackPropL1;
	}

	public Boolean getTrackPropL2() {
		return trackPropL2;
	}

	public void setTrackPropL2(Boolean trackPropL2) {
		this.trackPropL2 = trackPropL2;
	}

	public Boolean getTrackPropL3() {
		return trackPropL3;
	}

	public void setTrackPropL3(Boolean trackPropL3) {
		this.trackPropL3 = trackPropL3;
	}
	
	/**
	 * Builds a new HashMap on every call, so writing to the returned map never changes these
	 * fields.
	 */
	public Map<Integer, Boolean> getLotRuleMap() {
		Map<Integer, Boolean> lotRule = new HashMap<Integer, Boolean>();
		// Keys 1 to 9 map straight to C1 to C9.
		lotRule.put(1, trackPropC1);
		lotRule.put(2, trackPropC2);
		lotRule.put(3, trackPropC3);
		lotRule.put(4, trackPropC4);
		lotRule.put(5, trackPropC5);
		lotRule.put(6, trackPropC6);
		lotRule.put(7, trackPropC7);
		lotRule.put(8, trackPropC8);
		lotRule.put(9, trackPropC9);
		// True when D1 or D2 is true; D2 is read only when D1 is false. Both are unboxed, so a
		// null D1, or a null D2 with D1 false, throws NullPointerException. Example: D1 false and
		// D2 true give true.
		boolean flag = trackPropD1 ? true : trackPropD2 ? true : false;
		// The merged value goes under both 10 and 11, so neither key tells whether D1 or D2
		// supplied it.
		lotRule.put(10, flag);
		lotRule.put(11, flag);
		// D3 keeps its own key, 12, and is passed on as stored.
		lotRule.put(12, trackPropD3);
		// Keys 13 to 15 carry N1 to N3, and keys 16 to 18 carry L1 to L3.
		lotRule.put(13, trackPropN1);
		lotRule.put(14, trackPropN2);
		lotRule.put(15, trackPropN3);
		lotRule.put(16, trackPropL1);
		lotRule.put(17, trackPropL2);
		lotRule.put(18, trackPropL3);
		
		// The map always holds exactly eighteen entries, keys 1 through 18, with no key skipped or
		// repeated.
		return lotRule;
	}
	
		
}
