package com.dev.swms.server.receiving;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.Entity;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.base.StructureManager;
import com.dev.swms.server.service.receiving.ASNManager;

/**
 * Receiving fixture: a user logged in on a new warehouse, an owner made as the organisation page makes it (with its
 * work rule for the warehouse), the owner's bill types, an item with its base unit "PCS" and a worker of the user.
 */
abstract class ReceivingTestCase extends WMSTestCase {

	protected ASNManager asnManager;

	protected Warehouse warehouse;

	protected Structure company;

	protected Item item;

	protected PackageUnit pcs;

	protected Worker worker;

	protected Location dock;

	protected void setUp() throws Exception {
		super.setUp();
		asnManager = bean("asnManager");
		final String code = "RCV-" + getClass().getSimpleName() + "-" + getName();
		warehouse = logIn(code);
		company = EntityFactory.getEntity(Structure.class);
		company.setCode(code);
		company.setName(code);
		company.setBeCompany(true);
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				((StructureManager) bean("structureManager")).saveOrganization(company);
				for (String type : new String[] { "PO", "MV_ASN", ASN.PO_STRAIGHT, ASN.PO_TRANSFER }) {
					BillType billType = EntityFactory.getEntity(BillType.class);
					billType.setCompany(company);
					billType.setCode(type);
					billType.setName(type);
					billType.setPrefix(type + "-" + company.getId() + "-");
					commonDao.store(billType);
				}
				item = EntityFactory.getEntity(Item.class);
				item.setCode(code + "-ITEM");
				item.setName(code);
				item.setCompany(company);
				PackageUnit unit = EntityFactory.getEntity(PackageUnit.class);
				unit.setUnit("PCS");
				((ItemManager) bean("itemManager")).storeItem(item, unit);
				pcs = item.getMinPackageUnit();
				worker = EntityFactory.getEntity(Worker.class);
				worker.setWarehouse(warehouse);
				worker.setCode(code);
				worker.setName(code);
				worker.setUser(UserHolder.getUser());
				commonDao.store(worker);
				dock = (Location) commonDao.findByQueryUniqueResult(
						"from Location l where l.type = 'RECEIVE' and l.warehouse.id = :id", new String[] { "id" },
						new Object[] { warehouse.getId() });
				return null;
			}
		});
	}

	protected BillType billType(final String code) {
		return inTransaction(new TransactionCallback<BillType>() {
			public BillType doInTransaction(TransactionStatus status) {
				return (BillType) commonDao.findByNamedQueryUniqueResult("getBillTypeByCompanyAndCode",
						new String[] { "companyId", "code" }, new Object[] { company.getId(), code });
			}
		});
	}

	/** A new ASN of the bill type, through asnManager.storeASN (no dock given: the warehouse's receiving dock). */
	protected ASN newASN(String billTypeCode) {
		ASN asn = EntityFactory.getEntity(ASN.class);
		asn.setBillType(billType(billTypeCode));
		asn.setCompany(company);
		asn.setOrderDate(new Date());
		asnManager.storeASN(asn);
		return asn;
	}

	/** Adds a line of the item through asnManager.addASNDetail; answers the ASN as stored. */
	protected ASN addLine(ASN asn, String unit, int convertFigure, double quantity, double weight, double volume,
			String lot) {
		ASNDetail detail = EntityFactory.getEntity(ASNDetail.class);
		detail.setItem(item);
		detail.setExpectedQuantity(quantity);
		detail.setWeight(weight);
		detail.setVolume(volume);
		detail.setPO(asn.getCode());
		LotInfo lotInfo = new LotInfo();
		lotInfo.setPropC5(lot);
		detail.setLotInfo(lotInfo);
		asnManager.addASNDetail(asn.getId(), detail, unit, convertFigure);
		return reload(ASN.class, asn.getId());
	}

	/** A new ASN of bill type PO with one line of 10 PCS weighing 20 and of volume 5, activated. */
	protected ASN activeASN() {
		ASN asn = addLine(newASN("PO"), "PCS", 1, 10, 20, 5, null);
		asnManager.activeAll(Arrays.asList(asn.getId()));
		return asn;
	}

	protected Long detailId(final ASN asn) {
		return inTransaction(new TransactionCallback<Long>() {
			public Long doInTransaction(TransactionStatus status) {
				return ((ASN) commonDao.load(ASN.class, asn.getId())).getAsnDetails().iterator().next().getId();
			}
		});
	}

	protected <T extends Entity> T reload(final Class<T> type, final Long id) {
		return inTransaction(new TransactionCallback<T>() {
			public T doInTransaction(TransactionStatus status) {
				return commonDao.load(type, id);
			}
		});
	}

	protected List<?> query(final String hql, final Object... values) {
		return inTransaction(new TransactionCallback<List<?>>() {
			public List<?> doInTransaction(TransactionStatus status) {
				String[] names = new String[values.length];
				for (int i = 0; i < names.length; i++) {
					names[i] = "p" + i;
				}
				return commonDao.findByQuery(hql, names, values);
			}
		});
	}

	protected void assertBusinessError(String key, Runnable call) {
		try {
			call.run();
			fail("expected " + key);
		} catch (BusinessException e) {
			assertEquals(key, e.getMessage());
		}
	}
}
