/*
 * Imports contracts and contract rates from the first sheet of a JXL workbook, reading from the
 * second row onward. Contracts are matched by code within the current warehouse from
 * WarehouseHolder. An existing contract is left unchanged, while a new one gets its dates, billing
 * organization, contract flag and warehouse before it is stored. A new contract rate is created
 * for every row and linked to a contract and fee type found by code and name. Any failure,
 * including a bad date or number, is rethrown as a RuntimeException and ends the import. Rows
 * before the failing row have already been passed to commonDao.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.stms.server.model.base.basis.Contract;
import com.dev.stms.server.model.base.basis.ContractRate;
import com.dev.stms.server.model.base.basis.FeeType;
import com.dev.stms.server.model.base.organization.Organization;
import com.dev.swms.server.service.base.InputManager;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

public class DefaultInputManager extends DefaultBaseManager implements
		InputManager {

	/**
	 * Columns, in order: code, name, billing organization code, start date, end date, description.
	 */
	public void importContract(File file) {
		try {
			Workbook workbook = Workbook.getWorkbook(file);
			Sheet sheet = workbook.getSheet(0);
			// Start and end dates must use dots, in the order year, month, day; a cell written
			// with dashes throws ParseException.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

			new SimpleDateFormat("yyyy.MM");

			// Row 0 is skipped as the header.
			for (int i = 1; i < sheet.getRows(); i++) {
				String code = sheet.getCell(0, i).getContents();
				String name = sheet.getCell(1, i).getContents();
				String balanceCode = sheet.getCell(2, i).getContents();

				String contractDateStart = sheet.getCell(3, i).getContents();
				String contractDateEnd = sheet.getCell(4, i).getContents();
				String description = sheet.getCell(5, i).getContents();

				Contract contract = new Contract();

				List<Contract> contracts = commonDao
						.findByQuery(
								"from Contract c where c.code=:code and c.warehouse.id=:warehouseID",
								new String[] { "code", "warehouseID" },
								new Object[] { code,
										WarehouseHolder.getWarehouse().getId() });
				// A matching contract only logs its row index; name, dates and organization from
				// the sheet are ignored.
				if (contracts.size() > 0) {
					contract = contracts.get(0);
					System.out.println(i + "已存在");
				} else {
					contract.setCode(code);
					contract.setName(name);
					contract.setDescription(description);

					// Empty date cells leave the date unset instead of failing to parse.
					if (!contractDateStart.equals("")
							&& contractDateStart != null) {
						contract.setContractDateStart(sdf
								.parse(contractDateStart));
					}
					if (!contractDateEnd.equals("") && contractDateEnd != null) {
						contract.setContractDateEnd(sdf.parse(contractDateEnd));
					}

					// The billing organization is matched by code across all warehouses and the
					// first match is used; with no match, balance stays unset.
					List<Organization> Organizations = commonDao
							.findByQuery("from Organization o where o.code=:code",
									new String[] { "code" },
									new Object[] { balanceCode });

					if (Organizations.size() > 0) {
						contract.setBalance(Organizations.get(0));
					}

					contract.setBeContract(true);
					contract.setWarehouse(WarehouseHolder.getWarehouse());
					commonDao.store(contract);
					System.out.println(i + "已导入");
				}

			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Columns, in order: contract code, unit, fee type name, pay or receive, in or out, balance
	 * type, vehicle price, minimum price, description.
	 */
	public void importContractRate(File file) {
		try {
			Workbook workbook = Workbook.getWorkbook(file);

			Sheet sheet = workbook.getSheet(0);
			for (int i = 1; i < sheet.getRows(); i++) {
				String contractCode = sheet.getCell(0, i).getContents();
				String unit = sheet.getCell(1, i).getContents();
				String feeType = sheet.getCell(2, i).getContents();
				String payOrReceive = sheet.getCell(3, i).getContents();
				String inOrOut = sheet.getCell(4, i).getContents();
				String balabceType = sheet.getCell(5, i).getContents();

				// An empty price cell stores null, and non-numeric text throws
				// NumberFormatException, which ends the import.
				Double vehiclePrice = sheet.getCell(6, i).getContents().equals(
						"") ? null : Double.parseDouble(sheet.getCell(6, i)
						.getContents());

				Double minPrice = sheet.getCell(7, i).getContents().equals("") ? null
						: Double.parseDouble(sheet.getCell(7, i).getContents());
				String description = sheet.getCell(8, i).getContents();

				// Rates are never matched against existing ones, so importing the same sheet twice
				// stores every rate twice.
				ContractRate contractRate = new ContractRate();

				List<Contract> contracts = commonDao.findByQuery(
						"from Contract c where c.code=:code and c.warehouse.id=:warehouseID",
						new String[] { "code", "warehouseID" },
						new Object[] { contractCode,
								WarehouseHolder.getWarehouse().getId() });

				// A contract code unknown in this warehouse still stores the rate, without a
				// contract.
				if (contracts.size() > 0) {
					contractRate.setContract(contracts.get(0));
				}

				contractRate.setUnit(unit);

				// The fee type is matched by name alone, with no warehouse filter, and the first
				// match is used.
				List<FeeType> feeTypes = commonDao.findByQuery(
						"from FeeType f where f.name=:name",
						new String[] { "name" }, new Object[] { feeType });
				if (feeTypes.size() > 0) {
					contractRate.setFeeType(feeTypes.get(0));
				}

				contractRate.setPayOrReceive(payOrReceive);
				contractRate.setInOrOut(inOrOut);
				contractRate.setBalabceType(balabceType);
				contractRate.setVehiclePrice(vehiclePrice);
				contractRate.setMinPrice(minPrice);
				contractRate.setDescription(description);
				commonDao.store(contractRate);

			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
