package com.dev.swms.server.receiving;

import java.util.Arrays;
import java.util.Date;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

import com.dev.energy.server.model.EntityFactory;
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
		inTransaction(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				company = owner(code);
				for (String type : new String[] { "PO", "MV_ASN", ASN.PO_STRAIGHT, ASN.PO_TRANSFER }) {
					billType(company, type, type + "-" + company.getId() + "-");
				}
				item = EntityFactory.getEntity(Item.class);
				item.setCode(code + "-ITEM");
				item.setName(code);
				item.setCompany(company);
				storeItem(item, "PCS");
				pcs = item.getMinPackageUnit();
				worker = worker(warehouse, code);
				dock = dock(warehouse, "RECEIVE");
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
		return load(ASN.class, asn.getId());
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
}
