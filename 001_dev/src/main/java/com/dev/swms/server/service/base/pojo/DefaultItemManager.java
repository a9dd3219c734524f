/*
 * Maintains warehouse items and their related records through commonDao. It covers saving items
 * with a default smallest package unit, editing and removing package units subject to usage
 * counts, soft-disabling and reactivating items, and managing suppliers and BOM components. The
 * core lookup is getItemKey: formatLotInfo normalises the lot attributes, getHqlByItemKey builds a
 * query that matches every attribute exactly, and the method then returns the matching ItemKey or
 * creates one with a lot from codeManager. queryBOM clears a temporary table, then walks the
 * component tree, subtracting on-hand stock at each level and recording leaf shortages through
 * storeTempBOM. importItem upserts items and package units from the first sheet of a jxl workbook.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.exception.OriginalBusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.server.model.base.BOMComponent;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.TempBOM;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.rules.LotRule;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.sequence.BussinessCodeManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Stateless apart from the injected code manager and one shared date pattern; every read and write
 * goes through the inherited commonDao.
 */
public class DefaultItemManager extends DefaultBaseManager implements ItemManager {
	/**
	 * Used only in getItemKey, to generate a lot number when no stored key matches the requested
	 * attributes.
	 */
	protected final BussinessCodeManager codeManager;
	/**
	 * Shared pattern that keeps only the day part; getItemKey clones it before use because
	 * SimpleDateFormat holds mutable parsing state and is not thread-safe.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	public DefaultItemManager(BussinessCodeManager manager) {
		this.codeManager = manager;
	}

	/**
	 * A new item is stored as given; an existing item has only the listed fields copied onto its
	 * loaded instance, so fields not copied here (package units, suppliers, disabled flag) keep
	 * their stored values.
	 */
	public void storeItem(Item item,PackageUnit packageUnit) {
		if (item.isNew()) {
			commonDao.store(item);
		} else {
			Item dbItem = (Item) commonDao.load(Item.class, item.getId());
			dbItem.setCode(item.getCode());
			dbItem.setCompany(item.getCompany());
			dbItem.setDescription(item.getDescription());
			dbItem.setName(item.getName());
			dbItem.setSpecs(item.getSpecs());
			dbItem.setLotRule(item.getLotRule());
			dbItem.setValidPeriod(item.getValidPeriod());
			dbItem.setAlertLeadingDays(item.getAlertLeadingDays());
			dbItem.setFeeType(item.getFeeType());
			dbItem.setIsBOM(item.getIsBOM());
			dbItem.setLargeClass(item.getLargeClass());
			dbItem.setCenterClass(item.getCenterClass());
			dbItem.setSmallClass(item.getSmallClass());
			dbItem.setSingleItem(item.isSingleItem());
			dbItem.setBeWeight(item.isBeWeight());
			dbItem.setPrice(item.getPrice());
			dbItem.setStrExtend1(item.getStrExtend1());
			dbItem.setStrExtend2(item.getStrExtend2());
			commonDao.store(dbItem);
		}
		// Reloads by id so the package unit logic below works on the persisted instance, whether
		// the item was new or updated.
		item = (Item) commonDao.load(Item.class, item.getId());
		PackageUnit minUnit = item.getMinPackageUnit();
		if (minUnit == null) {
			packageUnit.setLineNO(1);
			//默认为0，可以修改
			packageUnit.setLength(0D);
			packageUnit.setWidth(0D);
			packageUnit.setHeight(0D);
			packageUnit.setWeight(0D);
			packageUnit.setVolume(0D);
			packageUnit.setArea(0D);
			packageUnit.setConvertFigure(1);
			item.addPackageUnit(packageUnit); // 添加一个默认的最小包装单位
		} else {
			minUnit.setUnit(packageUnit.getUnit());
		}
		if (item.getLotRule() == null){
			item.setLotRule(null);
		}
		commonDao.store(item);
		LocalizedMessage.addMessage("item.save.success",
				new String[] { item.getCode() });
	}

	/**
	 * Rejects the unit if any of its three pallet formats is present but fails verify(); all three
	 * failures report the same message key.
	 */
	public void addPackageUnit(Long itemId, PackageUnit packageUnit) {
		if (packageUnit.getLpFormat1() != null && !packageUnit.getLpFormat1().verify()){
			throw new BusinessException("pakcageUnit.fullLPQuantity.input");		
		}
		if (packageUnit.getLpFormat2() != null && !packageUnit.getLpFormat2().verify()){
			throw new BusinessException("pakcageUnit.fullLPQuantity.input");	
		}
		if (packageUnit.getLpFormat3() != null && !packageUnit.getLpFormat3().verify()){
			throw new BusinessException("pakcageUnit.fullLPQuantity.input");	
		}
		Item item = (Item) commonDao.load(Item.class, itemId);
		// For a new unit, any unit that Item.getPackageUnit reports as already matching it blocks
		// the add.
		if (packageUnit.isNew()) { // 新增
			PackageUnit dbUnit = item.getPackageUnit(packageUnit);
			if (dbUnit != null) {
				throw new BusinessException("packageUnit.hasConvertFigure.error");
			}
			item.addPackageUnit(packageUnit);
		} else { // 修改
			PackageUnit dbUnit = (PackageUnit) commonDao.load(PackageUnit.class,packageUnit.getId());
			// When editing, a match is a conflict only if it is a different unit; a unit matching
			// itself is allowed.
			PackageUnit cdUnit = item.getPackageUnit(packageUnit);
			if (cdUnit != null && !cdUnit.getId().equals(dbUnit.getId())){
				throw new BusinessException("packageUnit.hasConvertFigure.error");
			} else {
				if (dbUnit.getConvertFigure() == 1 && packageUnit.getConvertFigure() != 1){
					throw new BusinessException("packageUnit.convertFigure.error");
				} else if (dbUnit.getConvertFigure() != 1 && packageUnit.getLineNO() == 1){
					throw new BusinessException("packageUnit.lineNO.error");
				}
				dbUnit.setConvertFigure(packageUnit.getConvertFigure());
				dbUnit.setUnit(packageUnit.getUnit());
				dbUnit.setLength(packageUnit.getLength());
				dbUnit.setWidth(packageUnit.getWidth());
				dbUnit.setHeight(packageUnit.getHeight());
				dbUnit.setWeight(packageUnit.getWeight());
				dbUnit.setVolume(packageUnit.getVolume());
				dbUnit.setArea(packageUnit.getArea());
				dbUnit.setAllowLP(packageUnit.isAllowLP());
				dbUnit.setAtLeastLPQty(packageUnit.getAtLeastLPQty());
				dbUnit.setPrecision(packageUnit.getPrecision());
				if(dbUnit.getConvertFigure()==1){
					dbUnit.setLineNO(1);
				}else{
					dbUnit.setLineNO(packageUnit.getLineNO());
				}
				dbUnit.setLpFormat1(packageUnit.getLpFormat1());
				dbUnit.setLpFormat2(packageUnit.getLpFormat2());
				dbUnit.setLpFormat3(packageUnit.getLpFormat3());
			}
		}
		commonDao.store(item);
		LocalizedMessage
				.addMessage("item.packageUnit.add.success", new String[] {
						item.getCode(), packageUnit.getUnit() });
	}

	/**
	 * Only the first id in the list is processed, and an empty list makes get(0) throw. Units with
	 * figure 1 are never removed; other units are removed only when no ASN detail, pick ticket
	 * detail, wave document detail or inventory row refers to them.
	 */
	public void removePackageUnit(Long itemId, List<Long> packageUnitIds) {
		Item item = (Item) commonDao.load(Item.class, itemId);
		Long id = packageUnitIds.get(0);
		PackageUnit unit = (PackageUnit) commonDao.load(PackageUnit.class, id);
		if(unit.getConvertFigure() != 1){
			// Each count goes through String.valueOf and then Long.valueOf, so whatever numeric
			// type the named query returns is accepted as long as it prints as an integer; a null
			// result would become "null" and fail to parse.
			Long count_rvd = Long.valueOf(String.valueOf((Object) commonDao.findByNamedQueryUniqueResult(
					"getASNDetailsCountByPackageUnitId", 
					new String[] { "packageUnitId" }, new Long[] {id })));
			Long count_ptd = Long.valueOf(String.valueOf((Object) commonDao.findByNamedQueryUniqueResult(
					"getPickTicketDetailsCountByPackageUnitId", 
					new String[] { "packageUnitId" }, new Long[] {id })));
			Long count_wdd = Long.valueOf(String.valueOf((Object) commonDao.findByNamedQueryUniqueResult(
					"getWaveDocDetailsCountByPackageUnitId", 
					new String[] { "packageUnitId" }, new Long[] {id })));
			Long count_inv = Long.valueOf(String.valueOf((Object) commonDao.findByNamedQueryUniqueResult(
					"getInventoryCountByPackageUnitId", 
					new String[] { "packageUnitId" }, new Long[] {id })));
			// For example, counts 0, 0, 0 and 2 sum to 2, so the unit is reported as in use and
			// the exception is thrown.
			if(count_rvd + count_ptd + count_wdd + count_inv == 0){
				item.getPackageUnits().remove(unit);
				commonDao.store(item);
				LocalizedMessage.addMessage("item.packageUnit.remove.success",new String[] {
						item.getCode(), unit.getUnit() });
			}else{
				throw new OriginalBusinessException("该包装使用中，不能删除！");
			}
		}else{
			throw new OriginalBusinessException("折算系数为[1]的货品包装单位不能删除！");
		}
	}

	/**
	 * Returns "" when the map has no "item.id", when the item has no units, or when it has no
	 * smallest unit; otherwise it returns that unit's text.
	 */
	public String getSmallestPackageUnit(Map map) {
		Long itemId = (Long) map.get("item.id");
		if (itemId == null)
			return "";
		Item item = (Item) load(Item.class, itemId);
		if (item.getPackageUnits().size() == 0 || item.getMinPackageUnit() == null)
			return "";
		return item.getMinPackageUnit().getUnit();
	}

	/**
	 * Soft-disables each item that has no inventory log, ASN detail or pick ticket detail rows.
	 * Items that are still referenced are left unchanged, and the outcome of every item is
	 * reported in one combined message.
	 */
	@Override
	public void deleteAll(List<Long> itemIds) {
		String errMsg = "";
		for (Long id : itemIds) {
			Long count_log = Long.valueOf(String.valueOf((Object) commonDao.findByNamedQueryUniqueResult(
					"getInventoryLogCountByItemId", 
					new String[] { "itemId" }, new Long[] {id })));
			Long count_rvd = Long.valueOf(String.valueOf((Object) commonDao.findByNamedQueryUniqueResult(
					"getASNDetailsCountByItemID", 
					new String[] { "itemId" }, new Long[] {id })));
			Long count_ptd = Long.valueOf(String.valueOf((Object) commonDao.findByNamedQueryUniqueResult(
					"getPickTicketDetailsCountByItemID", 
					new String[] { "itemId" }, new Long[] {id })));
			Item item = (Item) commonDao.load(Item.class, id);
			// The messages are concatenated in list order; for items A (unreferenced) and B
			// (referenced) the text becomes "A 货品失效成功;B 货品失效失败;".
			if(count_log+count_rvd+count_ptd==0){
				item.setDisabled(true);
				errMsg = errMsg + item.getCode() +" 货品失效成功;";
			}else{
				errMsg = errMsg + item.getCode() +" 货品失效失败;";
			}			
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	/**
	 * Find-or-create for a lot key. It normalises and optionally verifies the lot attributes,
	 * drops SOI and storage date according to company settings, and queries for an exact match on
	 * all attributes. If none is found, it stores a new key with a generated lot number.
	 */
	public ItemKey getItemKey(ItemKey itemKey, Boolean verifyLot) {
		SimpleDateFormat sdf = (SimpleDateFormat) this.sdf.clone();
		// The item is loaded before formatLotInfo and loaded again afterwards, because
		// formatLotInfo only reassigns its own local reference and never the key's item.
		itemKey.setItem((Item) commonDao.load(Item.class, itemKey.getItem()
				.getId()));
		formatLotInfo(itemKey.getItem(), itemKey.getLotInfo(), verifyLot);
		itemKey.setItem((Item) commonDao.load(Item.class, itemKey.getItem()
				.getId()));
		// The company flags decide which receipt fields take part in the key. With date only, SOI
		// is cleared; with code only, storage date is cleared; with neither, both are cleared;
		// with both, both are kept.
		if(itemKey.getItem().getCompany().isCheckReceiveDate() && !itemKey.getItem().getCompany().isCheckReceiveCode()){
			itemKey.setSOI(null);
		}else if(!itemKey.getItem().getCompany().isCheckReceiveDate() && itemKey.getItem().getCompany().isCheckReceiveCode()){
			itemKey.setStorageDate(null);
		}else if(!itemKey.getItem().getCompany().isCheckReceiveDate() && !itemKey.getItem().getCompany().isCheckReceiveCode()){
			itemKey.setStorageDate(null);
			itemKey.setSOI(null);
		}
		// The parameters bound below must match the HQL exactly: a name is added only when the
		// value is non-null, which is exactly when getHqlByItemKey writes ":name" instead of IS
		// NULL.
		String hql = getHqlByItemKey(itemKey);
		List<String> params = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		// 文本批号属性与SOI作为命名参数绑定
		if(itemKey.getLotInfo().getPropC1()!=null){
			params.add("propC1");
			values.add(itemKey.getLotInfo().getPropC1());
		}
		if(itemKey.getLotInfo().getPropC2()!=null){
			params.add("propC2");
			values.add(itemKey.getLotInfo().getPropC2());
		}
		if(itemKey.getLotInfo().getPropC3()!=null){
			params.add("propC3");
			values.add(itemKey.getLotInfo().getPropC3());
		}
		if(itemKey.getLotInfo().getPropC4()!=null){
			params.add("propC4");
			values.add(itemKey.getLotInfo().getPropC4());
		}
		if(itemKey.getLotInfo().getPropC5()!=null){
			params.add("propC5");
			values.add(itemKey.getLotInfo().getPropC5());
		}
		if(itemKey.getLotInfo().getPropC6()!=null){
			params.add("propC6");
			values.add(itemKey.getLotInfo().getPropC6());
		}
		if(itemKey.getLotInfo().getPropC7()!=null){
			params.add("propC7");
			values.add(itemKey.getLotInfo().getPropC7());
		}
		if(itemKey.getLotInfo().getPropC8()!=null){
			params.add("propC8");
			values.add(itemKey.getLotInfo().getPropC8());
		}
		if(itemKey.getLotInfo().getPropC9()!=null){
			params.add("propC9");
			values.add(itemKey.getLotInfo().getPropC9());
		}
		if(itemKey.getSOI()!=null){
			params.add("SOI");
			values.add(itemKey.getSOI());
		}
		// Dates are formatted and parsed back with the day-only pattern, so time of day is
		// dropped; a timestamp at 15:30 becomes midnight of the same day in the default time zone
		// and matches keys stored the same way.
		try{
			if(itemKey.getLotInfo().getPropD1()!=null)
			{
				params.add("propD1");
				values.add(sdf.parse(sdf.format(itemKey.getLotInfo().getPropD1())));
			}
			if(itemKey.getLotInfo().getPropD2()!=null)
			{
				params.add("propD2");
				values.add(sdf.parse(sdf.format(itemKey.getLotInfo().getPropD2())));
			}
			if(itemKey.getLotInfo().getPropD3()!=null)
			{
				params.add("propD3");
				values.add(sdf.parse(sdf.format(itemKey.getLotInfo().getPropD3())));
			}
			if(itemKey.getStorageDate()!=null){
				params.add("storageDate");
				values.add(sdf.parse(sdf.format(itemKey.getStorageDate())));
			}
			
		}catch (ParseException e) {
			e.printStackTrace();
		}
		// Expects at most one row, which depends on keys being created only through this path when
		// no match exists.
		ItemKey dbKey = (ItemKey) commonDao.findByQueryUniqueResult(hql, params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
		// For a new key, the lot attributes are copied from the request, and the dates are
		// truncated to the day in the same way as the lookup, so a later call with the same values
		// finds this key.
		if (dbKey == null) {
			dbKey = EntityFactory.getEntity(ItemKey.class);
			String lot = codeManager.generateLot();
			dbKey.setLot(lot);
			dbKey.setLotInfo(new LotInfo());
			dbKey.getLotInfo().setPropC1(itemKey.getLotInfo().getPropC1());
			dbKey.getLotInfo().setPropC2(itemKey.getLotInfo().getPropC2());
			dbKey.getLotInfo().setPropC3(itemKey.getLotInfo().getPropC3());
			dbKey.getLotInfo().setPropC4(itemKey.getLotInfo().getPropC4());
			dbKey.getLotInfo().setPropC5(itemKey.getLotInfo().getPropC5());
			dbKey.getLotInfo().setPropC6(itemKey.getLotInfo().getPropC6());
			dbKey.getLotInfo().setPropC7(itemKey.getLotInfo().getPropC7());
			dbKey.getLotInfo().setPropC8(itemKey.getLotInfo().getPropC8());
			dbKey.getLotInfo().setPropC9(itemKey.getLotInfo().getPropC9());
			dbKey.getLotInfo().setPropN1(itemKey.getLotInfo().getPropN1());
			dbKey.getLotInfo().setPropN2(itemKey.getLotInfo().getPropN2());
			dbKey.getLotInfo().setPropN3(itemKey.getLotInfo().getPropN3());
			dbKey.getLotInfo().setPropL1(itemKey.getLotInfo().getPropL1());
			dbKey.getLotInfo().setPropLC1(itemKey.getLotInfo().getPropLC1());
			dbKey.getLotInfo().setPropLC2(itemKey.getLotInfo().getPropLC2());
			dbKey.getLotInfo().setPropLC3(itemKey.getLotInfo().getPropLC3());
			try{
				dbKey.getLotInfo().setPropD1(itemKey.getLotInfo().getPropD1() == null ? null :sdf.parse(sdf.format(itemKey.getLotInfo().getPropD1())));
				dbKey.getLotInfo().setPropD2(itemKey.getLotInfo().getPropD2() == null ? null :sdf.parse(sdf.format(itemKey.getLotInfo().getPropD2())));
				dbKey.getLotInfo().setPropD3(itemKey.getLotInfo().getPropD3() == null ? null :sdf.parse(sdf.format(itemKey.getLotInfo().getPropD3())));
				dbKey.setStorageDate(itemKey.getStorageDate() == null ? null : sdf.parse(sdf.format(itemKey.getStorageDate())));
			}catch (ParseException e) {
				e.printStackTrace();
			}
			dbKey.setSOI(itemKey.getSOI());
			dbKey.setContent(itemKey.getContent());
			dbKey.setItem((Item) commonDao.load(Item.class, itemKey.getItem()
					.getId()));
			commonDao.store(dbKey);
		}
		return dbKey;
	}

	/**
	 * Builds a key for the target item itemB using the given receive date and SOI. Only the C, D
	 * and N lot attributes that itemB's default lot rule tracks are copied from the source key. It
	 * throws if itemB has no default lot rule, then find-or-creates the key without verifying
	 * required lot fields.
	 */
	@Override
	public ItemKey getItemKeyForCompanyTrans(ItemKey itemKey, Date receiveDate ,String soi, Item itemB) {
		ItemKey itemKeyTemp = new ItemKey("",itemB,new LotInfo(), receiveDate ,soi);
		if(itemB.getDefaultLotRule()!=null){
			LotRule lotRule = itemB.getDefaultLotRule();
			if(lotRule.getLotRuleComponent().getTrackPropC1()){
				itemKeyTemp.getLotInfo().setPropC1(itemKey.getLotInfo().getPropC1());
			}
			if(lotRule.getLotRuleComponent().getTrackPropC2()){
				itemKeyTemp.getLotInfo().setPropC2(itemKey.getLotInfo().getPropC2());
			}
			if(lotRule.getLotRuleComponent().getTrackPropC3()){
				itemKeyTemp.getLotInfo().setPropC3(itemKey.getLotInfo().getPropC3());
			}
			if(lotRule.getLotRuleComponent().getTrackPropC4()){
				itemKeyTemp.getLotInfo().setPropC4(itemKey.getLotInfo().getPropC4());
			}
			if(lotRule.getLotRuleComponent().getTrackPropC5()){
				itemKeyTemp.getLotInfo().setPropC5(itemKey.getLotInfo().getPropC5());
			}
			if(lotRule.getLotRuleComponent().getTrackPropC6()){
				itemKeyTemp.getLotInfo().setPropC6(itemKey.getLotInfo().getPropC6());
			}
			if(lotRule.getLotRuleComponent().getTrackPropC7()){
				itemKeyTemp.getLotInfo().setPropC7(itemKey.getLotInfo().getPropC7());
			}
			if(lotRule.getLotRuleComponent().getTrackPropC8()){
				itemKeyTemp.getLotInfo().setPropC8(itemKey.getLotInfo().getPropC8());
			}
			if(lotRule.getLotRuleComponent().getTrackPropC9()){
				itemKeyTemp.getLotInfo().setPropC9(itemKey.getLotInfo().getPropC9());
			}
			if(lotRule.getLotRuleComponent().getTrackPropD1()){
				itemKeyTemp.getLotInfo().setPropD1(itemKey.getLotInfo().getPropD1());
			}
			if(lotRule.getLotRuleComponent().getTrackPropD2()){
				itemKeyTemp.getLotInfo().setPropD2(itemKey.getLotInfo().getPropD2());
			}
			if(lotRule.getLotRuleComponent().getTrackPropD3()){
				itemKeyTemp.getLotInfo().setPropD3(itemKey.getLotInfo().getPropD3());
			}
			if(lotRule.getLotRuleComponent().getTrackPropN1()){
				itemKeyTemp.getLotInfo().setPropN1(itemKey.getLotInfo().getPropN1());
			}
			if(lotRule.getLotRuleComponent().getTrackPropN2()){
				itemKeyTemp.getLotInfo().setPropN2(itemKey.getLotInfo().getPropN2());
			}
			if(lotRule.getLotRuleComponent().getTrackPropN3()){
				itemKeyTemp.getLotInfo().setPropN3(itemKey.getLotInfo().getPropN3());
			}
		}else{
			throw new BusinessException("canTrans.itemB.lotRule.null",new String[]{itemB.getCode()});
		}
		return this.getItemKey(itemKeyTemp, false);
		
	}
	/**
	 * Mutates lotInfo in place before a key lookup. Empty text attributes become null so they hit
	 * the IS NULL branches in getHqlByItemKey.
	 */
	public void formatLotInfo(Item item, LotInfo lotInfo, Boolean verifyLot) {
		item = (Item) commonDao.load(Item.class, item.getId());
		if ("".equals(lotInfo.getPropC1()))
			lotInfo.setPropC1(null);
		if ("".equals(lotInfo.getPropC2()))
			lotInfo.setPropC2(null);
		if ("".equals(lotInfo.getPropC3()))
			lotInfo.setPropC3(null);
		if ("".equals(lotInfo.getPropC4()))
			lotInfo.setPropC4(null);
		if ("".equals(lotInfo.getPropC5()))
			lotInfo.setPropC5(null);
		if ("".equals(lotInfo.getPropC6()))
			lotInfo.setPropC6(null);
		if ("".equals(lotInfo.getPropC7()))
			lotInfo.setPropC7(null);
		if ("".equals(lotInfo.getPropC8()))
			lotInfo.setPropC8(null);
		if ("".equals(lotInfo.getPropC9()))
			lotInfo.setPropC9(null);
		// When the default rule tracks D1, a missing D1 or D2 is filled by setInvaidStart or
		// setInvaidEnd from the item.
		if (item.getDefaultLotRule() !=null && item.getDefaultLotRule().getLotRuleComponent().getTrackPropD1()) {
			if (lotInfo.getPropD1() == null)
				lotInfo.setInvaidStart(item);
			if (lotInfo.getPropD2() == null)
				lotInfo.setInvaidEnd(item);
		}
		// A supplier id of null or 0 clears both the id and its text. Otherwise the Structure is
		// loaded and its name is copied into LC1, so an unknown id fails at the load.
		if (lotInfo.getPropL1() == null || lotInfo.getPropL1() == 0) {
			lotInfo.setPropL1(null);
			lotInfo.setPropLC1(null);
		} else {
			Structure supplier = (Structure) commonDao.load(Structure.class,
					lotInfo.getPropL1());
			lotInfo.setPropLC1(supplier.getName());//供应商ID 转为供应商文本LC1放批号属性中
		}
		// Verification runs only when requested and when the item has a default lot rule;
		// getItemKeyForCompanyTrans passes false and addItemKey passes true.
		if (verifyLot && item.getDefaultLotRule() !=null) {
			if (!lotInfo.verifyRequired(item.getDefaultLotRule()))
				throw new BusinessException("lotInfo.notRequired.error");
		}
	}

	/**
	 * The same empty-to-null normalisation for a NewLotInfo, covering the nine text attributes and
	 * L1 to L3.
	 */
	public void formatNewLotInfo(NewLotInfo lotInfo) {
		if ("".equals(lotInfo.getPropC1()))
			lotInfo.setPropC1(null);
		if ("".equals(lotInfo.getPropC2()))
			lotInfo.setPropC2(null);
		if ("".equals(lotInfo.getPropC3()))
			lotInfo.setPropC3(null);
		if ("".equals(lotInfo.getPropC4()))
			lotInfo.setPropC4(null);
		if ("".equals(lotInfo.getPropC5()))
			lotInfo.setPropC5(null);
		if ("".equals(lotInfo.getPropC6()))
			lotInfo.setPropC6(null);
		if ("".equals(lotInfo.getPropC7()))
			lotInfo.setPropC7(null);
		if ("".equals(lotInfo.getPropC8()))
			lotInfo.setPropC8(null);
		if ("".equals(lotInfo.getPropC9()))
			lotInfo.setPropC9(null);
		if ("".equals(lotInfo.getPropL1()))
			lotInfo.setPropL1(null);
		if ("".equals(lotInfo.getPropL2()))
			lotInfo.setPropL2(null);
		if ("".equals(lotInfo.getPropL3()))
			lotInfo.setPropL3(null);
	}

	/**
	 * Quantity must be positive, and the component may not be the BOM item itself; the check
	 * compares only the direct component id with BOMId.
	 */
	public void addComponents(Long BOMId, BOMComponent bomComponent) {
		if (bomComponent.getQuantity() <= 0)
			throw new BusinessException("componentQuantity.error");
		if (bomComponent.getComponent().getId().equals(BOMId)) {
			throw new BusinessException("component.containItself.error");
		}
		Item bom = (Item) commonDao.load(Item.class, BOMId);
		// A new component is attached to the loaded BOM. An existing one is loaded by id and only
		// its component item and quantity are replaced.
		if (bomComponent.isNew()) {
			bomComponent.setBom(bom);
			bomComponent.setQuantity(bomComponent.getQuantity());
			bom.addComponent(bomComponent);
		} else {
			BOMComponent component = (BOMComponent) commonDao.load(
					BOMComponent.class, bomComponent.getId());
			component.setComponent(bomComponent.getComponent());
			component.setQuantity(bomComponent.getQuantity());
		}
		this.store(bom);
	}

	/**
	 * Each id is loaded as a BOMComponent and handed to Item.deleteComponent; nothing is stored
	 * explicitly in this method.
	 */
	public void deleteComponents(Long BOMId, List<Long> ids) {
		Item bom = (Item) commonDao.load(Item.class, BOMId);
		for (Long id : ids) {
			BOMComponent bomComponent = (BOMComponent) commonDao.load(
					BOMComponent.class, id);
			bom.deleteComponent(bomComponent);
		}
	}

	/**
	 * Finds the shortfall of the top BOM after its own available stock, then explodes only that
	 * shortfall. For example, need 10 with 4 available leaves 6; a component with per-unit
	 * quantity 2 then needs 12, which is either recursed into if it is itself a BOM or recorded as
	 * a leaf.
	 */
	public void queryBOM(Long BOMId, double quantity) {
		double newQTY = queryBOMInventory(BOMId, quantity);
		// The temporary table is cleared on every call, even when stock covers the demand, so in
		// that case it ends up empty.
		commonDao.executeByNamed("deleteTempBOM", new String[] {}, new Object[] {});
		if (newQTY > 0) {
			List<BOMComponent> components1 = commonDao.findByNamedQuery(
					"getBOMComponentByBOMId", new String[] { "BOMId" },
					new Object[] { BOMId }); // 查询二级组件
			for (BOMComponent component1 : components1) {
				if (component1.getComponent().getIsBOM()) {
					double newQTY1 = newQTY * component1.getQuantity();
					queryBOMComponent(component1.getComponent().getId(),
							newQTY1);
				} else {
					Long itemId = component1.getComponent().getId();
					double deltaQTY = component1.getQuantity() * newQTY;
					storeTempBOM(itemId,deltaQTY);
				}
			}
		}
	}

	/**
	 * Same explosion as queryBOM for nested BOMs, but without clearing the table, so rows from
	 * every level accumulate within one queryBOM run.
	 */
	private void queryBOMComponent(Long BOMId, double quantity) {
		double newQTY = queryBOMInventory(BOMId, quantity);
		if (newQTY > 0) {
			List<BOMComponent> components1 = commonDao.findByNamedQuery(
					"getBOMComponentByBOMId", new String[] { "BOMId" },
					new Object[] { BOMId }); // 查询二级组件
			for (BOMComponent component1 : components1) {
				if (component1.getComponent().getIsBOM()) {
					double newQTY1 = newQTY * component1.getQuantity();
					queryBOMComponent(component1.getComponent().getId(),
							newQTY1);
				} else {
					Long itemId = component1.getComponent().getId();
					double deltaQTY = component1.getQuantity() * newQTY;
					storeTempBOM(itemId, deltaQTY);
				}
			}
		}
	}

	/**
	 * 返回新数量
	 * 
	 * @param BOMId
	 * @param quantity
	 */
	private double queryBOMInventory(Long BOMId, double quantity) {
		// Sums available quantity across the item's inventory rows. It returns 0 when stock covers
		// the request, otherwise the remainder; for example, need 10 against 4 + 3 returns 3.
		double leftQuantity = 0;
		List<Inventory> list = commonDao.findByNamedQuery(
				"getInventoryByItemId", new String[] { "itemId" },
				new Object[] { BOMId });
		for (Inventory inventory : list) {
			leftQuantity += inventory.getAvaliableQuantity();
		}

		if (leftQuantity >= quantity) {
			quantity = 0;
		} else {
			quantity = quantity - leftQuantity;
		}
		return quantity;
	}

	/**
	 * Records one row per leaf demand, comparing it with the leaf's full available stock. With
	 * stock 5 and need 12, actualQty is -7, so the row is marked lacking with lackQTY -7. A leaf
	 * reached through several parents gets separate rows, each compared with the whole stock.
	 */
	private void storeTempBOM(Long itemId , double quantity) {
		Item item = (Item) commonDao.load(Item.class, itemId);
		double leftQuantity = 0;
		List<Inventory> list = commonDao.findByNamedQuery(
				"getInventoryByItemId", new String[] { "itemId" },
				new Object[] { itemId });
		for (Inventory inventory : list) {
			leftQuantity += inventory.getAvaliableQuantity();
		}
		double actualQty = leftQuantity - quantity;
		TempBOM tempBOM = EntityFactory.getEntity(TempBOM.class);
		tempBOM.setComponent(item);
		if(actualQty < 0){
			tempBOM.setIsLack(true);
			tempBOM.setLackQTY(actualQty);
		}else{
			tempBOM.setIsLack(false);
		}
		this.store(tempBOM);
	}

	/**
	 * Clears the disabled flag set by deleteAll, without any reference checks.
	 */
	public void activeItem(List<Long> itemIds) {
		for (Long id : itemIds) {
			Item item = (Item) commonDao.load(Item.class, id);
			item.setDisabled(false);
		}
	}

	/**
	 * An absent or empty supplier set is replaced with a new HashSet before the loaded
	 * organisations are added, so repeated ids collapse according to Structure equality.
	 */
	public void addSuppliers(List<Long> orgIds, Long itemId) {
		Item item = (Item) load(Item.class, itemId);
		if (item.getSuppliers() == null || item.getSuppliers().isEmpty())
			item.setSuppliers(new HashSet<Structure>());
		for (Long orgId : orgIds) {
			item.getSuppliers().add(
					(Structure) commonDao.load(Structure.class, orgId));
		}
	}

	/**
	 * Removes each loaded organisation from the item's existing supplier set; unlike addSuppliers,
	 * it never creates the set.
	 */
	public void delSuppliers(List<Long> orgIds, Long itemId) {
		Item item = (Item) load(Item.class, itemId);
		for (Long orgId : orgIds) {
			item.getSuppliers().remove(commonDao.load(Structure.class, orgId));
		}
	}
	
	/**
	 * Tries the page keys in the order shown, and the first non-null id wins. If none is present,
	 * a null id reaches getLotRuleTackers.
	 */
	public List<Boolean> getLotRuleTackersByPageMap(Map map) {
		Long itemId = (Long) map.get("itemId");
		if(itemId == null)itemId = (Long) map.get("asnDetail.item.id");
		if(itemId == null)itemId = (Long) map.get("pickTicketDetail.item.id");
		if(itemId == null)itemId = (Long) map.get("applyDetail.item.id");
		if(itemId == null)itemId = (Long) map.get("detail.itemKey.item.id");
		return getLotRuleTackers(itemId);
	}

	/**
	 * Returns five flags in the fixed order C1, C2, C3, D1, N1. The item's own lot rule takes
	 * precedence over its company's rule, and a flag is false when neither exists. The list is
	 * empty if the load returns null.
	 */
	public List<Boolean> getLotRuleTackers(Long itemId) {
		List<Boolean> results = new ArrayList<Boolean>();
		Item item = (Item) commonDao.load(Item.class, itemId);
		if(item != null) {
			results.add(item.getLotRule() == null ? (item.getCompany().getLotRule() == null ? false : item.getCompany().getLotRule().getLotRuleComponent().getTrackPropC1()) : item.getLotRule().getLotRuleComponent().getTrackPropC1());
			results.add(item.getLotRule() == null ? (item.getCompany().getLotRule() == null ? false : item.getCompany().getLotRule().getLotRuleComponent().getTrackPropC2()) : item.getLotRule().getLotRuleComponent().getTrackPropC2());
			results.add(item.getLotRule() == null ? (item.getCompany().getLotRule() == null ? false : item.getCompany().getLotRule().getLotRuleComponent().getTrackPropC3()) : item.getLotRule().getLotRuleComponent().getTrackPropC3());
			results.add(item.getLotRule() == null ? (item.getCompany().getLotRule() == null ? false : item.getCompany().getLotRule().getLotRuleComponent().getTrackPropD1()) : item.getLotRule().getLotRuleComponent().getTrackPropD1());
			results.add(item.getLotRule() == null ? (item.getCompany().getLotRule() == null ? false : item.getCompany().getLotRule().getLotRuleComponent().getTrackPropN1()) : item.getLotRule().getLotRuleComponent().getTrackPropN1());
		}
		return results;
	}
	
	/**
	 * Item id, N1 to N3 and L1 to L3 are concatenated into the text as literals. Text attributes,
	 * dates and SOI become either IS NULL or a named parameter, so every attribute is constrained
	 * and a match is exact on the whole set.
	 */
	private String getHqlByItemKey(ItemKey itemKey) {
		String hql = "FROM ItemKey itemKey where itemKey.item.id = "
				+ itemKey.getItem().getId()
				+ " AND itemKey.lotInfo.propN1 = "
				+ itemKey.getLotInfo().getPropN1()
				+ " AND itemKey.lotInfo.propN2 = "
				+ itemKey.getLotInfo().getPropN2()
				+ " AND itemKey.lotInfo.propN3 = "
				+ itemKey.getLotInfo().getPropN3();
		if (itemKey.getLotInfo().getPropC1() == null){
			hql += " AND itemKey.lotInfo.propC1 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propC1 = :propC1";
		}
		if (itemKey.getLotInfo().getPropC2() == null){
			hql += " AND itemKey.lotInfo.propC2 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propC2 = :propC2";
		}
		if (itemKey.getLotInfo().getPropC3() == null){
			hql += " AND itemKey.lotInfo.propC3 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propC3 = :propC3";
		}
		if (itemKey.getLotInfo().getPropC4() == null){
			hql += " AND itemKey.lotInfo.propC4 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propC4 = :propC4";
		}
		if (itemKey.getLotInfo().getPropC5() == null){
			hql += " AND itemKey.lotInfo.propC5 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propC5 = :propC5";
		}
		if (itemKey.getLotInfo().getPropC6() == null){
			hql += " AND itemKey.lotInfo.propC6 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propC6 = :propC6";
		}
		if (itemKey.getLotInfo().getPropC7() == null){
			hql += " AND itemKey.lotInfo.propC7 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propC7 = :propC7";
		}
		if (itemKey.getLotInfo().getPropC8() == null){
			hql += " AND itemKey.lotInfo.propC8 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propC8 = :propC8";
		}
		if (itemKey.getLotInfo().getPropC9() == null){
			hql += " AND itemKey.lotInfo.propC9 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propC9 = :propC9";
		}
		if (itemKey.getLotInfo().getPropD1() == null){
			hql += " AND itemKey.lotInfo.propD1 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propD1 = :propD1";
		}
		if (itemKey.getLotInfo().getPropD2() == null){
			hql += " AND itemKey.lotInfo.propD2 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propD2 = :propD2";
		}
		if (itemKey.getLotInfo().getPropD3() == null){
			hql += " AND itemKey.lotInfo.propD3 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propD3 = :propD3";
		}
		if (itemKey.getLotInfo().getPropL1() == null){
			hql += " AND itemKey.lotInfo.propL1 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propL1 = "
					+ itemKey.getLotInfo().getPropL1();
		}
		if (itemKey.getLotInfo().getPropL2() == null){
			hql += " AND itemKey.lotInfo.propL2 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propL2 = "
					+ itemKey.getLotInfo().getPropL2();
		}
		if (itemKey.getLotInfo().getPropL3() == null){
			hql += " AND itemKey.lotInfo.propL3 IS NULL ";
		}else{
			hql += " AND itemKey.lotInfo.propL3 = "
					+ itemKey.getLotInfo().getPropL3();
		}
		if (itemKey.getSOI() == null){
			hql += " AND itemKey.SOI IS NULL ";
		}else{
			hql += " AND itemKey.SOI = :SOI";
		}
		if(itemKey.getStorageDate() == null ){
			hql += " AND itemKey.storageDate IS NULL ";
		}else{
			hql += " AND itemKey.storageDate = :storageDate";
		}
		return hql;
	}

	/**
	 * Find-or-create with required lot fields verified; the resulting key is discarded.
	 */
	@Override
	public void addItemKey(ItemKey key) {
		getItemKey(key, true);
	}

	
	/**
	 * Reads the first sheet, skipping row 0 as a header. Columns 0 to 10 are: customer code, item
	 * code, item name, unit name, conversion figure, unit, description, length, width, height,
	 * volume. Rows whose customer code has no Structure are skipped.
	 */
	public void importItem(File file){
		try {
			Workbook workbook = Workbook.getWorkbook(file);
			Sheet sheet = workbook.getSheet(0);
			SimpleDateFormat sdfSource = new SimpleDateFormat("yy-MM-dd");
			// Any exception, such as a non-numeric figure or dimension, is wrapped in a
			// RuntimeException that stops the loop, and rows stored before it stay stored.
			for (int i =1; i< sheet.getRows(); i++) {
	        	System.out.println(i);
	        	
	        	String customerCode = sheet.getCell(0, i).getContents();
	        	String itemCode = sheet.getCell(1, i).getContents();
	        	String itemName = sheet.getCell(2, i).getContents();
	        	String unitName = sheet.getCell(3, i).getContents();
	        	Integer convertFigure = Integer.parseInt(sheet.getCell(4, i).getContents());
	        	String packUnit = sheet.getCell(5, i).getContents();
	        	String description = sheet.getCell(6, i).getContents();
	        	Double length = Double.parseDouble(sheet.getCell(7, i).getContents());
	        	Double width = Double.parseDouble(sheet.getCell(8, i).getContents());
	        	Double height = Double.parseDouble(sheet.getCell(9, i).getContents());
	        	Double volume = Double.parseDouble(sheet.getCell(10, i).getContents() );
	        	List<Structure> ss =  commonDao.findByQuery("from Structure s where s.code=:code", new String[]{"code"}, new Object[]{customerCode});
	        	if(ss.size()>0){
	        		Structure s = ss.get(0);
	        		// The item is matched by code within the customer; if there is none, a new one
	        		// is created. Name and description are overwritten in both cases.
	        		List<Item> items = commonDao.findByQuery("from Item where code=:code and company.id=:companyId", new String[]{"code","companyId"}, new Object[]{itemCode,s.getId()});
	        		Item item = null;
	        		if(items.size()>0 ){
	        			item = items.get(0);
	        		}else{
	        			item =  EntityFactory.getEntity(Item.class);
	        			item.setCompany(s);
	        			item.setCode(itemCode);
	        			item.setPackageUnits(null);
	        		}
	        		item.setName(itemName);
	    			item.setDescription(description);
        			commonDao.store(item);
	        		PackageUnit unit = null;
	        		List<PackageUnit> units = new ArrayList<PackageUnit>();
	        		// A figure-1 row matches the item's base unit by figure alone, whatever its
	        		// unit text; other rows must match both unit text and figure.
	        		if(convertFigure == 1){
	        			units = commonDao.findByQuery("from PackageUnit unit where  convertFigure=:convertFigure and unit.item.id=:itemId",
		        				new String[]{"convertFigure","itemId"} , new Object[]{convertFigure,item.getId()});
	        		}else{
	        			units = commonDao.findByQuery("from PackageUnit unit where unit.unit=:unit and convertFigure=:convertFigure and unit.item.id=:itemId",
		        				new String[]{"unit","convertFigure","itemId"} , new Object[]{packUnit,convertFigure,item.getId()});
	        		}
	        		// An existing unit only gets its unit name refreshed. A new unit takes the
	        		// next line number and is added to the item's set, and that set is created if
	        		// it is null.
	        		if(units.size()>0){
	        			unit = units.get(0);
	        			unit.setUnitName(unitName);
	        		}else{
	        			unit = EntityFactory.getEntity(PackageUnit.class);
	        			unit.setItem(item);
	        			unit.setConvertFigure(convertFigure);
	        			unit.setLineNO(queryCurrentItemMaxLineNo(item));
	        			unit.setUnit(packUnit);
	        			unit.setUnitName(unitName);
	        			if(item.getPackageUnits() == null){
							Set<PackageUnit> pus = new HashSet<PackageUnit>();
							pus.add(unit);
							item.setPackageUnits(pus);
						}else{
							item.getPackageUnits().add(unit);
						}
	        		}
	        		// Dimensions are overwritten on both existing and new units; weight and area
	        		// are not touched.
	        		unit.setLength(length);
	        		unit.setWidth(width);
	        		unit.setHeight(height);
	        		unit.setVolume(volume);
	        		commonDao.store(unit);
	        	}
	        		
	        }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	
	private Integer queryCurrentItemMaxLineNo(Item item) {
		if (item == null || item.getPackageUnits() == null)
			return new Integer(1);
		if (item.getPackageUnits().size() == 0)
			return new Integer(1);
		Integer maxQuantity = (Integer) commonDao.findByQueryUniqueResult(
				"SELECT max(p.lineNO) FROM PackageUnit p WHERE p.item.id = :itemId",
				new String[] { "itemId" }, new Object[] { item.getId() });
		return ++maxQuantity;
	}
	
}
