/*
 * Manages inbound notices (ASN entities) in a warehouse. It covers creating and editing headers
 * and lines, receiving goods against them, reversing receipts and closing them out. Receipts from
 * the confirmReceiving overloads and importReceiveConfirm all pass through the private receive
 * method. That method creates a Stock for a new LP code, posts inventory through InventoryManager,
 * records the receipt on the ASN and then updates a matching receiving document through
 * dealReceivingDoc. When company flags allow and an ASN is fully received, createMoveDocByASN
 * builds a putaway move document and WmsFeeManager computes inbound fees; receiveBack undoes
 * receipts, cancelling related move documents. PO_STRAIGHT and PO_TRANSFER bill types bypass
 * normal receiving, and status strings such as OPEN, RECEIVING, RECEIVED, PUTAWAY and CLOSE decide
 * which operations act on an ASN.
 */
package com.dev.swms.server.service.receiving.pojo;

import com.dev.energy.client.utils.StringUtils;
import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.OperationHisManager;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.sequence.service.sequence.SequenceGenerater;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.LotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.InventoryLog;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.model.receiving.MoveDoc;
import com.dev.swms.server.model.receiving.MoveDocDetail;
import com.dev.swms.server.model.receiving.ReceivedDoc;
import com.dev.swms.server.model.receiving.ReceivedRecord;
import com.dev.swms.server.model.receiving.ReceivingDoc;
import com.dev.swms.server.model.receiving.ReceivingDocDetail;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.base.WarehouseManager;
import com.dev.swms.server.service.fee.WmsFeeManager;
import com.dev.swms.server.service.interfaceLog.InterfaceLogManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.receiving.ASNManager;
import com.dev.swms.server.service.receiving.MoveDocManager;
import com.dev.swms.server.service.receiving.PutawayAllocator;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.service.shipping.PickTicketManager;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hsqldb.lib.StringUtil;

/**
 * Persistence goes through commonDao and load inherited from DefaultBaseManager; nearly every
 * public method reloads its entities by id, and even asnQuality reloads the ASN it is given.
 */
public class DefaultASNManager extends DefaultBaseManager implements ASNManager {
    
    // ~ Instance fields ================================================
    /** Item Manager */
    protected final ItemManager itemManager;
    
    /** Inventory Manager */
    protected final InventoryManager inventoryManager;
    
    /** BussinessCode Manager */
    protected final BussinessCodeManager bussinessCodeManager;
    
    /** PutawayAllocator */
    protected final PutawayAllocator putawayAllocator;
    
    /** WarehouseManager */
    protected final WarehouseManager warehouseManager;
    
    /** InterfaceLogManager */
    protected final InterfaceLogManager logManager;
    
    /** PickTicketManager */
    protected final PickTicketManager pickTicketManager;
    
    /**
     * Used by asnMoveTo to carry out individual move tasks.
     */
    protected final MoveDocManager moveDocManager;
    
    /** SequenceGenerater */
    protected final SequenceGenerater sequenceGenerater;
    
    /** operationHisManager */
    protected final OperationHisManager operationHisManager;
    
    /**
     * Used by receive to compute automatic inbound fees once an ASN has become CLOSE.
     */
    protected final WmsFeeManager wmsFeeManager;
    
    
    // ~ Constructors ===================================================
    
    /**
     * 
     * @param itemManager
     * @param inventoryManager
     * @param bussinessCodeManager
     * @param putawayAllocator
     * @param warehouseManager
     * @param logManager
     * @param pickTicketManager
     * @param moveDocManager
     * @param sequenceGenerater
     * @param wmsFeeManager
     * @param operationHisManager
     */
    public DefaultASNManager(final ItemManager itemManager, final InventoryManager inventoryManager,
            final BussinessCodeManager bussinessCodeManager, final PutawayAllocator putawayAllocator,
            final WarehouseManager warehouseManager, final InterfaceLogManager logManager,
            final PickTicketManager pickTicketManager, final MoveDocManager moveDocManager,
            final SequenceGenerater sequenceGenerater, final WmsFeeManager wmsFeeManager,
            final OperationHisManager operationHisManager) {
        // Each collaborator is injected once and kept in a final field for the life of the
        // manager.
        this.itemManager = itemManager;
        this.inventoryManager = inventoryManager;
        this.bussinessCodeManager = bussinessCodeManager;
        this.putawayAllocator = putawayAllocator;
        this.warehouseManager = warehouseManager;
        this.logManager = logManager;
        this.pickTicketManager = pickTicketManager;
        this.moveDocManager = moveDocManager;
        this.sequenceGenerater = sequenceGenerater;
        this.wmsFeeManager = wmsFeeManager;
        this.operationHisManager = operationHisManager;
    }
    
    // ~ Methods ========================================================
    
    /**
     * Add ASN Detail
     * 
     * @param asnId
     *            the asn id
     * @param asnDetail
     *            the asn detail
     */
    @Override
    public void addASNDetail(final Long asnId, final ASNDetail asnDetail, final String unitName,
            final Integer convertFigure) {
        
        // The ASN is loaded first but only edited when its status is OPEN; the dock and package
        // unit below are resolved whatever the status.
        final ASN asn = (ASN)this.commonDao.load(ASN.class, asnId);
        // A dock with id 0 is treated like no dock, so an empty dock selection clears the dock
        // instead of loading a row that does not exist.
        if (asnDetail.getDock() != null && asnDetail.getDock().getId() != 0) {
            asnDetail.setDock((Location)this.load(Location.class, asnDetail.getDock().getId()));
        }
        else {
            asnDetail.setDock(null);
        }
        PackageUnit unit = null;
        
        // 查询item对应的packageUnit信息
        List<PackageUnit> units = this.commonDao
                .findByQuery(
                        "from PackageUnit unit where unit.unit=:unit and convertFigure=:convertFigure and unit.item.id=:itemId",
                        new String[] { "unit", "convertFigure", "itemId" }, new Object[] { unitName, convertFigure,
                                        asnDetail.getItem().getId() });
        // The package unit is matched on unit name, conversion figure and item together; if
        // several match the first is used, so an existing unit is reused instead of being
        // duplicated.
        if (units.size() > 0) {
            unit = units.get(0);
        }
        else {
            // 不存在则插入package unit
            final Item item = (Item)this.commonDao.load(Item.class, asnDetail.getItem().getId());
            // A new package unit takes the item's next package line number and is added to the
            // item's unit collection as well as stored.
            unit = (PackageUnit)EntityFactory.getEntity(PackageUnit.class);
            unit.setItem(asnDetail.getItem());
            unit.setConvertFigure(convertFigure);
            unit.setLineNO(this.queryCurrentItemMaxLineNo(item));
            unit.setUnit(unitName);
            item.getPackageUnits().add(unit);
            this.commonDao.store(unit);
        }
        
        // The quantity is rounded to the unit's precision before anything else uses it; the
        // master-unit figure is then quantity times conversion figure, e.g. 3 packs with
        // conversion figure 12 give 36.
        asnDetail.setExpectedQuantity(DoubleUtils.formatByPrecision(asnDetail.getExpectedQuantity(), unit
                .getPrecision()));
        asnDetail.setExpectedQtyOfMasterUnit(asnDetail.getExpectedQuantity() * unit.getConvertFigure());
        // This check runs before the average volume and weight divisions further down, which is
        // what keeps those divisions away from a zero or negative count.
        if (asnDetail.getExpectedQuantity() <= 0) {
            throw new BusinessException("docDetail.add.quantityError");
        }
        
        final Item item = (Item)this.commonDao.load(Item.class, asnDetail.getItem().getId());
        this.itemManager.formatLotInfo(item, asnDetail.getLotInfo(), Boolean.FALSE);
        
        // For any status other than OPEN nothing on the ASN changes; only a package unit created
        // above is persisted.
        if ("OPEN".equals(asn.getStatus())) {
            // Looks for an existing line with the same PO, line number, item, lot info and package
            // unit; the edit branch uses it to detect a clash with another line.
            ASNDetail dbDetail = asn.geASNDetailByCondition(asnDetail.getPO(), asnDetail.getLineNo(), asnDetail
                    .getItem(), asnDetail.getLotInfo(), unit);
            if (asnDetail.isNew()) {
                // 行号取当前订单最大行号+1
                final Integer lineNo = this.queryCurrentAsnMaxLineNo(asn);
                asnDetail.setLineNo(lineNo);
                // 设置订单对应产品的包装
                asnDetail.setPackageUnit(unit);
                // Averages are per unit of the package quantity, e.g. volume 12 over expected
                // quantity 4 gives 3 per unit.
                asnDetail.setAvgVolume(asnDetail.getVolume() / asnDetail.getExpectedQuantity());
                asnDetail.setAvgWeight(asnDetail.getWeight() / asnDetail.getExpectedQuantity());
                // 添加新产品明细
                asn.addASNDetail(asnDetail);
            }
            else {
                // 修改
                if (dbDetail == null) {
                    // When no line matches the new values, the line being edited is loaded by its
                    // id so it can still be updated.
                    dbDetail = (ASNDetail)this.commonDao.load(ASNDetail.class, asnDetail.getId());
                }
                // A match that carries a different id means the new values would duplicate another
                // line, which is rejected.
                if (!dbDetail.getId().equals(asnDetail.getId())) {
                    throw new BusinessException("docDetail.add.uniqueError");
                }
                
                // 还原明细上的信息， 容积、 产品总数量、重量、体积
                asn.setExpectedQuantity(asn.getExpectedQuantity() - dbDetail.getExpectedQtyOfMasterUnit());
                asn.setTotalVolume(asn.getTotalVolume() - dbDetail.getVolume());
                asn.setTotalweight(asn.getTotalweight() - dbDetail.getWeight());
                asn.setExpectQuantity(asn.getExpectQuantity() - dbDetail.getExpectedQuantity());
                
                dbDetail.setPackageUnit(unit);
                dbDetail.setExpectedQuantity(asnDetail.getExpectedQuantity());
                dbDetail.setExpectedQtyOfMasterUnit(asnDetail.getExpectedQtyOfMasterUnit());
                dbDetail.setPO(asnDetail.getPO());
                dbDetail.setVolume(asnDetail.getVolume());
                dbDetail.setAvgVolume(asnDetail.getVolume() / asnDetail.getExpectedQuantity());
                dbDetail.setWeight(asnDetail.getWeight());
                dbDetail.setAvgWeight(asnDetail.getWeight() / asnDetail.getExpectedQuantity());
                dbDetail.setLineNo(asnDetail.getLineNo());
                dbDetail.setLotInfo(asnDetail.getLotInfo());
                dbDetail.setDock(asnDetail.getDock());
                
                // 恢复明细上的信息， 容积、 产品总数量、重量、体积
                asn.setTotalVolume(asn.getTotalVolume() + dbDetail.getVolume());
                asn.setTotalweight(asn.getTotalweight() + dbDetail.getWeight());
                asn.setExpectQuantity(asn.getExpectQuantity() + dbDetail.getExpectedQuantity());
                asn.setExpectedQuantity(asn.getExpectedQuantity() + dbDetail.getExpectedQtyOfMasterUnit());
                
                if (dbDetail.getExpectedQuantity() <= 0) {
                    asn.getAsnDetails().remove(dbDetail);
                }
            }
            
            // A single store after either branch persists the header with its adjusted totals.
            this.commonDao.store(asn);
            
        }
    }
    
    /**
     * 查询当前最大产品明细行号
     * 
     * @return
     */
    private Integer queryCurrentAsnMaxLineNo(final ASN asn) {
        // An ASN without lines starts at 1; otherwise the stored maximum line number for this ASN
        // plus one is returned, so numbers freed by removed lines are not reused.
        if (asn.getAsnDetails().size() == 0) {
            return new Integer(1);
        }
        else {
            // 查询当前订单的最大明细行号
            return (Integer)this.commonDao.findByQueryUniqueResult(
                    "SELECT max(ad.lineNo) FROM ASNDetail ad WHERE ad.asn.id = :asnId", new String[] { "asnId" },
                    new Object[] { asn.getId() }) + 1;
        }
    }
    
    /**
     * 查询当前item对应的最大包装行号
     * 
     * @return
     */
    private Integer queryCurrentItemMaxLineNo(final Item item) {
        // Same rule for package units: 1 for an item with no units, otherwise the highest stored
        // lineNO for the item plus one.
        if (item.getPackageUnits().size() == 0) {
            return new Integer(1);
        }
        else {
            // 查询item对应的packageUnit信息
            return (Integer)this.commonDao.findByQueryUniqueResult(
                    "SELECT max(p.lineNO) FROM PackageUnit p WHERE p.item.id = :itemId",
                    new String[] { "itemId" }, new Object[] { item.getId() }) + 1;
        }
    }
    
    /**
     * Remove ASN Details
     * 
     * @param asnId
     *            the asn id
     * @param ASNDetailIds
     *            the asn detail ids
     */
    @Override
    public void removeASNDetail(final Long asnId, final List<Long> ASNDetailIds) {
        // Removal is delegated to the ASN entity with the given ids; no status check or explicit
        // store is made here.
        final ASN asn = (ASN)this.commonDao.load(ASN.class, asnId);
        asn.removeDetails(ASNDetailIds);
    }
    
    /**
     * Receive the whole ASN.
     * 
     * @param asnId
     *            the asnId
     */
    @Override
    public void confirmReceiving(final Long asnId, final Date receiveDate, final String qualityCode,
            final Long workerId, final Long locationId) {
        // Collects every detail id of the ASN through a named query and receives all of them with
        // the list overload.
        final List<Long> asnDetailIds = this.commonDao.findByNamedQuery("getASNDetailIdsByASNID",
                new String[] { "asnId" }, new Object[] { asnId });
        this.confirmReceiving(asnId, asnDetailIds, receiveDate, qualityCode, workerId, locationId);
    }
    
    /**
     * Receive the specified ASN.
     * 
     * @param asnDetailIds
     *            the asnDetailIds
     */
    @Override
    public void confirmReceiving(final Long asnId, final List<Long> asnDetailIds, final Date receiveDate,
            final String qualityCode, final Long workerId, final Long locationId) {
        // Walks the ASN's own lines and receives only those whose id is in the list, so ids that
        // belong to another ASN are ignored.
        final ASN asn = (ASN)this.commonDao.load(ASN.class, asnId);
        final Worker worker = (Worker)this.load(Worker.class, workerId);
        Location location = null;
        
        // 收货
        for (final ASNDetail asnDetail : asn.getAsnDetails()) {
            if (asnDetailIds.contains(asnDetail.getId())) {
                // An explicit location id is loaded for each line; without one, the ASN dock is
                // used.
                if (locationId != null && locationId != 0) {
                    location = (Location)this.load(Location.class, locationId);
                }
                else if ((locationId == null || locationId == 0) && location == null) {
                    location = asn.getDock();
                }
                
                // Receives whatever is still outstanding: the unreceived quantity, and the line's
                // weight and volume minus what is already recorded as received.
                final double availableQty = asnDetail.getUnReceivedQuantity();
                final double availableWeight = asnDetail.getWeight() - asnDetail.getReceivedWeight();
                final double availableVolume = asnDetail.getVolume() - asnDetail.getReceivedVolume();
                // Lines with no positive remainder are skipped, so a second call does not receive
                // the same goods again.
                if (availableQty > 0) {
                    // The item key combines the item, the line's lot info, the receive date and
                    // the ASN code, and is resolved through ItemManager before posting.
                    final ItemKey key = this.itemManager.getItemKey(new ItemKey("", asnDetail.getItem(), asnDetail
                            .getLotInfo(), receiveDate, asn.getCode()), true);
                    this.receive(asn, asnDetail, key, location, availableQty, availableWeight, availableVolume,
                            asnDetail.getPackageUnit(), receiveDate, qualityCode, worker);
                }
            }
        }
    }
    
    /**
     * Keeps a receiving document in step with receipts: the detail is found by the ASN line's PO
     * and line number, and a line with no match is left alone. The quantity is in master units and
     * is negative when called from receiveBack.
     */
    private void dealReceivingDoc(final ASNDetail asnDetail, final Double quantity) {
        // 处理采购单
        final ReceivingDocDetail recDetail = (ReceivingDocDetail)this.commonDao.findByNamedQueryUniqueResult(
                "getReceivingDocDetailByPOAndLineNo", new String[] { "po", "lineNo" }, new Object[] {
                        asnDetail.getPO(), asnDetail.getLineNo() });
        if (recDetail == null) {
            return;
        }
        final ReceivingDoc doc = recDetail.getReceivingDoc();
        // 修改明细
        recDetail.setReceivedQuantity(recDetail.getReceivedQuantity() + quantity);
        // Over-receipt is refused unless the company's isBeRevLimit flag is set, comparing at the
        // detail pack's precision; e.g. expected 50, already 45, receiving 10 gives 55 and throws
        // while the flag is false.
        if (DoubleUtils.compareByPrecision(recDetail.getReceivedQuantity(), recDetail.getExpectedQtyOfMasterUnit(),
                recDetail.getPackageUnit().getPrecision()) > 0 && !doc.getCompany().isBeRevLimit()) {
            throw new BusinessException("receiving.quantity.error");
        }
        // 修改总单
        doc.setReceivedQuantity(doc.getReceivedQuantity() + quantity);
        // 判断采购单是否全部收货
        if (doc.isAllReceived() && !doc.getCompany().isBeRevLimit()) {
            // The document closes only when fully received and the flag is false; every other
            // case, including a reversal from receiveBack, sets it to RECEIVING.
            doc.setStatus("CLOSE");
        }
        else {
            doc.setStatus("RECEIVING");
        }
        // 保存修改
        this.commonDao.store(doc);
    }
    
    /**
     * Receive asn detail partially.
     * 
     * @param asnDetailId
     *            the asnDetailId
     * @param quantity
     *            receive quantity
     * @param weight
     *            receive weight
     * @param volume
     *            receive volume
     * @param receivingPackId
     *            receiving package
     * @param receiveDate
     *            receive date
     * @param qualityCode
     *            receive quality Code
     * @param workerId
     *            receive worker id
     * @param locationId
     *            the location id
     */
    @Override
    public void confirmReceiving(final Long asnId, final Long asnDetailId, final LotInfo lotInfo, double quantity,
            final double weight, final double volume, final Long receivingPackId, final Date receiveDate,
            final String qualityCode, final Long workerId, final Long locationId) {
        final ASN asn = (ASN)this.commonDao.load(ASN.class, asnId);
        final ASNDetail asnDetail = (ASNDetail)this.commonDao.load(ASNDetail.class, asnDetailId);
        
        // Location precedence is the explicit id, then the line's own dock, then the ASN dock;
        // when all are missing the receipt is refused.
        Location location = asnDetail.getDock();
        if (locationId != null && locationId != 0) {
            location = (Location)this.commonDao.load(Location.class, locationId);
        }
        else if (location == null) {
            location = asn.getDock();
        }
        
        if (location == null) {
            throw new BusinessException("receiving.dock.error");
        }
        
        final PackageUnit receivingPack = (PackageUnit)this.commonDao.load(PackageUnit.class, receivingPackId);
        // The entered quantity is in the chosen receiving pack and is rounded to that pack's
        // precision before being converted.
        quantity = DoubleUtils.formatByPrecision(quantity, receivingPack.getPrecision());
        // Availability is in master units, so the check multiplies the entered quantity by the
        // pack's conversion figure.
        final double availableQty = asnDetail.getExpectedQtyOfMasterUnit() - asnDetail.getReceivedQuantity();
        // The condition reduces to: isBeRevLimit is false and the request exceeds what remains.
        // E.g. expected 100, received 90, 3 packs of 4 gives 12 against 10 and throws; with the
        // flag set there is no limit.
        if (!asn.getCompany().isBeRevLimit()
                && (asn.getCompany().isBeRevLimit() || !(availableQty >= quantity
                        * receivingPack.getConvertFigure()))) {
            throw new BusinessException("receiving.quantity.error");
        }
        final ItemKey key = this.itemManager.getItemKey(new ItemKey("", asnDetail.getItem(), lotInfo, receiveDate, asn
                .getCode()), true);
        final Worker worker = (Worker)this.load(Worker.class, workerId);
        
        // receive gets master units; weight and volume are passed exactly as entered, not derived
        // from the quantity.
        this.receive(asn, asnDetail, key, location, quantity * receivingPack.getConvertFigure(), weight, volume,
                receivingPack, receiveDate, qualityCode, worker);
    }
    
    /**
     * 过账，更新库存
     * 
     * @param itemKey
     * @param receiveQty
     * @param receivingPack
     */
    private void receive(final ASN asn, final ASNDetail asnDetail, final ItemKey itemKey, final Location location,
            final double receiveQty, final double weight, final double volume, final PackageUnit receivingPack,
            final Date receiveDate, String qualityCode, final Worker worker) {
        // Companies with isBeAsnQuality set receive under a fixed quality code, overriding
        // whatever code the caller passed.
        if (asn.getCompany().isBeAsnQuality()) {
            qualityCode = "质检"; // 等待质检
        }
        // 单品只能按单个收货
        if (asnDetail.getItem().getDefaultLotRule() != null
                && asnDetail.getItem().getDefaultLotRule().getLotRuleComponent().getTrackPropC2()
                && asnDetail.getItem().isSingleItem()
                && (receivingPack.getConvertFigure() != 1 || receiveQty != 1)) {
            // Thrown when the item has a default lot rule tracking propC2 and is a single item,
            // and the receipt is not exactly one piece: a pack whose conversion figure is not 1,
            // or a quantity other than 1 such as 2.
            throw new BusinessException("receiving.singleItem.quantity.error");
        }
        
        // 产生LPCode
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The LP code comes from the sequence generator under a key made of the warehouse code and
        // today's yyyyMMdd date (the current date, not the receive date), with 4 as the second
        // argument.
        final String LPCode = this.sequenceGenerater.generateSequence(asn.getWarehouse().getCode()
                + sdf.format(new Date()), 4);
        // The stock's weight and volume come from the line's per-unit averages, not the weight and
        // volume passed in; the stock must exist first because its id is handed to
        // InventoryManager.
        final Stock lp = this.createStock(location, LPCode, receiveQty, asnDetail.getAvgWeight(),
                asnDetail.getAvgVolume());
        this.inventoryManager.receiving(location.getId(), itemKey, receiveQty, receivingPack.getId(), lp.getId(), asn
                .getCode(), qualityCode, receiveDate, asn.getBillType());
        
        // The received document for the current group is fetched or created before the ASN records
        // the receipt, so the receipt can be attached to it.
        final ReceivedDoc receivedDoc = this.createReceivedDoc(asn);
        asn.receiving(asnDetail, location, itemKey, receiveQty, weight, volume, receivingPack, receiveDate,
                receivedDoc, worker, qualityCode, lp);
        this.commonDao.store(asn);
        
        // Automatic close applies only when neither company flag is set and the ASN reports
        // everything received; the move document is built before the status becomes CLOSE because
        // createMoveDocByASN only handles RECEIVING and RECEIVED ASNs.
        if (!asn.getCompany().isBeAsnQuality() && !asn.getCompany().isBeRevLimit() && asn.isAllReceived()) {
            final List<Long> asnIds = new ArrayList<Long>();
            asnIds.add(asn.getId());
            // 创建移库单
            this.createMoveDocByASN(asnIds);
            asn.setStatus("CLOSE");
        }
        
        // The receiving document is updated on every receipt, whether or not the ASN closed.
        dealReceivingDoc(asnDetail, receiveQty);
        // Fees are computed whenever the ASN is CLOSE after this receipt, using the auto-fee IN
        // rates of the contract whose balance id is the company's tmsId, in this warehouse.
        if (asn.getStatus().equals("CLOSE")) {
            final List<Long> rateIds = this.commonDao
                    .findByQuery(
                            "select rate.id from ContractRate rate where rate.inOrOut='IN' and rate.contract.balance.id=:balanceId and rate.beAutoFee=1 and rate.warehouse.id=:warehouseId",
                            new String[] { "balanceId", "warehouseId" }, new Object[] { asn.getCompany().getTmsId(),
                                            asn.getWarehouse().getId() });
            this.wmsFeeManager.autoComputeAsnFee(asn.getId(), rateIds);
        }
    }
    
    /**
     * LP服务 如果LP不存在新建lp默认 为Stock
     * 
     * @return LP
     */
    public Stock createStock(final Location location, final String LpCode, final double receiveQty,
            final double weight, final double volume) {
        // An empty code yields null and nothing is stored. An enabled stock with the same LP is
        // reused without changing its quantities; otherwise a new enabled PALLET stock is created
        // at the location with the received quantity as item quantity and zero inventory quantity.
        if (!StringUtil.isEmpty(LpCode)) {
            Stock dbStock = (Stock)this.commonDao.findByQueryUniqueResult(
                    "FROM Stock sk where sk.enabled=1 AND sk.LP=:LpCode", new String[] { "LpCode" }, new Object[] {
                            LpCode });
            if (dbStock == null) {
                dbStock = (Stock)EntityFactory.getEntity(Stock.class);
                dbStock.setEnabled(true);
                dbStock.setLocation(location);
                dbStock.setWarehouse(location.getWarehouse());
                dbStock.setLP(LpCode);
                dbStock.setType("PALLET");
                dbStock.setItemQty(receiveQty);
                dbStock.setInventoryQty(0d);
                dbStock.setWeight(weight);
                dbStock.setVolume(volume);
            }
            this.commonDao.store(dbStock);
            return dbStock;
        }
        return null;
    }
    
    /**
     * Store ASN
     * 
     * @param asn
     *            the asn
     */
    @Override
    public void storeASN(final ASN asn) {
        // A new ASN gets its code from the bill type and the current request warehouse, starts as
        // OPEN and is tied to that warehouse; the code is generated from the bill type as passed
        // in, before it is reloaded below.
        if (asn.isNew()) {
            // Generate new ASN code
            asn.setCode(this.bussinessCodeManager.getCodeByBillType(asn.getBillType(), WarehouseHolder.getWarehouse()
                    .getId()));
            asn.setWarehouse(WarehouseHolder.getWarehouse());
            asn.setStatus("OPEN");
            asn.setBillType((BillType)this.load(BillType.class, asn.getBillType().getId()));
            // Without a dock (null or id 0) the first RECEIVE location of the warehouse becomes
            // the dock; a warehouse with no such location cannot create ASNs.
            if (asn.getDock() != null && asn.getDock().getId() != 0) {
                asn.setDock((Location)this.load(Location.class, asn.getDock().getId()));
            }
            else {
                final List<Location> loc = this.commonDao.findByQuery("from Location l where l.type='RECEIVE' and l.warehouse.id ="
                        + WarehouseHolder.getWarehouse().getId());
                
                if (loc.size() <= 0) {
                    throw new BusinessException("loc.add.Error");
                }
                else {
                    asn.setDock(loc.get(0));
                }
            }
            asn.setUserTracking();
            this.commonDao.store(asn);
        }
        else {
            // Editing copies only the listed header fields onto the stored ASN; status, company,
            // warehouse and lines are untouched, and unlike creation a missing dock clears the
            // dock instead of defaulting it.
            final ASN dbasn = (ASN)this.commonDao.load(ASN.class, asn.getId());
            dbasn.setCode(asn.getCode());
            dbasn.setBillType(asn.getBillType());
            dbasn.setOrderDate(asn.getOrderDate());
            dbasn.setRelatedBill1(asn.getRelatedBill1());
            dbasn.setEstimateDate(asn.getEstimateDate());
            dbasn.setFromName(asn.getFromName());
            dbasn.setFromContact(asn.getFromContact());
            dbasn.setFromAddress(asn.getFromAddress());
            if (asn.getDock() != null && asn.getDock().getId() != 0) {
                dbasn.setDock((Location)this.commonDao.load(Location.class, asn.getDock().getId()));
            }
            else {
                dbasn.setDock(null);
            }
            dbasn.setVehicle(asn.getVehicle());
            dbasn.setReceiveDateStart(asn.getReceiveDateStart());
            dbasn.setReceiveDateEnd(asn.getReceiveDateEnd());
            dbasn.setDescription(asn.getDescription());
            this.commonDao.store(dbasn);
        }
    }
    
    /**
     * Delete all ASNs by id.
     * 
     * @param asnIds
     *            the asn ids
     */
    @Override
    public void deleteAll(final List<Long> asnIds) {
        // Only OPEN ASNs are deleted; others are reported as failed without stopping the loop, and
        // one message listing each code with its outcome is added at the end.
        String errMsg = "";
        for (final Long id : asnIds) {
            final ASN asn = (ASN)this.commonDao.load(ASN.class, id);
            if ("OPEN".equals(asn.getStatus())) {
                this.commonDao.delete(asn);
                errMsg += asn.getCode() + " 单据删除成功;";
            }
            else {
                errMsg += asn.getCode() + " 单据删除失败;";
            }
        }
        LocalizedMessage.addLocalizedMessage(errMsg);
    }
    
    /**
     * Cancels all ASNs by id.
     * 
     * @param asnIds
     *            the asn ids
     */
    @Override
    public void cancelAll(final List<Long> asnIds) {
        // The ASN entity's cancel() decides whether cancelling succeeds; this method only reports
        // the outcome per code and makes no explicit store.
        String errMsg = "";
        for (final Long id : asnIds) {
            final ASN asn = (ASN)this.commonDao.load(ASN.class, id);
            if (asn.cancel()) {
                errMsg += asn.getCode() + " 单据取消成功;";
            }
            else {
                errMsg += asn.getCode() + " 单据取消失败;";
            }
        }
        LocalizedMessage.addLocalizedMessage(errMsg);
    }
    
    /**
     * Receive back to take asn detail 0 receive quantity
     * 
     * @param receivedRecordIds
     *            the received record ids
     */
    @Override
    public void receiveBack(final List<Long> receivedRecordIds) {
        // Holds the move document codes already handled in this call, so a move document shared by
        // several records is checked, released and cancelled only once.
        final Set<String> moveDocs = new HashSet<String>();
        for (final Long id : receivedRecordIds) {
            final ReceivedRecord receivedRecord = (ReceivedRecord)this.commonDao.load(ReceivedRecord.class, id);
            // Records whose goods have already been moved are skipped without error.
            if (receivedRecord.isBeMoved()) {
                continue;
            }
            // 取消的收货数量
            final double revQty = receivedRecord.getReceivedQuantityMU() - receivedRecord.getQualityQty();
            // Only the first record for a move document takes this branch; later records with the
            // same code, and records without one, take the plain reversal below and leave the move
            // document alone.
            if ((receivedRecord.getMoveDocCode() != null) && (!moveDocs.contains(receivedRecord.getMoveDocCode()))) {
                moveDocs.add(receivedRecord.getMoveDocCode());
                final MoveDoc moveDoc = (MoveDoc)this.commonDao.findByNamedQueryUniqueResult(
                        "getMoveDocByCodeAndRelateBillCode", new String[] { "code", "relateBillCode", "warehouseId",
                                        "companyId", "asnTypeId" }, new Object[] { receivedRecord.getMoveDocCode(),
                                        receivedRecord.getAsn().getCode(),
                                        receivedRecord.getAsn().getWarehouse().getId(),
                                        receivedRecord.getAsn().getCompany().getId(),
                                        receivedRecord.getAsn().getBillType().getId() });
                // The move document can only be cancelled while OPEN, ACTIVE or ALLOCATE; any
                // other status throws receivedRecord.moveDoc.moved.
                if (("OPEN".equals(moveDoc.getStatus())) || ("ACTIVE".equals(moveDoc.getStatus()))
                        || ("ALLOCATE".equals(moveDoc.getStatus()))) {
                    // An OPEN move document has its putaway allocation released before the receipt
                    // is reversed.
                    if ("OPEN".equals(moveDoc.getStatus())) {
                        this.putawayAllocator.unallocate(moveDoc);
                    }
                    
                    // The ASN line undoes the record with the move document passed in, then
                    // inventory at the record's location, item key and LP is adjusted by the
                    // reversed amount.
                    receivedRecord.getAsnDetail().receiveBack(receivedRecord, moveDoc);
                    
                    this.inventoryManager.receivingAdjust(receivedRecord.getLocation().getId(), receivedRecord
                            .getItemKey(), revQty, receivedRecord.getPackageUnit().getId(),
                            receivedRecord.getLp() == null ? null : receivedRecord.getLp().getId(), receivedRecord
                                    .getQualityCode(), receivedRecord.getReceiveDate(), receivedRecord.getAsn()
                                    .getCode(), receivedRecord.getAsn().getBillType());
                    
                    moveDoc.setStatus("CANCEL");
                    this.commonDao.store(moveDoc);
                }
                else {
                    throw new BusinessException("receivedRecord.moveDoc.moved");
                }
            }
            else {
                receivedRecord.getAsnDetail().receiveBack(receivedRecord, null);
                this.inventoryManager.receivingAdjust(receivedRecord.getLocation().getId(), receivedRecord
                        .getItemKey(), revQty, receivedRecord.getPackageUnit().getId(),
                        receivedRecord.getLp() == null ? null : receivedRecord.getLp().getId(), receivedRecord
                                .getQualityCode(), receivedRecord.getReceiveDate(), receivedRecord.getAsn().getCode(),
                        receivedRecord.getAsn().getBillType());
            }
            // The receiving document is reduced by the same amount for every record that was not
            // skipped.
            dealReceivingDoc(receivedRecord.getAsnDetail(), -revQty);
        }
        moveDocs.clear();
    }
    
    /**
     * get asn detail expected quantity
     * 
     * @param map
     *            the parameters containing the asn detail id
     */
    @Override
    public String getExpectedQuantityByDetail(final Map map) {
        // The detail id comes from the map key asnDetail.id; without it the answer is the string
        // 0.
        final Long asnDetailId = (Long)map.get("asnDetail.id");
        if (asnDetailId == null) {
            return "0";
        }
        
        final ASNDetail detail = (ASNDetail)this.commonDao.load(ASNDetail.class, asnDetailId);
        final PackageUnit packageUnit = (PackageUnit)this.commonDao.load(PackageUnit.class, detail.getPackageUnit()
                .getId());
        double returnQty = 0d;
        // The outstanding master-unit amount is converted to pack units; at precision 0 it is
        // rounded up so a partial pack counts as a whole one, e.g. 25 outstanding at 12 per pack
        // gives 3.
        if (packageUnit.getPrecision() == 0) {
            returnQty = Math.ceil(detail.getUnReceivedQuantity() / detail.getPackageUnit().getConvertFigure());
        }
        else {
            returnQty = DoubleUtils.formatByPrecision(detail.getUnReceivedQuantity()
                    / detail.getPackageUnit().getConvertFigure(), packageUnit.getPrecision());
        }
        // A double is joined to the unit name, so the text carries a decimal part, e.g. 3.0
        // followed by the unit.
        return returnQty + packageUnit.getUnit();
    }
    
    /**
     * Active all ASNs by the list of ids.
     * 
     * @param asnIds
     *            the asn ids
     */
    @Override
    public void activeAll(final List<Long> asnIds) {
        // The entity's active() decides; only activated ASNs are stored, and every outcome goes
        // into one message.
        String errMsg = "";
        for (final Long id : asnIds) {
            final ASN asn = (ASN)this.commonDao.load(ASN.class, id);
            if (asn.active()) {
                this.commonDao.store(asn);
                errMsg += asn.getCode() + " 单据激活成功;";
            }
            else {
                errMsg += asn.getCode() + " 单据激活失败;";
            }
        }
        LocalizedMessage.addLocalizedMessage(errMsg);
    }
    
    /**
     * Inactive all ASNs by the list of ids.
     * 
     * @param asnIds
     *            the asn ids
     */
    @Override
    public void inactiveAll(final List<Long> asnIds) {
        // Mirrors activeAll with inactive(): only ASNs that accept the change are stored, and each
        // outcome is reported.
        String errMsg = "";
        for (final Long id : asnIds) {
            final ASN asn = (ASN)this.commonDao.load(ASN.class, id);
            if (asn.inactive()) {
                this.commonDao.store(asn);
                errMsg += asn.getCode() + " 单据反激活成功;";
            }
            else {
                errMsg += asn.getCode() + " 单据反激活失败;";
            }
        }
        LocalizedMessage.addLocalizedMessage(errMsg);
    }
    
    /**
     * Get ASN by the specified code.
     * 
     * @param code
     *            the asn code
     */
    @Override
    public ASN getASNByCode(final String code) {
        
        // Returns the first match of the named query, or null when there is none.
        final List result = this.commonDao.findByNamedQuery("getASNByCode", new String[] { "code" },
                new String[] { code });
        if (result.size() >= 1) {
            return (ASN)result.get(0);
        }
        else {
            return null;
        }
    }
    
    /**
     * Get get ASNDetail By Item
     * 
     * @param asnId
     *            the asn id
     * @param type
     *            (0 :: ignore whether received; 1 :: detail not received)
     */
    @Override
    public ASNDetail getASNDetailByItem(final Long asnId, final String itemCode, final int type) {
        final ASN asn = (ASN)this.commonDao.load(ASN.class, asnId);
        // Scans lines in collection order for the item code. Type 0 returns the first match at
        // once; any other type returns a match only if expected exceeds received at the pack's
        // precision, otherwise the scan goes on, so a later line for the same item can still
        // match.
        for (final ASNDetail detail : asn.getAsnDetails()) {
            if (detail.getItem().getCode().equals(itemCode)) {
                if (type == 0) {
                    return detail;
                }
                if (DoubleUtils.compareByPrecision(detail.getExpectedQtyOfMasterUnit(), detail.getReceivedQuantity(),
                        detail.getPackageUnit().getPrecision()) > 0) {
                    return detail;
                }
            }
        }
        return null;
    }
    
    /**
     * get the package unit of the asn detail
     * 
     * @param detailId
     *            the asn detail id
     */
    @Override
    public PackageUnit getUnit(final Long detailId) {
        // The unit is reloaded by id through the DAO instead of being returned from the detail's
        // reference.
        final ASNDetail detail = (ASNDetail)this.commonDao.load(ASNDetail.class, detailId);
        final PackageUnit unit = (PackageUnit)this.commonDao.load(PackageUnit.class, detail.getPackageUnit().getId());
        return unit;
    }
    
    /**
     * get Received Doc By receivedCode
     * 
     * @param code
     *            the asn or checkin code
     * @param receivedCode
     *            the received batch code
     * @param type
     *            (0 :: asn ; 1 :: checkin)
     */
    @Override
    public ReceivedDoc getReceivedDocByCode(final String code, final String receivedCode, final int type) {
        List result = null;
        // Type 1 looks the batch up by checkin code; every other value, not only 0, uses the ASN
        // query. The first result or null is returned.
        if (type == 1) {
            result = this.commonDao.findByNamedQuery("getReceivedDocByREVCode", new String[] { "REVCode",
                    "receivedCode" }, new String[] { code, receivedCode });
        }
        else {
            result = this.commonDao.findByNamedQuery("getReceivedDocByASNCode", new String[] { "ASNCode",
                    "receivedCode" }, new String[] { code, receivedCode });
        }
        
        if (result.size() >= 1) {
            return (ReceivedDoc)result.get(0);
        }
        else {
            return null;
        }
    }
    
    /**
     * Get the received document of the current receive group, creating it if needed.
     * 
     * @param asn
     *            the asn
     */
    private ReceivedDoc createReceivedDoc(final ASN asn) {
        
        ReceivedDoc receivedDoc = null;
        
        // The business code manager returns a map holding receivedDocId and groupCode; a non-zero
        // id means a received document exists for the current group and is reused, while 0 creates
        // one under groupCode linked to the ASN.
        final Map params = this.bussinessCodeManager.generateASNReceiveGroupCode(asn.getCode());
        final Long receivedDocId = (Long)params.get("receivedDocId");
        if (receivedDocId != 0) {
            receivedDoc = (ReceivedDoc)this.commonDao.load(ReceivedDoc.class, receivedDocId);
        }
        else {
            receivedDoc = (ReceivedDoc)EntityFactory.getEntity(ReceivedDoc.class);
            receivedDoc.setCode((String)params.get("groupCode"));
            receivedDoc.setCreateDate(new Date());
            receivedDoc.setAsn(asn);
            this.commonDao.store(receivedDoc);
        }
        
        return receivedDoc;
    }
    
    /**
     * Used only to cut a receive timestamp down to its day by formatting and parsing again, e.g. a
     * receipt at 15:40 becomes 00:00 of the same day.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Generate movement document for received goods.
     * 
     * @param asnIds
     *            the asn ids
     */
    @Override
    public void createMoveDocByASN(final List<Long> asnIds) {
        // ASNs not in RECEIVING or RECEIVED are skipped without error.
        for (final Long id : asnIds) {
            final ASN asn = (ASN)this.commonDao.load(ASN.class, id);
            if (!"RECEIVING".equals(asn.getStatus()) && !"RECEIVED".equals(asn.getStatus())) {
                continue;
            }
            
            // The move uses the company's MV_ASN bill type; without it the call throws for this
            // ASN.
            final BillType billType = (BillType)this.commonDao.findByNamedQueryUniqueResult(
                    "getBillTypeByCompanyAndCode", new String[] { "companyId", "code" }, new Object[] { asn.getCompany().getId(), "MV_ASN" });
            if (billType == null) {
                throw new BusinessException("createMoveDocByASN.billType.null");
            }
            
            // The move document code is requested before it is known whether any lines will exist.
            final String code = this.bussinessCodeManager.getCodeByBillType(billType, WarehouseHolder.getWarehouse()
                    .getId());
            
            final MoveDoc moveDoc = (MoveDoc)EntityFactory.getEntity(MoveDoc.class);
            moveDoc.setWarehouse(WarehouseHolder.getWarehouse());
            moveDoc.setCompany(asn.getCompany());
            moveDoc.setCode(code);
            // 单据类型 为移库，(默认把收货暂存区的货物，直接上架到上架库位)
            moveDoc.setBillType(billType);
            moveDoc.setAsnType(asn.getBillType());
            moveDoc.setCreateDate(new Date());
            moveDoc.setStatus("OPEN");
            moveDoc.setRelateBillCode(asn.getCode()); // 存入关联单据号
            moveDoc.setUserTracking();
            
            for (final ReceivedRecord record : asn.getReceivedRecords()) {
                // Only receipts whose location is of type RECEIVE are moved.
                if (!"RECEIVE".equals(record.getLocation().getType())) {
                    continue;
                }
                
                // 取消移库的收货数量
                double qty = record.getReceivedQuantityMU() - record.getQualityQty();
                // 如果该收货记录需要生成移库单
                if (StringUtils.isEmpty(record.getMoveDocCode()) && qty != 0) {
                    // A record yields a line only when it has no move document code yet and a
                    // non-zero quantity after its quality quantity is subtracted.
                    final MoveDocDetail detail = (MoveDocDetail)EntityFactory.getEntity(MoveDocDetail.class);
                    detail.setMoveDoc(moveDoc);
                    detail.setItemKey(record.getItemKey());
                    detail.setPackageUnit(record.getPackageUnit());
                    detail.setSrcLoc(record.getLocation());
                    detail.setSrcLP(record.getLp());
                    detail.setDstLoc(null);
                    detail.setDstLP(null);
                    // The storage date is the receive date cut to the day; a parse failure is only
                    // printed and leaves the storage date unset.
                    try {
                        detail.setStorageDate(this.format.parse(this.format.format(record.getReceiveDate())));
                    }
                    catch (final ParseException e) {
                        e.printStackTrace();
                    }
                    detail.setSOI(record.getAsn().getCode());
                    detail.setInventoryStatus(record.getQualityCode());
                    // Lines that MoveDocDetail.equals treats as the same are merged by adding
                    // quantity, e.g. records of 5 and 7 for the same line make one line of 12.
                    boolean same = false;
                    if (moveDoc.getDetails() != null && moveDoc.getDetails().contains(detail)) {
                        
                        for (final MoveDocDetail mdd : moveDoc.getDetails()) {
                            if (mdd.equals(detail)) {
                                same = true;
                                mdd.add(qty);
                                break;
                            }
                        }
                    }
                    
                    if (!same) {
                        detail.add(qty);
                        moveDoc.getDetails().add(detail);
                    }
                    
                    // Tagging the record with the code is what stops a later call from moving the
                    // same record again; every record that produced or fed a line is tagged.
                    record.setMoveDocCode(code); // 存入移库单号
                    this.commonDao.store(record);
                }
            }
            // The document is stored and the ASN set to PUTAWAY only when at least one line was
            // made; records are tagged only when a line is added, so none points to an unstored
            // document.
            if (moveDoc.getDetails().size() > 0) {
                this.commonDao.store(moveDoc);
                asn.setStatus("PUTAWAY");
            }
        }
    }
    
    @Override
    public void input(final Long asnId, final String vehicle, final Date inputDate, final Long workerId) {
        // Marks the ASN as INPUT with vehicle and worker, stamping the current time as the input
        // date; no explicit store is made here.
        final ASN asn = (ASN)this.load(ASN.class, asnId);
        asn.setVehicle(vehicle);
        asn.setInputDate(new Date());
        asn.setStoreType("INPUT");
        asn.setInputWorker((Worker)this.load(Worker.class, workerId));
    }
    
    @Override
    public void output(final Long asnId, final Date inputDate, final Long workerId) {
        // Marks the ASN as OUTPUT with the worker, stamping the current time as the output date;
        // no explicit store is made here.
        final ASN asn = (ASN)this.load(ASN.class, asnId);
        asn.setOutputDate(new Date());
        asn.setStoreType("OUTPUT");
        asn.setOutputWorker((Worker)this.load(Worker.class, workerId));
    }
    
    @Override
    public void willReceive(final List<Long> ids, final Long dockId, final Date receiveDateStart, final Date receiveDateEnd) {
        // Every listed ASN must be OPEN; the first one that is not throws, after earlier ones have
        // already been given the dock and receive window.
        for (final Long asnId : ids) {
            final ASN asn = (ASN)this.load(ASN.class, asnId);
            if (asn.getStatus().equals("OPEN")) {
                asn.setDock((Location)this.load(Location.class, dockId));
                asn.setReceiveDateStart(receiveDateStart);
                asn.setReceiveDateEnd(receiveDateEnd);
            }
            else {
                throw new BusinessException("asn.willreceive.error");
            }
        }
    }
    
    @Override
    public void receiveBackAll(final Long asnId) {
        // Gathers the records not yet moved and reverses them through receiveBack, which applies
        // the same skip again.
        final ASN asn = (ASN)this.load(ASN.class, asnId);
        final List<Long> receivedRecordIds = new ArrayList<Long>();
        for (final ReceivedRecord receivedRecord : asn.getReceivedRecords()) {
            if (!receivedRecord.isBeMoved()) {
                receivedRecordIds.add(receivedRecord.getId());
            }
        }
        this.receiveBack(receivedRecordIds);
    }
    
    @Override
    public void virInOutputStock(final List<Long> ids) {
        for (final Long id : ids) {
            final ASN asn = (ASN)this.load(ASN.class, id);
            // Only PO_STRAIGHT ASNs are closed in one step: each line is marked fully received in
            // master units and gets a RECEIVING log and a SHIPPING log, with no posting through
            // InventoryManager, then PickTicketManager.createBOLByASN is called. Other ASNs are
            // stored unchanged.
            if (asn.getBillType().getCode().equals("PO_STRAIGHT")) {
                asn.setStatus("CLOSE");
                asn.setUserTracking();
                // 更新指定收货数量
                for (final ASNDetail detail : asn.getAsnDetails()) {
                    detail.addReceivedQuantity(detail.getExpectedQtyOfMasterUnit());
                    this.createInventoryLog(asn, detail, 1, "RECEIVING");
                    this.createInventoryLog(asn, detail, -1, "SHIPPING");
                }
                // 创建出货单
                this.pickTicketManager.createBOLByASN(asn);
            }
            this.commonDao.store(asn);
        }
    }
    
    /**
     * Move documents are made first because createMoveDocByASN skips ASNs that are not RECEIVING
     * or RECEIVED; afterwards every listed ASN is closed whatever its status.
     */
    @Override
    public void receiveOver(final List<Long> ids) {
        // 收货完成并创建移库单
        this.createMoveDocByASN(ids);
        for (final Long id : ids) {
            final ASN asn = (ASN)this.load(ASN.class, id);
            asn.setStatus("CLOSE");
            this.commonDao.store(asn);
        }
    }
    
    @Override
    public void asnMoveTo(final List<Long> ids) {
        for (final Long id : ids) {
            final ASN asn = (ASN)this.load(ASN.class, id);
            // Finds tasks whose move document was created for this ASN code and completes each one
            // with planned quantity beyond what was moved, acting as the worker linked to the
            // current user.
            final List<Task> tasks = this.commonDao.findByQuery("FROM Task task WHERE task.moveDocDetail.moveDoc.relateBillCode = :billCode",
                    new String[] { "billCode" }, new Object[] { asn.getCode() });
            for (final Task task : tasks) {
                if (DoubleUtils.compareByPrecision(task.getPlanQuantityMU(), task.getMovedQuantityMU(), task
                        .getPackageUnit().getPrecision()) > 0) {
                    final Worker worker = (Worker)this.commonDao.findByNamedQueryUniqueResult("getWorkerByUserId",
                            new String[] { "userId" }, new Long[] { UserHolder.getUser().getId() });
                    this.moveDocManager.moveTo(task, worker.getId());
                }
            }
        }
    }
    
    @Override
    public void asnQuality(final ASN asn, final Map inventories) {
        final ASN dbASN = (ASN)this.commonDao.load(ASN.class, asn.getId());
        // Only companies with the isBeAsnQuality flag may run this, and the ASN's warehouse must
        // have at least one QUALITY location.
        if (!dbASN.getCompany().isBeAsnQuality()) {
            throw new BusinessException("company.is.not.asnQuality");
        }
        final List<Location> destLocs4Quality = this.commonDao.findByNamedQuery("getLocationsByType", new String[] {
                "type", "warehouseId" }, new Object[] { "QUALITY", dbASN.getWarehouse().getId() });
        if ((destLocs4Quality == null) || destLocs4Quality.isEmpty()) {
            throw new BusinessException("quality.location.none");
        }
        
        // The map goes from inventory id to a list whose first element is the quantity to inspect,
        // parsed through its string form.
        final Iterator it = inventories.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry entry = (Map.Entry)it.next();
            final Long inventoryId = (Long)entry.getKey();
            final Inventory inventory = (Inventory)this.commonDao.load(Inventory.class, inventoryId);
            final List value = (List)entry.getValue();
            final Double quantity = Double.valueOf(String.valueOf(value.get(0)));// 转码数量
            // 判断输入数量
            if (DoubleUtils.compareByPrecision(quantity, inventory.getAvaliableQuantity(), inventory
                    .getPackageUnit().getPrecision()) > 0) {
                // Thrown when the quantity exceeds the inventory's available quantity at its pack
                // precision, e.g. 12 against 10.
                throw new BusinessException("quality.quantity.error");
            }
            // The quantity is passed together with the inventory's master pack unit id.
            this.inventoryManager.inventoryQuality(inventory, quantity, inventory.getMasterPackUnit().getId());
        }
    }
    
    @Override
    public void transitInStock(final List<Long> ids) {
        for (final Long id : ids) {
            // Only PO_TRANSFER ASNs change: the status becomes RECEIVED and each line's full
            // expected master quantity is posted into the warehouse's first TRANSIT location, with
            // no LP and an empty quality code. Other ASNs are stored unchanged.
            final ASN asn = (ASN)this.load(ASN.class, id);
            if (asn.getBillType().getCode().equals("PO_TRANSFER")) {
                // 更新ASNDetail指定收货数量
                asn.setStatus("RECEIVED");
                asn.setUserTracking();
                for (final ASNDetail detail : asn.getAsnDetails()) {
                    detail.addReceivedQuantity(detail.getExpectedQtyOfMasterUnit());
                    // 增加库存
                    final ItemKey itemKey = this.itemManager.getItemKey(new ItemKey("", detail.getItem(), detail
                            .getLotInfo(), asn.getUpdateTime(), asn.getCode()), false);
                    Location location = null;
                    // The TRANSIT location is queried again for every line; a warehouse without
                    // one throws on the first line.
                    final List result = this.commonDao.findByQuery("from Location where type = 'TRANSIT' and warehouse.id = "
                            + asn.getWarehouse().getId(), new String[0], new Long[0]);
                    if (result.size() >= 1) {
                        location = (Location)result.get(0);
                        final PackageUnit packageUnit = detail.getPackageUnit();
                        final double receiveQty = detail.getExpectedQtyOfMasterUnit();
                        this.inventoryManager.receiving(location.getId(), itemKey, receiveQty, packageUnit.getId(),
                                null, asn.getCode(), "", new Date(), asn.getBillType());
                    }
                    else {
                        throw new BusinessException("location.transit.none");
                    }
                }
            }
            this.commonDao.store(asn);
        }
    }
    
    @Override
    public void transitOutStock(final List<Long> ids) {
        for (final Long id : ids) {
            final ASN asn = (ASN)this.load(ASN.class, id);
            // Closes PO_TRANSFER ASNs by shipping the full quantity of every inventory at the
            // TRANSIT location whose SOI is the ASN code, then calling createBOLByASN.
            if (asn.getBillType().getCode().equals("PO_TRANSFER")) {
                asn.setStatus("CLOSE");
                asn.setUserTracking();
                Location location = null;
                final List result = this.commonDao.findByQuery("from Location where type = 'TRANSIT' and warehouse.id = "
                        + asn.getWarehouse().getId(), new String[0], new Long[0]);
                if (result.size() >= 1) {
                    location = (Location)result.get(0);
                }
                else {
                    throw new BusinessException("location.transit.none");
                }
                // The location comes from the ASN's warehouse, while this query filters on the
                // current request warehouse.
                final List<Inventory> inventories = this.commonDao.findByNamedQuery("getInventoryBySoi", new String[] {
                        "soi", "location", "type", "warehouseId" }, new Object[] { asn.getCode(), location, "TRANSIT",
                        WarehouseHolder.getWarehouse().getId() });
                // 根据SOI 查询该单据的原始库存，并把他扣完
                for (final Inventory inventory : inventories) {
                    this.inventoryManager
                            .ship(location.getId(), inventory.getItemKeyInventory().getItemKey(), inventory
                                    .getQuantity(), inventory.getPackageUnit().getId(), inventory.getLP() == null ? null
                                    : inventory.getLP().getId(), inventory.getStatus(), inventory.getStorageDate(),
                                    inventory.getSOI(), asn.getCode(), asn.getBillType());
                }
                // 创建出货单
                this.pickTicketManager.createBOLByASN(asn);
            }
            this.commonDao.store(asn);
        }
    }
    
    /**
     * 创建库存日志
     * 
     * @param asn
     * @param detail
     * @param incOrDec
     * @param locType
     */
    public void createInventoryLog(final ASN asn, final ASNDetail detail, final int incOrDec, final String locType) {
        // Writes one log row per call; incOrDec carries the direction (virInOutputStock passes 1
        // and -1) and locType the log type. The logged quantity is the line's expected quantity in
        // its package unit, and the operator is the current user's name.
        final ItemKey itemKey = this.itemManager.getItemKey(new ItemKey("", detail.getItem(), detail.getLotInfo(), asn
                .getUpdateTime(), asn.getCode()), false);
        final InventoryLog invLog = (InventoryLog)EntityFactory.getEntity(InventoryLog.class);
        invLog.setWarehouse(asn.getWarehouse());
        invLog.setLogType(locType);
        invLog.setIncOrDec(incOrDec);
        invLog.setRelatedBill(asn.getCode());
        invLog.setItemKey(itemKey);
        invLog.setOccurQuantity(detail.getExpectedQuantity());
        invLog.setOccurTime(new Date());
        invLog.setOperator(UserHolder.getUser().getName());
        invLog.setStorageDate(new Date());
        invLog.setSOI(asn.getCode());
        invLog.setLP(null);
        // The log is placed at the first TRANSIT location of the ASN's warehouse; without one
        // nothing is stored and an exception is thrown.
        final List result = this.commonDao.findByQuery("from Location where type = 'TRANSIT' and warehouse.id = "
                + asn.getWarehouse().getId(), new String[0], new Long[0]);
        if (result.size() >= 1) {
            invLog.setLocation((Location)result.get(0));
        }
        else {
            throw new BusinessException("location.transit.none");
        }
        this.commonDao.store(invLog);
    }
    
    /**
     * 根据文件导入的方式确认ASN收货
     * 
     * @param file
     * @param asnId
     */
    @Override
    public void importReceiveConfirm(final File file, final Long asnId) {
        // Lines are matched to file rows by item code and lot propC5 joined with an underscore;
        // lines without a row are skipped.
        final ASN asn = (ASN)this.commonDao.load(ASN.class, asnId);
        final Map<String, Double> maps = this.readDateByFile(file);
        
        for (final ASNDetail detail : asn.getAsnDetails()) {
            if (maps.get(detail.getItem().getCode() + "_" + detail.getLotInfo().getPropC5()) == null) {
                continue;
            }
            
            // Location precedence is the line dock, then the ASN dock, then the first RECEIVE
            // location of the warehouse.
            Location location = detail.getDock();
            if (location == null) {
                location = asn.getDock();
                if (location == null) {
                    location = (Location)this.commonDao.findByNamedQuery("getLocationsByType", new String[] {
                            "type", "warehouseId" }, new Object[] { "RECEIVE", asn.getWarehouse().getId() }).get(0);
                    if (location == null) {
                        throw new BusinessException("receiving.dock.error");
                    }
                }
            }
            
            final double quantity = maps.get(detail.getItem().getCode() + "_" + detail.getLotInfo().getPropC5())
                    .doubleValue();
            // Weight and volume are prorated from the line, e.g. weight 200 for 100 expected and
            // 25 received gives 50.
            final double weight = detail.getWeight() * quantity / detail.getExpectedQtyOfMasterUnit();
            final double volume = detail.getVolume() * quantity / detail.getExpectedQtyOfMasterUnit();
            final Date receiveDate = new Date();
            // Zero or negative quantities are ignored; positive ones go straight to receive as
            // master units with the line's package unit, an empty quality code and no worker,
            // without the over-receipt check of the partial confirmReceiving.
            if (quantity > 0) {
                final ItemKey key = this.itemManager.getItemKey(new ItemKey("", detail.getItem(), detail.getLotInfo(),
                        receiveDate, asn.getCode()), true);
                this.receive(asn, detail, key, location, quantity, weight, volume, detail.getPackageUnit(),
                        receiveDate, "", null);
            }
            
        }
        
    }
    
    /**
     * 按照特定格式解析CSV文件
     * 
     * @param file
     *            文本
     * @return Map<String, Double>
     */
    private Map<String, Double> readDateByFile(final File file) {
        // A null file is rejected with the same error as a wrongly named one.
        if (file == null) {
            throw new BusinessException("no.csvfile.exists");
        }
        
        // The file is rejected unless .csv appears in the part of its name that
        // StringUtils.substringBetweenFirstAndLast returns for the '-' delimiters.
        final String fileName = StringUtils.substringBetweenFirstAndLast(file.getName(), "-", "-");
        if (fileName.indexOf(".csv") == -1) {
            throw new BusinessException("no.csvfile.exists");
        }
        BufferedReader br = null;
        // 物料编码_批号 -> 收货数量
        final Map<String, Double> maps = new HashMap<String, Double>();
        try {
            // Read as GBK text; each line needs exactly three comma-separated columns, item code,
            // quantity and lot, or it is skipped.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));
            String line = br.readLine();
            while (line != null) {
                final String[] strs = line.split(",");
                if (strs.length != 3) {
                    line = br.readLine();
                    continue;
                }
                
                // 不存在批号和物料的数据 不导入
                if ((strs[0] == null) || "".equals(strs[0].trim()) || (strs[2] == null) || "".equals(strs[2].trim())) {
                    line = br.readLine();
                    continue;
                }
                
                // The key is item code and lot joined by '_', matching importReceiveConfirm; e.g.
                // A100,12,L01 maps A100_L01 to 12.0. Columns are not trimmed, so spaces become
                // part of the key, and a later line with the same key replaces an earlier one.
                final String code = strs[0] + "_" + strs[2];
                Double receivedQuantity = 0D;
                // A blank or unparseable quantity stays 0, which importReceiveConfirm then
                // ignores.
                if ((strs[1] != null) && (strs[1].trim().length() > 0)) {
                    try {
                        receivedQuantity = Double.valueOf(strs[1]);
                    }
                    catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                maps.put(code, receivedQuantity);
                line = br.readLine();
            }
        }
        catch (final Exception e) {
            // Any failure while reading, including a missing file, becomes the same
            // no.csvfile.exists error after the stack trace is printed.
            e.printStackTrace();
            throw new BusinessException("no.csvfile.exists");
        }
        finally {
            try {
                if (br != null) {
                    br.close();
                }
            }
            catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return maps;
    }
    
    @Override
    public Double getReceivedQuantityByDetail(final Map map) {
        // Computes the same outstanding pack-unit quantity as getExpectedQuantityByDetail, but
        // returns it as a number without the unit; a missing id gives 0.
        final Long asnDetailId = (Long)map.get("asnDetail.id");
        if (asnDetailId == null) {
            return 0d;
        }
        
        final ASNDetail detail = (ASNDetail)this.commonDao.load(ASNDetail.class, asnDetailId);
        final PackageUnit packageUnit = (PackageUnit)this.commonDao.load(PackageUnit.class, detail.getPackageUnit()
                .getId());
        double returnQty = 0d;
        if (packageUnit.getPrecision() == 0) {
            returnQty = Math.ceil(detail.getUnReceivedQuantity() / detail.getPackageUnit().getConvertFigure());
        }
        else {
            returnQty = DoubleUtils.formatByPrecision(detail.getUnReceivedQuantity()
                    / detail.getPackageUnit().getConvertFigure(), packageUnit.getPrecision());
        }
        return returnQty;
    }
    
    @Override
    public boolean isExistReceiveASN(final Long userId) {
        // The detail-zone count is tried first; only a null or zero result falls back to the zone
        // count, and any positive count means true.
        Long count = (Long)this.commonDao.findByNamedQueryUniqueResult("getASNCountByASNDetailZone",
                new String[] { "userId" }, new Object[] { userId });
        if ((count == null) || (count == 0)) {
            count = (Long)this.commonDao.findByNamedQueryUniqueResult("getASNCountByZone", new String[] { "userId" },
                    new Object[] { userId });
        }
        if ((count != null) && (count > 0)) {
            return true;
        }
        return false;
    }
    
    @Override
    public int rfReceive(Map<Object, Object> values) {
        return 0;
    }
    
    @Override
    public String getStockInfoByItemUnit(final Long asnDetailId, final String unit) {
        // Uses the item's package unit whose name equals the given unit, falling back to the
        // line's own unit when none matches.
        final ASNDetail detail = (ASNDetail)this.commonDao.load(ASNDetail.class, asnDetailId);
        final Item item = detail.getItem();
        PackageUnit packageUnit = detail.getPackageUnit();
        for (final PackageUnit pu : item.getPackageUnits()) {
            if (pu.getUnit().equals(unit)) {
                packageUnit = pu;
                break;
            }
        }
        
        // Units that do not allow LP give an empty string; otherwise the text joins the first LP
        // format's tier quantity, the unit name, '×', the stack height and the layer suffix.
        if (!packageUnit.isAllowLP()) {
            return "";
        }
        return packageUnit.getLpFormat1().getTierQty() + packageUnit.getUnit() + "×"
                + packageUnit.getLpFormat1().getStackHighQty() + "层";
    }
    
}
