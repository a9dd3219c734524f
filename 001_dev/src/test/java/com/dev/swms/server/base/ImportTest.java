/*
 * Builds small .xls workbooks with jxl, feeds them to the item and input managers, then reads the
 * stored rows back to check what each import made, updated or skipped. Every workbook comes from
 * sheet(), which leaves row 0 empty as the header row, so the rows given start at row 1. Contract
 * rates are imported after the contracts because each rate row names its contract by code, and
 * contracts are looked up in the warehouse opened by logIn.
 */
package com.dev.swms.server.base;

import java.io.File;
import java.text.SimpleDateFormat;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.springframework.aop.framework.Advised;

import com.dev.energy.server.model.EntityFactory;
import com.dev.stms.server.model.base.basis.Contract;
import com.dev.stms.server.model.base.basis.ContractRate;
import com.dev.stms.server.model.base.basis.FeeType;
import com.dev.stms.server.model.base.organization.Organization;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.service.base.InputManager;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.base.pojo.DefaultInputManager;

/** Items, contracts and contract rates imported from Excel sheets. */
public class ImportTest extends BaseDataTestCase {

	/** Each row makes or updates an item and its unit; rows of unknown owners are skipped. */
	public void testImportItems() throws Exception {
		// The owner must be stored before the import; the third row names owner A15-NONE, which is
		// never stored, so that row must make nothing.
		Structure owner = organization("A15-O", true);
		// Cells per row, in order: owner code, item code, name, unit name, convert figure, unit,
		// description, three figures, and the volume read back by getVolume. The first two rows
		// share one item and give it units of convert figure 1 and 6.
		File file = sheet(
				new String[] { "A15-O", "A15-I", "imported", "each", "1", "EA", "from excel", "1", "2", "3", "6" },
				new String[] { "A15-O", "A15-I", "imported", "case", "6", "CS", "from excel", "4", "5", "6", "120" },
				new String[] { "A15-NONE", "A15-X", "skipped", "each", "1", "EA", "", "1", "1", "1", "1" });
		ItemManager itemManager = bean("itemManager");
		itemManager.importItem(file);

		Item item = (Item) first("from Item i where i.code = :p0 and i.company.id = :p1", "A15-I", owner.getId());
		assertEquals("imported", item.getName());
		assertEquals("from excel", item.getDescription());
		PackageUnit each = unit(item, 1);
		assertEquals("EA", each.getUnit());
		assertEquals("each", each.getUnitName());
		assertEquals(1, each.getLineNO());
		assertEquals(6.0, each.getVolume(), 0);
		PackageUnit caseUnit = unit(item, 6);
		assertEquals("CS", caseUnit.getUnit());
		assertEquals(2, caseUnit.getLineNO());
		// The query filters on code only, so it proves no item A15-X was made under any company.
		assertNull(first("from Item i where i.code = :p0", "A15-X"));

		// importing again updates the item and its units in place
		itemManager.importItem(sheet(
				new String[] { "A15-O", "A15-I", "renamed", "piece", "1", "EA", "again", "1", "2", "3", "7" }));
		assertEquals("renamed", load(Item.class, item.getId()).getName());
		assertEquals("piece", unit(item, 1).getUnitName());
		assertEquals(7.0, unit(item, 1).getVolume(), 0);
		// Still two units: the row with convert figure 1 changed the name and volume of the
		// existing unit instead of adding one.
		assertEquals(2L, first("select count(u.id) from PackageUnit u where u.item.id = :p0", item.getId()));
	}

	/** Contracts of the current warehouse, once per code; rates join contract and fee type. */
	public void testImportContractsAndRates() throws Exception {
		// The contract import binds contracts to this warehouse, and the lookup below filters by
		// its id.
		Warehouse warehouse = logIn("A16-WH");
		final Organization balance = EntityFactory.getEntity(Organization.class);
		balance.setCode("A16-ORG");
		final FeeType feeType = EntityFactory.getEntity(FeeType.class);
		feeType.setName("A16-FEE");
		// The balance organisation and the fee type are stored first, so that the sheets can name
		// them by code and by name.
		inTransaction(s -> {
			commonDao.store(balance);
			commonDao.store(feeType);
			return null;
		});
		InputManager inputManager = bean("inputManager");
		// Cells: code, name, balance organisation code, start and end dates in yyyy.MM.dd, and a
		// last text cell.
		inputManager.importContract(sheet(new String[] { "A16-C", "contract", "A16-ORG", "2024.01.01", "2024.12.31", "yearly" }));
		// A second row with the same code and blank cells; the checks below show it neither
		// renames nor duplicates the contract.
		inputManager.importContract(sheet(new String[] { "A16-C", "changed", "", "", "", "" }));

		Contract contract = (Contract) first("from Contract c where c.code = :p0 and c.warehouse.id = :p1", "A16-C", warehouse.getId());
		assertEquals("contract", contract.getName());
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").parse("2024.12.31"), contract.getContractDateEnd());
		assertEquals(balance.getId(), contract.getBalance().getId());
		// This count is not limited to the warehouse, so it shows no second contract A16-C exists
		// anywhere.
		assertEquals(1L, first("select count(c.id) from Contract c where c.code = :p0", "A16-C"));

		// importContractRate is not on InputManager: run it on the bean's target in a transaction, as a proxied call would
		final DefaultInputManager target = (DefaultInputManager) ((Advised) inputManager).getTargetSource().getTarget();
		// Cells: contract code, unit, fee type name, two codes, balance type, vehicle price, an
		// empty minimum price and a last text cell.
		final File rates = sheet(new String[] { "A16-C", "TON", "A16-FEE", "PAY", "IN", "MONTH", "150.5", "", "rate" });
		inTransaction(s -> {
			target.importContractRate(rates);
			return null;
		});
		ContractRate rate = (ContractRate) first("from ContractRate r where r.contract.id = :p0", contract.getId());
		assertEquals(feeType.getId(), rate.getFeeType().getId());
		assertEquals("TON", rate.getUnit());
		assertEquals("MONTH", rate.getBalabceType());
		assertEquals(150.5, rate.getVehiclePrice(), 0);
		// The empty cell leaves the minimum price null rather than zero.
		assertNull(rate.getMinPrice());
	}

	/** A one-sheet .xls of text cells: an empty header row, then the rows. */
	private File sheet(String[]... rows) throws Exception {
		// One temp file per call; deleteOnExit removes it when the JVM ends, not when the test
		// ends.
		File file = File.createTempFile("import", ".xls");
		file.deleteOnExit();
		WritableWorkbook workbook = Workbook.createWorkbook(file);
		WritableSheet sheet = workbook.createSheet("sheet", 0);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < rows[r].length; c++) {
				// Label takes the column first, then the row; r + 1 keeps row 0 empty as the
				// header.
				sheet.addCell(new Label(c, r + 1, rows[r][c]));
			}
		}
		// The cells reach the file only through write, which has to come before close.
		workbook.write();
		workbook.close();
		return file;
	}

	/**
	 * Units of one item are told apart by convert figure, which the tests treat as unique per
	 * item.
	 */
	private PackageUnit unit(Item item, int convertFigure) {
		return (PackageUnit) first("from PackageUnit u where u.item.id = :p0 and u.convertFigure = :p1", item.getId(), convertFigure);
	}
}
