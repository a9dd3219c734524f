/*
 * Models a party record with a code, names, address and contact. Four independent role flags mark
 * it as carrier, customer, supplier or company, and it holds two sets of per-warehouse work rules.
 * Most non-trivial methods run the same scan over the company or customer rule set: skip each rule
 * whose warehouse id differs from the id of WarehouseHolder.getWarehouse(), then read from the
 * first match. When nothing matches, boolean settings fall back to false, object lookups to null
 * and turnover modes to an empty string. Identity for equals and hashCode rests on code alone.
 */
package com.dev.swms.server.model.base;

import com.dev.energy.server.model.Entity;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.model.rules.CustomerWorkRule;
import com.dev.swms.server.model.rules.LotRule;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Structure extends Entity {

	private static final long serialVersionUID = 1L;
	private String code;
	private String name;
	private String shortName;
	private Address address;
	private Contact contact;
	private String description;
	/**
	 * Starts as true, so a new instance counts as disabled until setDisabled(false) is called.
	 */
	private boolean disabled = true;

	/**
	 * All four role flags start false and nothing links them, so more than one can be true at
	 * once.
	 */
	private boolean beCarrier = false;
	private boolean beCustomer = false;
	private boolean beSupplier = false;
	private boolean beCompany = false;

	/**
	 * Scanned by the company-side lookups below. It must be non-null before any of them run,
	 * because they call iterator() on it directly. Each element's warehouse id is compared with
	 * the current warehouse id.
	 */
	private Set<CompanyWorkRule> companyWorkRules;

	public Set<CompanyWorkRule> getCompanyWorkRules() {
		return (companyWorkRules);
	}

	public void setCompanyWorkRules(Set<CompanyWorkRule> companyWorkRules) {
		this.companyWorkRules = companyWorkRules;
	}

	/**
	 * Scanned by getCustomerWorkRule, isBeShipLimit, getCustomerTurnOverMode,
	 * isBeAllowed2ChangePickLot and isShipPart, which need it to be non-null in the same way as
	 * the company set.
	 */
	private Set<CustomerWorkRule> customerWorkRules;

	public Set<CustomerWorkRule> getCustomerWorkRules() {
		return (customerWorkRules);
	}

	public void setCustomerWorkRules(Set<CustomerWorkRule> customerWorkRules) {
		this.customerWorkRules = customerWorkRules;
	}

	// Rule belonging to the current warehouse, or null if there is none.
	public CompanyWorkRule getCompanyWorkRule() {
		// The do-while returns null as soon as the iterator runs dry. Otherwise it stops on the
		// first rule whose warehouse id equals the current one. Example: with rules for warehouse
		// ids 1 and 2 and current id 2, the first pass skips id 1 and the second pass returns the
		// id-2 rule. With current id 3, both are skipped and null comes back. If two rules share
		// the current id, the set's iteration order picks which one is returned.
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		return companyWorkRule;
	}

	/**
	 * Same first-match scan as getCompanyWorkRule, run over the customer rule set.
	 */
	public CustomerWorkRule getCustomerWorkRule() {
		Iterator iterator = this.getCustomerWorkRules().iterator();

		CustomerWorkRule customerWorkRule;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			customerWorkRule = (CustomerWorkRule) iterator.next();
		} while (!customerWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		return customerWorkRule;
	}

	/**
	 * result stays false unless a matching company rule is found, and only then takes that rule's
	 * flag. The other boolean lookups follow this pattern and differ only in the set scanned and
	 * the flag read.
	 */
	public boolean isBeAllowed2ChangePutLoc() {
		boolean result = false;
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = companyWorkRule.isBeAllowed2ChangePutLoc();
		return result;
	}

	public boolean isBeAllowed2ChangePickLoc() {
		boolean result = false;
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = companyWorkRule.isBeAllowed2ChangePickLoc();
		return result;
	}

	/**
	 * Returns the matching rule's lot rule. Null also comes back when no rule matches the current
	 * warehouse, so a null result does not by itself show which case occurred.
	 */
	public LotRule getLotRule() {
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		return companyWorkRule.getLotRule();
	}

	public boolean isBeRevLimit() {
		boolean result = false;
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = companyWorkRule.isBeRevLimit();
		return result;
	}

	/**
	 * Reads the customer rule set, while the neighbouring limit and split flags read company
	 * rules.
	 */
	public boolean isBeShipLimit() {
		boolean result = false;
		Iterator iterator = this.getCustomerWorkRules().iterator();

		CustomerWorkRule customerWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			customerWorkRule = (CustomerWorkRule) iterator.next();
		} while (!customerWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = customerWorkRule.isBeShipLimit();
		return result;
	}

	public boolean isBePackagedFollowASN() {
		boolean result = false;
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = companyWorkRule.isBePackagedFollowASN();
		return result;
	}

	public boolean isBeAllowedSplitLPForAllocate() {
		boolean result = false;
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = companyWorkRule.isBeAllowedSplitLPForAllocate();
		return result;
	}

	public boolean isBeAllowedSplitPUForAllocate() {
		boolean result = false;
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = companyWorkRule.isBeAllowedSplitPUForAllocate();
		return result;
	}

	public boolean isCheckReceiveCode() {
		boolean result = false;
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = companyWorkRule.isCheckReceiveCode();
		return result;
	}

	public boolean isCheckReceiveDate() {
		boolean result = false;
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = companyWorkRule.isCheckReceiveDate();
		return result;
	}

	/**
	 * Falls back to an empty string instead of null when no company rule matches. A matching
	 * rule's own value is passed through unchanged.
	 */
	public String getCompanyTurnOverMode() {
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return "";
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		return companyWorkRule.getCompanyTurnOverMode();
	}

	/**
	 * Customer-side twin of getCompanyTurnOverMode, with the same empty-string fallback.
	 */
	public String getCustomerTurnOverMode() {
		Iterator iterator = this.getCustomerWorkRules().iterator();

		CustomerWorkRule customerWorkRule;
		do {
			if (!iterator.hasNext()) {
				return "";
			}

			customerWorkRule = (CustomerWorkRule) iterator.next();
		} while (!customerWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		return customerWorkRule.getCustomerTurnOverMode();
	}

	public boolean isBatchPickingSupply() {
		boolean result = false;
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = companyWorkRule.isBatchPickingSupply();
		return result;
	}

	public boolean isBeAsnQuality() {
		boolean result = false;
		Iterator iterator = this.getCompanyWorkRules().iterator();

		CompanyWorkRule companyWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			companyWorkRule = (CompanyWorkRule) iterator.next();
		} while (!companyWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = companyWorkRule.isBeAsnQuality();
		return result;
	}

	/**
	 * Read from the customer rule set, although the change-location flags above read company
	 * rules.
	 */
	public boolean isBeAllowed2ChangePickLot() {
		boolean result = false;
		Iterator iterator = this.getCustomerWorkRules().iterator();

		CustomerWorkRule customerWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			customerWorkRule = (CustomerWorkRule) iterator.next();
		} while (!customerWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = customerWorkRule.isBeAllowed2ChangePickLot();
		return result;
	}

	public String getShortName() {
		return (shortName);
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * Protected, so only subclasses and same-package classes can create an instance, which starts
	 * with no fields set.
	 */
	protected Structure() {
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Customer-rule lookup that returns false when no rule matches the current warehouse.
	 */
	public boolean isShipPart() {
		boolean result = false;
		Iterator iterator = this.getCustomerWorkRules().iterator();

		CustomerWorkRule customerWorkRule;
		do {
			if (!iterator.hasNext()) {
				return result;
			}

			customerWorkRule = (CustomerWorkRule) iterator.next();
		} while (!customerWorkRule.getWarehouse().getId()
				.equals(WarehouseHolder.getWarehouse().getId()));

		result = customerWorkRule.isShipPart();
		return result;
	}

	public boolean isDisabled() {
		return (disabled);
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * Hashes code only, matching equals. Changing code while an instance sits in a hash-based
	 * collection moves its hash and strands the entry.
	 */
	public int hashCode() {
		return new HashCodeBuilder().append(this.code).toHashCode();
	}

	public boolean isBeCarrier() {
		return beCarrier;
	}

	public void setBeCarrier(boolean beCarrier) {
		this.beCarrier = beCarrier;
	}

	public boolean isBeCustomer() {
		return beCustomer;
	}

	public void setBeCustomer(boolean beCustomer) {
		this.beCustomer = beCustomer;
	}

	public boolean isBeSupplier() {
		return beSupplier;
	}

	public void setBeSupplier(boolean beSupplier) {
		this.beSupplier = beSupplier;
	}

	public boolean isBeCompany() {
		return beCompany;
	}

	public void setBeCompany(boolean beCompany) {
		this.beCompany = beCompany;
	}

	/**
	 * Compares code only, through getCode() on the other side. Two instances with equal codes,
	 * null included, are equal whatever their role flags, names or rules. A null argument fails
	 * instanceof and yields false.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof Structure)) {
			return false;
		} else {
			Structure castOther = (Structure) other;
			return (new EqualsBuilder()).append(code, castOther.getCode()).isEquals();
		}
	}

	/**
	 * Stored and returned as is; no logic in this class reads it.
	 */
	private Long tmsId;

	public Long getTmsId() {
		return (tmsId);
	}

	public void setTmsId(Long tmsId) {
		this.tmsId = tmsId;
	}
}
