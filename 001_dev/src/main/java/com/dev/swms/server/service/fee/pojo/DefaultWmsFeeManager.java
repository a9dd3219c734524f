/*
 * Computes storage fees and stores them as OPEN Fee records. Each entry point finds contracts by a
 * company's tmsId and a warehouse id, then takes their rates whose fee type is named 仓储费. The
 * rate's balance type decides whether and how to charge, and the amount goes to createContractFee,
 * which raises the quantity to the minimum, splits out tax and persists the fee. Pick tickets skip
 * DAY_BALANCE rates and charge the rest by storage days; ASNs and the inventory-wide run charge
 * only DAY_BALANCE rates; autoComputeAsnFee charges the given rates once each.
 */
package com.dev.swms.server.service.fee.pojo;

import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.OperationHisManager;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.sequence.service.sequence.SequenceGenerater;
import com.dev.stms.server.model.base.basis.Contract;
import com.dev.stms.server.model.base.basis.ContractRate;
import com.dev.stms.server.model.base.basis.FeeType;
import com.dev.stms.server.model.fee.Fee;
import com.dev.stms.server.model.order.Order;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.inventory.TaskLog;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.service.fee.WmsFeeManager;
import com.dev.swms.server.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DefaultWmsFeeManager extends DefaultBaseManager implements WmsFeeManager {

	private final SequenceGenerater sequenceGenerater;
	protected final OperationHisManager operationHisManager;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	public DefaultWmsFeeManager(SequenceGenerater sequenceGenerater, OperationHisManager operationHisManager) {
		this.sequenceGenerater = sequenceGenerater;
		this.operationHisManager = operationHisManager;

	}

	@SuppressWarnings("unchecked")
	public void computePickTicketFee(Long pickTicketId) {
		// 出库费用计算----按周期计算
		PickTicket pt = (PickTicket) commonDao.get(PickTicket.class, pickTicketId);
		Structure st = pt.getCompany();
		// The company's tmsId serves as the balance id for the contract lookup; with no contracts
		// nothing is charged.
		List<Contract> contracts = getContract(st.getTmsId(), pt.getWarehouse().getId());
		if (contracts.size() > 0) {
			for (Contract contract : contracts) {
				List<ContractRate> rates = getContractRate(pt.getCode(), contract);
				// 计算收入费用
				for (ContractRate rate : rates) {
					// quantity ends as the measure of the last shipped stock found; if nothing
					// shipped it stays 0.0, yet a fee with totalFee 0 is still created below.
					Date monthOneDay = null;
					double quantity = 0.0;
					// Every balance type other than DAY_BALANCE, including OUT_BALANCE and
					// unrecognised values, reaches the charging loop.
					if (rate.getBalabceType().equals("MONTH_BALANCE")) {
						monthOneDay = DateUtil.getMonthOneDay();
					} else {
						if (rate.getBalabceType().equals("OUT_BALANCE")) {
							// 出库结算按下方逻辑计费
						} else {
							if (rate.getBalabceType().equals("DAY_BALANCE")) {
								// 日结不在出库时计费
								continue;
							}
						}
					}
					double totalFee = 0;
					for (PickTicketDetail pd : pt.getPickTicketDetails()) {
						for (Task task : pd.getTasks()) {
							for (TaskLog log : task.getLogs()) {
								// Only logs that shipped something are charged; each looks up
								// stock by its source LP code and uses the first match.
								if (log.getShipQuantity() > 0) {
									List<Stock> ss = commonDao.findByQuery("from Stock s where s.LP=:lp",
											new String[] { "lp" }, new Object[] { log.getSrcLPCode() });
									if (ss.size() > 0) {
										Stock s = ss.get(0);
										double weight = s.getWeight();
										// The larger of weight and volume is the charged measure,
										// so weight 3 and volume 5 gives 5.
										if (s.getWeight() <= s.getVolume()) {
											weight = s.getVolume();
										}
										quantity = weight;
										Date storageDate = log.getStorageDate();
										// For monthly rates, when the margin from the month's
										// first day to the storage date is positive, the storage
										// date is moved to that first day.
										if (rate.getBalabceType().equals("MONTH_BALANCE")) {
											monthOneDay = DateUtil.getMonthOneDay();
											int margin = DateUtil.getMargin(monthOneDay, storageDate);
											if (margin > 0) {
												storageDate = monthOneDay;
											}
										}

										int day = DateUtil.getMargin(pt.getShipDate(), storageDate);// 收费周期
										// Each shipped log adds price × measure × days; e.g. price
										// 0.5, measure 10 and 4 days adds 20.
										totalFee += rate.getVehiclePrice() * weight * day;
									}
								}
							}
						}
					}

					Order o = null;
					// An order is linked only when the ticket has a non-null, non-empty source id.
					if (pt.getSourceId() != null && !pt.getSourceId().equals("")) {
						o = commonDao.get(Order.class, pt.getSourceId());
					}
					createContractFee(pt.getCode(), pt.getId(), "PICK_TICKET", o, rate, totalFee,
							quantity, rate.getPayOrReceive(), pt.getWarehouse());
				}
			}
			return;
		}
	}

	@SuppressWarnings("unchecked")
	public void computeAsnFee(Long asnId) {
		// 入库费用计算----按周期计算
		ASN asn = (ASN) commonDao.get(ASN.class, asnId);
		Structure st = asn.getCompany();
		List<Contract> contracts = getContract(st.getTmsId(), asn.getWarehouse().getId());
		if (contracts.size() > 0) {
			for (Contract contract : contracts) {
				List<ContractRate> rates = getContractRate(asn.getCode(), contract);
				// 计算固定
				for (ContractRate rate : rates) {
					// The charged quantity is the larger of total weight and total volume, with
					// volume winning a tie.
					double quantity = asn.getTotalweight();// 收费数量
					if (asn.getTotalweight() <= asn.getTotalVolume()) {
						quantity = asn.getTotalVolume();
					}
					// Only DAY_BALANCE rates produce a fee here; MONTH_BALANCE, OUT_BALANCE and
					// any other type are passed over.
					if (rate.getBalabceType().equals("MONTH_BALANCE")) {
						// 月结不在此计费
					} else {
						if (rate.getBalabceType().equals("OUT_BALANCE")) {
							continue;
						} else {
							if (rate.getBalabceType().equals("DAY_BALANCE")) {
								Order o = null;
								if (asn.getSourceId() != null && !asn.getSourceId().equals("")) {
									o = commonDao.get(Order.class, asn.getSourceId());
								}
								// 不足最低计费数量时，按最低数量计费
								if (quantity < rate.getMiles()) {
									quantity = rate.getMiles();
								}
								// The day count is the margin from receipt to now plus one. For
								// example, price 2, quantity 10 and 3 days give 60, which becomes
								// 100 if the minimum price is 100.
								int day = DateUtil.getMargin(new Date(), asn.getReceivedDate()) + 1;// 收费周期
								double totalFee = rate.getVehiclePrice() * day * quantity;
								// 不足最低费用时，按最低费用计费
								if (totalFee < (rate.getMinPrice() == null ? 0 : rate.getMinPrice())) {
									totalFee = rate.getMinPrice();
								}
								Fee fee = createContractFee(asn.getCode(), asn.getId(), "ASN", o, rate, totalFee,
										quantity, rate.getPayOrReceive(), asn.getWarehouse());
								// The description records the charged day count, e.g. 3天.
								fee.setDescription(new StringBuilder().append(day).append("天").toString());
							}
						}
					}
				}
			}
			return;
		}
	}

	/**
	 * 入库自动计费: ASN收货关闭时按自动计费的入库费率各生成一笔费用, 计费数量取重量与体积中的大者
	 */
	public void autoComputeAsnFee(Long asnId, List<Long> rateIds) {
		ASN asn = (ASN) commonDao.get(ASN.class, asnId);
		Order o = null;
		// Here only a null source id is excluded; an order lookup is attempted otherwise.
		if (asn.getSourceId() != null) {
			o = commonDao.get(Order.class, asn.getSourceId());
		}
		for (Long rateId : rateIds) {
			ContractRate rate = commonDao.get(ContractRate.class, rateId);
			// For example, weight 8 and volume 12 give 12, raised to 20 if miles is 20; at price
			// 1.5 that is 30 before the minimum-price check.
			double quantity = Math.max(asn.getTotalweight(), asn.getTotalVolume());
			// 不足最低计费数量时，按最低数量计费
			if (quantity < rate.getMiles()) {
				quantity = rate.getMiles();
			}
			// There is no day factor: each rate is charged price × quantity exactly once.
			double totalFee = rate.getVehiclePrice() * quantity;
			// 不足最低费用时，按最低费用计费
			if (totalFee < (rate.getMinPrice() == null ? 0 : rate.getMinPrice())) {
				totalFee = rate.getMinPrice();
			}
			createContractFee(asn.getCode(), asn.getId(), "ASN", o, rate, totalFee, quantity,
					rate.getPayOrReceive(), asn.getWarehouse());
		}
	}

	/**
	 * Returns every contract whose balance id and warehouse id both match; the list is empty when
	 * none do.
	 */
	@SuppressWarnings("unchecked")
	public List<Contract> getContract(Long balanceId, Long warehouseId) {
		List<Contract> contracts = commonDao
				.findByQuery(
						"from Contract c where c.balance.id=:balanceId and c.warehouse.id=:warehouseId",
						new String[] { "balanceId", "warehouseId" }, new Object[] { balanceId, warehouseId });
		return contracts;
	}

	/**
	 * Returns the contract's rates whose fee type name is 仓储费; the code argument takes no part in
	 * the query.
	 */
	@SuppressWarnings("unchecked")
	public List<ContractRate> getContractRate(String code, Contract contract) {
		List<ContractRate> rates = commonDao
				.findByQuery(
						"from ContractRate c where c.contract.id=:id and c.feeType.name='仓储费'",
						new String[] { "id" }, new Object[] { contract.getId() });
		rates.size();
		return rates;
	}

	/**
	 * Builds and stores one OPEN fee for a bill. The quantity is raised to the rate's miles
	 * minimum, but totalFee is stored as given, so callers apply their own price floors first. Fee
	 * and operator dates are now, the operator is system, and a non-null order supplies the
	 * department and order id.
	 */
	public Fee createContractFee(String code, Long billId, String billObject, Order o, ContractRate rate,
			Double totalFee, double quantity, String payOrReceive, Warehouse w) {
		// 不足最低计费数量时，按最低数量计费
		if (quantity < rate.getMiles()) {
			quantity = rate.getMiles();
		}
		Fee fee = EntityFactory.getEntity(Fee.class);
		fee.setBillCode(code);
		fee.setBillId(billId);
		fee.setBillObject(billObject);
		fee.setAccount(rate.getContract().getBalance());
		fee.setFeeName(rate.getFeeType());
		fee.setQuantity(quantity);

		fee.setPrice(rate.getVehiclePrice());
		fee.setTotalFee(totalFee);
		fee.setStatus("OPEN");

		FeeType ft = rate.getFeeType();
		fee.setTax(ft.getTaxRate());
		// totalFee is treated as tax-inclusive with the fee type's rate as a percentage: totalFee
		// 113 at tax 13 gives noTaxFee 100 and taxFee 13.
		fee.setNoTaxFee(fee.getTotalFee() / (1.0 + fee.getTax() / 100.0));
		fee.setTaxFee(fee.getNoTaxFee() * fee.getTax() / 100.0);
		fee.setFeeDate(new Date());
		fee.setOperator("system");
		fee.setOperatorDate(new Date());
		fee.setPayOrReceive(payOrReceive);
		fee.setUnit(rate.getUnit());
		if (o != null) {
			fee.setGeneralDepartment(o.getDepartment());
			fee.setOrderId(o.getId());
		}
		fee.setWarehouse(w);
		// The rate reference is stored as id:price; e.g. rate 5 at price 2.5 gives 5:2.5;.
		fee.setRateId(rate.getId() + ":" + rate.getVehiclePrice() + ";");
		commonDao.store(fee);
		return fee;
	}

	/**
	 * Charges daily storage for all inventory on hand. Inventory is grouped by company and
	 * warehouse, and only pairs with contracts are charged. For each pair, a second query sums LP
	 * weight and volume per SOI and takes the latest storage date. The ASN whose code equals the
	 * SOI supplies the bill id and source order, and each DAY_BALANCE rate creates a fee on the
	 * contract's warehouse.
	 */
	@SuppressWarnings("unchecked")
	public void computeWarehouseFee() {
		System.out.println("join....".concat(new Date() + ""));
		String companyHql = "select inv.itemKeyInventory.itemKey.item.company.id,inv.location.warehouse.id"
				+ " from Inventory inv "
				+ " group by inv.itemKeyInventory.itemKey.item.company.id,inv.location.warehouse.id";
		List<Object[]> objCompanys = commonDao.findByQuery(companyHql);
		for (Object[] objCompany : objCompanys) {
			Long companyId = (Long) objCompany[0];
			Long warehouseId = (Long) objCompany[1];
			List<Contract> contracts = getContract(commonDao.load(Structure.class, companyId).getTmsId(), warehouseId);
			if (contracts.size() > 0) {
				// The company and warehouse ids are Longs concatenated straight into the HQL text.
				String hql = "select sum(inv.qtyOfMasterPack),sum(inv.LP.weight"
						+ "),sum(inv.LP.volume),inv.SOI,max(inv.storageDate) from Inventory inv "
						+ " where inv.itemKeyInventory.itemKey.item.company.id=" + companyId
						+ " and inv.location.warehouse.id=" + warehouseId
						+ " group by inv.SOI,inv.location.warehouse.id";
				List<Object[]> objs = commonDao.findByQuery(hql);
				for (Object[] obj : objs) {
					// Each row holds the master-pack sum, weight sum, volume sum, SOI and latest
					// storage date; the sums are read as Double.
					@SuppressWarnings("unused")
					double num = (Double) obj[0];
					double weight = (Double) obj[1];
					double volume = (Double) obj[2];
					String soi = (String) obj[3];
					Date storageDate = (Date) obj[4];
					List<ASN> asns = commonDao
							.findByQuery(
									"from ASN asn where asn.code=:code and asn.company.id=:companyId and asn.warehouse.id=:warehouseId",
									new String[] { "code", "companyId", "warehouseId" }, new Object[] { soi, companyId,
											warehouseId });
					Long sourceId = null;
					Long asnId = null;
					// With no matching ASN the fee gets a null bill id and no order.
					if (asns.size() > 0) {
						ASN asn = asns.get(0);
						sourceId = asn.getSourceId();
						asnId = asn.getId();
					}
					for (Contract contract : contracts) {
						List<ContractRate> rates = getContractRate(soi, contract);
						// 计算固定
						for (ContractRate rate : rates) {
							double quantity = weight;// 收费数量
							if (weight <= volume) {
								quantity = volume;
							}
							if (rate.getBalabceType().equals("MONTH_BALANCE")) {
								// 月结不在此计费
							} else {
								if (rate.getBalabceType().equals("OUT_BALANCE")) {
									continue;
								} else {
									if (rate.getBalabceType().equals("DAY_BALANCE")) {
										Order o = null;
										if (sourceId != null && !sourceId.equals("")) {
											o = commonDao.get(Order.class, sourceId);
										}
										// 不足最低计费数量时，按最低数量计费
										if (quantity < rate.getMiles()) {
											quantity = rate.getMiles();
										}
										// Here day is used only in the description: totalFee is
										// price × quantity with no day factor, so price 2 and
										// quantity 10 give 20 on any day.
										int day = DateUtil.getMargin(new Date(), storageDate) + 1;// 收费周期
										double totalFee = rate.getVehiclePrice() * quantity;
										// 不足最低费用时，按最低费用计费
										if (totalFee < (rate.getMinPrice() == null ? 0 : rate.getMinPrice())) {
											totalFee = rate.getMinPrice();
										}
										Fee fee = createContractFee(soi, asnId, "ASN", o, rate, totalFee, quantity,
												rate.getPayOrReceive(), contract.getWarehouse());
										// The description reads 第N天, marking the Nth storage day.
										fee.setDescription(new StringBuilder().append("第").append(day).append("天")
												.toString());
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
