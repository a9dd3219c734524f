/* Stand-in for the transport system's package unit of a product (a component; its real class is not available):
 * the minimum unit's code and name and the case name, as DefaultInterfaceLogManager reads them. */
package com.dev.stms.server.model.base.basis;

public class PackageUnit {

	private String muCode;
	private String muName;
	private String caseName;

	public String getMuCode() {
		return muCode;
	}

	public void setMuCode(String muCode) {
		this.muCode = muCode;
	}

	public String getMuName() {
		return muName;
	}

	public void setMuName(String muName) {
		this.muName = muName;
	}

	public String getCaseName() {
		return caseName;
	}

	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}
}
