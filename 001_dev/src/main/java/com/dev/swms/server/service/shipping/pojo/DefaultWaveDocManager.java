/*
 * Groups open pick tickets into WaveDoc records and drives each wave through activation,
 * allocation, splitting, picking, closing and cage packing. Wave creation runs rule query, then
 * pre-allocation, then grouping by the company's turnover mode and pick batch type, then storing
 * one WaveDoc per group. Allocation is delegated to AutoAllocator, and every stock movement goes
 * through InventoryManager. Splitting matches inventory already at the wave's prepare-goods
 * location against pick ticket details, and closing moves what was allocated, returns leftovers to
 * the pick-back location and releases unpicked task quantity. Activation requires a prepare-goods
 * location, and the splitting and closing code reads it.
 */
package com.dev.swms.server.service.shipping.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.client.ui.javabean.PT_ALLOCATED;
import com.dev.swms.client.ui.javabean.PT_AVAILABLE;
import com.dev.swms.client.ui.javabean.PT_DETAILS;
import com.dev.swms.client.ui.javabean.PT_INFO;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.model.base.BoxModel;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.NewLotInfo;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.ItemKeyInventory;
import com.dev.swms.server.model.inventory.Stock;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.model.rules.SortRule;
import com.dev.swms.server.model.rules.WaveRule;
import com.dev.swms.server.model.shipping.CageInfo;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.model.shipping.TempTask;
import com.dev.swms.server.model.shipping.WaveDoc;
import com.dev.swms.server.model.shipping.WaveDocDetail;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.picking.allocate.AutoAllocator;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.service.shipping.PickTicketManager;
import com.dev.swms.server.service.shipping.WaveDocManager;
import com.dev.swms.server.utils.DateUtil;
import com.dev.swms.server.utils.DateUtils;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.utils.NewLotInfoParser;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.collections.comparators.ComparatorChain;
import org.apache.commons.lang.StringUtils;

/**
 * Service behind WaveDocManager. The inherited commonDao does the loads, queries, stores and
 * deletes here, while the four collaborators below handle pre-allocation, allocation, stock and
 * codes.
 */
public class DefaultWaveDocManager extends DefaultBaseManager implements WaveDocManager {

    /**
     * Used to pre-allocate pick tickets before they join a wave, and to create BOL documents when
     * a wave closes.
     */
    private final PickTicketManager pickTicketManager;

    /**
     * Performs automatic and manual allocation of wave details, and reverses allocation for a
     * whole wave.
     */
    protected final AutoAllocator autoAllocator;

    /**
     * Resolves the ItemKeyInventory for a warehouse and item key, and moves inventory between
     * locations for picks, closes and returns.
     */
    protected final InventoryManager inventoryManager;

    /**
     * Generates CageInfo codes from the current warehouse code when cages are built.
     */
    protected final BussinessCodeManager bussinessCodeManager;

    /**
     * All four collaborators are injected once and held in final fields, so they stay fixed for
     * the lifetime of the manager.
     */
    public DefaultWaveDocManager(PickTicketManager pickTicketManager,
            AutoAllocator autoAllocator, InventoryManager inventoryManager,
            BussinessCodeManager bussinessCodeManager) {
        this.pickTicketManager = pickTicketManager;
        this.autoAllocator = autoAllocator;
        this.inventoryManager = inventoryManager;
        this.bussinessCodeManager = bussinessCodeManager;
    }

    @Override
    public void createWaveDoc(Date baseDate) {
        // Loads the wave rules of the warehouse bound to the current request through
        // WarehouseHolder.
        List<WaveRule> waveRules = commonDao.findByNamedQuery(
                "getWaveRulesByWarehouse",//$NON-NLS-1$+
                new String[] { "warehouseId" }, //$NON-NLS-1$//$NON-NLS-2$
                new Object[] { WarehouseHolder.getWarehouse().getId() });//$NON-NLS-1$
        // With no rules configured, nothing is queried or created.
        if (waveRules == null || waveRules.size() == 0) {
            return;
        }
        else {
            for (WaveRule waveRule : waveRules) {
                // Each rule selects its own tickets relative to baseDate. Those tickets are
                // already pre-allocated, and any ticket that failed pre-allocation has been
                // dropped.
                List<PickTicket> pickTickets = getPickTicketByWaveRule(
                        waveRule, baseDate);
                // A rule that matches no tickets produces no wave.
                if (pickTickets != null && pickTickets.size() != 0) {
                    Map map = groupPickTickets(pickTickets);
                    for (Object obj : map.keySet()) {
                        String objs = (String) obj;
                        // Keys come from groupPickTickets as "mode#type", with a single space
                        // standing in for a null part, so the split always yields two parts. For
                        // example, a null mode with type "A" gives the key " #A", then [" ", "A"],
                        // and after trim turnOverMode is empty and pickBatchType is "A".
                        String[] strs = objs.split("#");//$NON-NLS-1$
                        String turnOverMode = strs[0].trim();
                        String pickBatchType = strs[1].trim();
                        List<PickTicket> pks = (List<PickTicket>) map.get(obj);
                        // Each turnover-mode and pick-batch-type group becomes, or extends, its
                        // own wave for this rule.
                        createWaveDoc(pks, turnOverMode, pickBatchType,
                                waveRule);

                    }
                }
            }
        }
    }

    /**
     * 生成波次单据
     * 
     * @param pickTickets --- List<PickTicket>
     * @param turnOverMode -- 周转方式
     * @param pickBatchType -- 拣选批规则
     * @param waveRule -- 波次规则实体
     */
    private void createWaveDoc(List<PickTicket> pickTickets,
            String turnOverMode, String pickBatchType, WaveRule waveRule) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//$NON-NLS-1$
        // Looks for an existing wave with the same turnover mode, pick batch type and rule id.
        // When one is found, the tickets are added to it instead of starting a new wave.
        WaveDoc waveDoc = (WaveDoc) commonDao.findByNamedQueryUniqueResult(
                "getWaveDocByCompanyWorkRule", //$NON-NLS-1$
                new String[] { "turnOverMode", "pickBatchType",//$NON-NLS-1$//$NON-NLS-2$
                        "waveRuleId" },//$NON-NLS-1$
                new Object[] { turnOverMode, pickBatchType, waveRule.getId() });
        if (waveDoc == null) {
            // A new code is the rule's wave code, an underscore, and today's date formatted as
            // yyyyMMdd.
            String code = waveRule.getWaveCode() + "_" + df.format(new Date());//$NON-NLS-1$
            // Counts every existing code that begins with the base code, including codes that
            // already carry a numeric suffix.
            String hql = "select count(*) from WaveDoc waveDoc where waveDoc.code like '" //$NON-NLS-1$+
                    + code + "%'"; //$NON-NLS-1$
            Long nums = (Long) commonDao.findByQueryUniqueResult(hql,
                    new String[0],//$NON-NLS-1$
                    new Object[0]);//$NON-NLS-1$
            // The first wave of the day keeps the bare code. If two codes with that prefix already
            // exist, the count is 2 and the new code gets "_2" appended.
            if (nums != 0) {
                code += "_" + nums; //$NON-NLS-1$
            }
            waveDoc = new WaveDoc();
            waveDoc.setCode(code);
            // New waves start as OPEN. activeWaveDoc later moves them to ACTIVE.
            waveDoc.setStatus("OPEN");
        }
        // The rule's work model decides how tickets are folded into wave details. Any value other
        // than PICK_TICKET_MODEL uses the pick-batch model, and getWorkModel() must be non-null
        // here because it is dereferenced.
        if (waveRule.getWorkModel().equals("PICK_TICKET_MODEL")) {
            waveDoc.addPickTicketsByPickTicketModel(pickTickets);
        }
        else {
            waveDoc.addPickTicketsByPickBatchModel(pickTickets);
        }
        // The header fields are rewritten on every run, including for a reused wave, so they
        // always reflect the rule's current settings.
        waveDoc.setStartDate(DateUtil.getDateByTime(waveRule.getStartTime()));
        waveDoc.setWaveRules(waveRule.getWaveRules());
        waveDoc.setWorkModel(waveRule.getWorkModel());
        waveDoc.setPickBatchType(pickBatchType);
        waveDoc.setWaveRuleId(waveRule.getId());
        waveDoc.setTurnOverMode(turnOverMode);
        waveDoc.setUserTracking();
        waveDoc.setCreateDate(new Date());
        // Details with no positive order quantity in master units are collected first and removed
        // after the loop. Removing them inside the for-each would throw
        // ConcurrentModificationException.
        Set<WaveDocDetail> wdds = new HashSet<WaveDocDetail>();
        for (WaveDocDetail wdd : waveDoc.getWaveDocDetails()) {
            if (wdd.getOrderQtyOfMasterUnit() <= 0) {
                wdds.add(wdd);
            }
        }
        waveDoc.getWaveDocDetails().removeAll(wdds);
        // One store call persists either the new wave or the reused wave together with its updated
        // details.
        commonDao.store(waveDoc);
    }

    /**
     * 对出库单据按货主属性分组
     * 
     * @param pickTickets 出库单
     * @return
     */
    private Map groupPickTickets(List<PickTicket> pickTickets) {
        // Raw map from the "mode#type" key to a List<PickTicket>. Within each list the tickets
        // keep their input order.
        Map map = new HashMap();
        for (PickTicket pickTicket : pickTickets) {
            // The work rule is dereferenced without a null check, so every ticket's company must
            // have a CompanyWorkRule.
            CompanyWorkRule rule = pickTicket.getCompany().getCompanyWorkRule();
            String mapKey = (rule.getCompanyTurnOverMode() == null ? " "//$NON-NLS-1$
                    : rule.getCompanyTurnOverMode()) + "#"//$NON-NLS-1$
                    + (rule.getPickBatchType() == null ? " " : rule//$NON-NLS-1$
                            .getPickBatchType());
            // The first ticket for a key creates its list, and later tickets are appended to that
            // same list.
            if (map.get(mapKey) == null) {
                List<PickTicket> pks = new ArrayList<PickTicket>();
                pks.add(pickTicket);
                map.put(mapKey, pks);
            }
            else {
                List<PickTicket> pks = (List<PickTicket>) map.get(mapKey);
                pks.add(pickTicket);
            }

        }
        return map;
    }

    /**
     * 获取某个波次规则需要处理的出库单据
     * 
     * @param waveRule 波次规则
     * @return
     */
    private List<PickTicket> getPickTicketByWaveRule(WaveRule waveRule,
            Date baseDate) {
        // The query returns tickets not yet on any wave, in ACTIVE, PREALLOCATE or SHIP_PART
        // status, filtered by the rule.
        String hql = getHqlForWave(waveRule, baseDate);
        List<PickTicket> pickTickets = commonDao.findByQuery(hql,
                new String[] { "warehouseId" },//$NON-NLS-1$//$NON-NLS-2$
                new Object[] { WarehouseHolder.getWarehouse().getId() });
        //进行预配
        List<PickTicket> notPreAllocs = new ArrayList();
        // preAllocate is called for every queried ticket and can change its state. Only tickets
        // for which it returns true stay in the result.
        for (PickTicket pickTicket : pickTickets) {
            if (!pickTicketManager.preAllocate(pickTicket.getId())) {
                notPreAllocs.add(pickTicket);
            }
        }
        // Failed tickets are removed after the loop rather than during iteration. They remain
        // unwaved, so a later run can pick them up again.
        if (notPreAllocs.size() > 0) {
            pickTickets.removeAll(notPreAllocs);
        }
        return pickTickets;
    }

    /**
     * 构造波次规则的HQL语句
     * 
     * @param waveRule -- 波次规则
     * @param baseDate -- 系统时间
     * @return
     */
    private String getHqlForWave(final WaveRule waveRule, final Date baseDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//$NON-NLS-1$
        // Base query: tickets with no wave code, in one of three open statuses, for the warehouse
        // bound as :warehouseId. Left joins keep tickets that lack a company, bill type, customer
        // or carrier.
        String hql = "SELECT pickTicket FROM PickTicket pickTicket LEFT JOIN pickTicket.company company LEFT JOIN pickTicket.billType billType LEFT JOIN pickTicket.customer customer LEFT JOIN pickTicket.carrier carrier WHERE pickTicket.waveCode is null "+ //$NON-NLS-1$
        "AND pickTicket.status in ('ACTIVE','PREALLOCATE','SHIP_PART') AND pickTicket.warehouse.id = :warehouseId "; //$NON-NLS-1$
        // A non-blank free-text waveRules clause is appended verbatim and replaces every
        // structured condition below. getWaveRules() must be non-null because it is trimmed.
        if (StringUtils.isNotEmpty(waveRule.getWaveRules().trim())) {
            hql += "AND " + waveRule.getWaveRules(); //$NON-NLS-1$
        }
        else {
            // The start bound combines a date with the rule's time of day. DAY_TYPE uses baseDate,
            // WEEK_TYPE the first day of baseDate's week, and MONTH_TYPE the first day of its
            // month. For example, DAY_TYPE with start "08:00" adds orderDate >= '<baseDate as
            // yyyy-MM-dd> 08:00'. Other date types add no start bound.
            if (StringUtils.isNotEmpty(waveRule.getOrderStartTime().trim())) {
                if (waveRule.getDateType().equals("DAY_TYPE")) {
                    hql += " AND pickTicket.orderDate>='"//$NON-NLS-1$
                            + sdf.format(baseDate) + " " //$NON-NLS-1$
                            + waveRule.getOrderStartTime() + "' "; //$NON-NLS-1$
                }
                if (waveRule.getDateType().equals("WEEK_TYPE")) {
                    String dayOfFirstWeek = sdf.format(DateUtils
                            .getFirstDateOfWeek(baseDate));
                    hql += " AND pickTicket.orderDate>='" + dayOfFirstWeek//$NON-NLS-1$
                            + " " + waveRule.getOrderStartTime() + "' "; //$NON-NLS-1$//$NON-NLS-2$
                }
                if (waveRule.getDateType().equals("MONTH_TYPE")) {
                    String dayOfFirstMonth = sdf.format(DateUtils
                            .getFirstDateOfMonth(baseDate));
                    hql += " AND pickTicket.orderDate>='" + dayOfFirstMonth//$NON-NLS-1$
                            + " " + waveRule.getOrderStartTime() + "' "; //$NON-NLS-1$//$NON-NLS-2$
                }
            }
            // The end time is compared to the start time as a string. When the end sorts earlier,
            // for example "06:00" against "22:00", the window crosses midnight, so the end date
            // moves one day later. This needs same-format, zero-padded times and a non-null start
            // time.
            if (StringUtils.isNotEmpty(waveRule.getOrderEndTime().trim())) {
                boolean isNextDate = false;
                if (waveRule.getOrderEndTime().trim().compareTo(
                        waveRule.getOrderStartTime().trim()) < 0) {
                    isNextDate = true;
                }
                // For DAY_TYPE the end bound is baseDate, or the next day when the window crosses
                // midnight.
                if (waveRule.getDateType().equals("DAY_TYPE")) {
                    if (isNextDate) {
                        hql += " AND pickTicket.orderDate<='"//$NON-NLS-1$
                                + sdf.format(DateUtils.getNextDay(baseDate))
                                + " " + waveRule.getOrderEndTime() + "' "; //$NON-NLS-1$//$NON-NLS-2$
                    }
                    else {
                        hql += " AND pickTicket.orderDate<='"//$NON-NLS-1$
                                + sdf.format(baseDate) + " "//$NON-NLS-1$
                                + waveRule.getOrderEndTime() + "' "; //$NON-NLS-1$
                    }
                }
                // For WEEK_TYPE the end bound is the last day of baseDate's week, or the day after
                // it when the window crosses midnight.
                if (waveRule.getDateType().equals("WEEK_TYPE")) {
                    String dayOfLastWeek = "";//$NON-NLS-1$
                    if (isNextDate) {
                        dayOfLastWeek = sdf.format(DateUtils
                                .getNextDay(DateUtils.getLastDateOfWeek(baseDate)));
                    }
                    else {
                        dayOfLastWeek = sdf.format(DateUtils
                                .getLastDateOfWeek(baseDate));
                    }
                    hql += " AND pickTicket.orderDate<='" + dayOfLastWeek//$NON-NLS-1$
                            + " " + waveRule.getOrderEndTime() + "' "; //$NON-NLS-1$//$NON-NLS-2$
                }
                // For MONTH_TYPE the end bound is the last day of the month, or the first day of
                // the next month when the window crosses midnight.
                if (waveRule.getDateType().equals("MONTH_TYPE")) {
                    String dayOfLastMonth = "";//$NON-NLS-1$
                    if (isNextDate) {
                        dayOfLastMonth = sdf.format(DateUtils
                                .getNextDay(DateUtils.getLastDateOfMonth(baseDate)));
                    }
                    else {
                        dayOfLastMonth = sdf.format(DateUtils
                                .getLastDateOfMonth(baseDate));
                    }
                    hql += " AND pickTicket.orderDate<='" + dayOfLastMonth//$NON-NLS-1$
                            + " " + waveRule.getOrderEndTime() + "' "; //$NON-NLS-1$//$NON-NLS-2$
                }
            }

            // sortIndex matches ticket priority exactly, not as a minimum or maximum.
            if (waveRule.getSortIndex() != null) {
                hql += " AND pickTicket.priority=" + waveRule.getSortIndex(); //$NON-NLS-1$
            }
            // The shipment method must match exactly. A null or empty value adds no condition.
            if (StringUtils.isNotEmpty(waveRule.getShipmentMethod())) {
                hql += " AND pickTicket.shipmentMethod='" //$NON-NLS-1$
                        + waveRule.getShipmentMethod() + "'";//$NON-NLS-1$
            }
            // Restricts tickets to companies whose CompanyWorkRule, in the rule's own warehouse,
            // carries the configured group string.
            if (StringUtils.isNotEmpty(waveRule.getCompanyGroupStr().trim())) {
                hql += " AND pickTicket.company.id in (select rule.company.id from CompanyWorkRule rule " +//$NON-NLS-1$
                        " where rule.warehouse.id=" + //$NON-NLS-1$
                        waveRule.getWarehouse().getId() + " and rule.groupStr='"//$NON-NLS-1$
                        + waveRule.getCompanyGroupStr() + "')"; //$NON-NLS-1$
            }
            // The customer equivalent of the company group filter, built from CustomerWorkRule
            // group strings.
            if (StringUtils.isNotEmpty(waveRule.getCustomerGroupStr().trim())) {
                hql += " AND pickTicket.customer.id in (select rule.customer.id from CustomerWorkRule rule " +//$NON-NLS-1$
                        " where rule.warehouse.id="//$NON-NLS-1$
                        + waveRule.getWarehouse().getId() + " and rule.groupStr='"//$NON-NLS-1$
                        + waveRule.getCustomerGroupStr() + "')";//$NON-NLS-1$
            }

        }
        return hql;
    }

    /**
     * 保存待货处信息
     * 
     * @param waveDoc -- 波次单据
     */
    @Override
    public void savePrepareGoodsLoc(WaveDoc waveDoc) {
        // Only the prepare-goods location is copied from the incoming object onto the loaded
        // entity. There is no explicit store call, so the change is made on the instance returned
        // by load.
        WaveDoc dbWaveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDoc
                .getId());
        dbWaveDoc.setPrepareGoodsLoc(waveDoc.getPrepareGoodsLoc());
    }

    /**
     * 激活波次单据
     * 
     * @param waveDocIds -- 波次单据ID集合
     */
    @Override
    public void activeWaveDoc(List<Long> waveDocIds) {
        // Loads every requested wave in one call. Each wave is judged on its own, so some can
        // activate while others fail.
        List<WaveDoc> waveDocs = (List<WaveDoc>) commonDao.loadAll(
                WaveDoc.class, waveDocIds.toArray(new Long[0]));
        String errMsg = ""; //$NON-NLS-1$
        for (WaveDoc waveDoc : waveDocs) {
            // A wave without a prepare-goods location cannot activate. It gets a failure entry and
            // keeps its current status.
            if (waveDoc.getPrepareGoodsLoc() == null) {
                errMsg += waveDoc.getCode()
                        + " 激活失败;"; //$NON-NLS-1$
                continue;
            }
            // Finds waves already referencing the same prepare-goods location, and any inventory
            // stored there, for this wave's warehouse.
            List<WaveDoc> waveDocInPrepareGoodsLoc = (List<WaveDoc>) commonDao
                    .findByNamedQuery(
                            "getWaveDocByprepareGoodsLocationId",//$NON-NLS-1$
                            new String[] { "locationId" }, //$NON-NLS-1$
                            new Object[] { waveDoc.getPrepareGoodsLoc().getId() });
            List<Inventory> inventorys = (List<Inventory>) commonDao
                    .findByNamedQuery(
                            "getInventoriesByLocationId",//$NON-NLS-1$
                            new String[] { "warehouseId", "locationId" },//$NON-NLS-1$//$NON-NLS-2$
                            new Object[] {
                                    waveDoc.getWarehouse().getId(),
                                    waveDoc.getPrepareGoodsLoc().getId() });
            // Either a non-empty wave list or existing stock at the location blocks activation.
            // Otherwise the wave becomes ACTIVE and is stamped with the current user.
            if ((waveDocInPrepareGoodsLoc != null && waveDocInPrepareGoodsLoc
                    .size() > 0)
                    || (inventorys != null && inventorys.size() > 0)) {
                errMsg += waveDoc.getCode()
                        + " 激活失败;"; //$NON-NLS-1$
                continue;
            }
            else {
                errMsg += waveDoc.getCode()
                        + " 激活成功;"; //$NON-NLS-1$
                waveDoc.setStatus("ACTIVE");
                waveDoc.setUserTracking();
            }

        }
        // The per-code success and failure text is gathered into one string and published once. An
        // empty id list publishes an empty message.
        LocalizedMessage.addLocalizedMessage(errMsg);
    }

    /**
     * 取消激活波次单据
     * 
     * @param waveDocIds -- 波次单据ID集合
     */
    @Override
    public void inactiveWaveDoc(List<Long> waveDocIds) {
        // Every listed wave returns to OPEN whatever its current status. Allocations and tasks are
        // not touched.
        List<WaveDoc> waveDocs = (List<WaveDoc>) commonDao.loadAll(
                WaveDoc.class, waveDocIds.toArray(new Long[0]));
        for (WaveDoc waveDoc : waveDocs) {
            waveDoc.setStatus("OPEN");
            waveDoc.setUserTracking();
        }
    }

    /**
     * 删除波次单据
     * 
     * @param waveDocIds -- 波次单据ID集合
     */
    @Override
    public void deleteWaveDoc(List<Long> waveDocIds) {
        List<WaveDoc> waveDocs = (List<WaveDoc>) commonDao.loadAll(
                WaveDoc.class, waveDocIds.toArray(new Long[0]));
        for (WaveDoc waveDoc : waveDocs) {
            // Clears the wave code on each of the wave's tickets before deleting the wave.
            // getHqlForWave only selects tickets with a null wave code, so this makes them
            // eligible for future waves.
            List<PickTicket> pickTickets = (List<PickTicket>) commonDao
                    .findByNamedQuery(
                            "getPickTicketsByWaveDocId",//$NON-NLS-1$
                            new String[] { "waveDocId" },//$NON-NLS-1$
                            new Object[] { waveDoc.getId() });
            for (PickTicket pickTicket : pickTickets) {
                pickTicket.setWaveCode(null);
            }
            commonDao.delete(waveDoc);
        }
    }

    /**
     * 增加出库单到波次单据
     * 
     * @param waveDocId -- 波次单据ID
     * @param pickTicketIds -- 出库单ID集合
     */
    @Override
    public void addPickTicketsToWaveDoc(Long waveDocId, List<Long> pickTicketIds) {
        // The wave and tickets are loaded by id. An empty ticket result returns before
        // pre-allocation and leaves the wave unchanged.
        WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDocId);
        List<PickTicket> pickTickets = (List<PickTicket>) commonDao.loadAll(
                PickTicket.class, pickTicketIds.toArray(new Long[0]));
        if (pickTickets == null || pickTickets.size() == 0) {
            return;
        }
        //进行预配
        List<PickTicket> notPreAllocs = new ArrayList();
        // Pre-allocation is tried for every requested ticket, and tickets for which it fails are
        // left out of the wave.
        for (PickTicket pickTicket : pickTickets) {
            if (!pickTicketManager.preAllocate(pickTicket.getId())) {
                notPreAllocs.add(pickTicket);
            }
        }
        if (notPreAllocs.size() > 0) {
            pickTickets.removeAll(notPreAllocs);
        }
        // The constant-first equals tolerates a null work model, which falls through to the
        // pick-batch model.
        if ("PICK_TICKET_MODEL".equals(waveDoc.getWorkModel())) {
            waveDoc.addPickTicketsByPickTicketModel(pickTickets);
        }
        else {
            waveDoc.addPickTicketsByPickBatchModel(pickTickets);
        }
        waveDoc.setUserTracking();

    }

    /**
     * 删除波次单据中出库单
     * 
     * @param waveDocId -- 波次单据ID
     * @param pickTicketIds -- 出库单ID集合
     */
    @Override
    public void deletePickTicketsFromWaveDoc(Long waveDocId,
            List<Long> pickTicketIds) {
        // With no tickets found, the wave is left unchanged.
        WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDocId);
        List<PickTicket> pickTickets = (List<PickTicket>) commonDao.loadAll(
                PickTicket.class, pickTicketIds.toArray(new Long[0]));
        if (pickTickets == null || pickTickets.size() == 0) {
            return;
        }
        List<WaveDocDetail> waveDocDetails;
        if ("PICK_TICKET_MODEL".equals(waveDoc.getWorkModel())) {
            // The WaveDoc delete methods return the details that are no longer needed under the
            // wave's work model.
            waveDocDetails = waveDoc
                    .deletePickTicketsByPickTicketModel(pickTickets);
        }
        else {
            waveDocDetails = waveDoc.deletePickTicketsByPickBatchModel(pickTickets);
        }
        // Each returned detail is removed from the wave's collection before it is deleted, so the
        // wave no longer holds a reference to a deleted row.
        for (WaveDocDetail waveDocDetail : waveDocDetails) {
            waveDoc.getWaveDocDetails().remove(waveDocDetail);
            commonDao.delete(waveDocDetail);
        }
        // Once no order quantity remains, the wave's weight and volume are reset to zero.
        if (waveDoc.getOrderQuantity() == 0) {
            waveDoc.setWeight(0.0);
            waveDoc.setVolumn(0.0);
        }
        waveDoc.setUserTracking();
    }

    /**
     * 为选中的波次单据，或者波次单据明细(生成任务， 更新库存)
     * 
     * @param params -- 参数集合 波次单据ID 波次单据明细ID 集合
     * @return Map
     */
    @Override
    public Map auto_WD_Allocate(final Map params) {
        // params carries "waveDocId" and an optional "parentIds" list of detail ids.
        Long waveDocId = (Long) params.get("waveDocId");//$NON-NLS-1$
        List<Long> waveDocDetailIds = (List<Long>) params.get("parentIds");//$NON-NLS-1$
        Map result = new HashMap();
        // The result carries waveDocId even when the status check below skips allocation.
        result.put("waveDocId", waveDocId);//$NON-NLS-1$
        WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDocId);
        // Only ACTIVE or ALLOCATE waves are allocated. Any other status returns the result without
        // changes.
        if ("ACTIVE".equals(waveDoc.getStatus()) || "ALLOCATE".equals(waveDoc.getStatus())) {
            List<AbstractMoveDocDetail> details = new ArrayList<AbstractMoveDocDetail>();
            // Explicitly selected detail ids take precedence over the whole wave. They are loaded
            // as given and are not checked against this wave.
            if (waveDocDetailIds != null && waveDocDetailIds.size() != 0) {
                List<WaveDocDetail> waveDocDetails = (List<WaveDocDetail>) commonDao
                        .loadAll(WaveDocDetail.class, waveDocDetailIds
                                .toArray(new Long[0]));
                for (WaveDocDetail detail : waveDocDetails) {
                    details.add(detail);
                }
            }
            else {
                // When allocating the whole wave, a wave without details is rejected with
                // waveDoc.details.none.
                if (waveDoc.getWaveDocDetails() == null
                        || waveDoc.getWaveDocDetails().size() == 0) {
                    throw new BusinessException("waveDoc.details.none");//$NON-NLS-1$
                }
                details.addAll(waveDoc.getAbstractMoveDocDetails());
            }
            // The allocator receives the details as AbstractMoveDocDetail, with its first three
            // arguments left null.
            autoAllocator.allocate(null, null, null, details);
        }
        return result;
    }

    /**
     * 为选中的波次单据明细，人工分配(生成任务， 更新库存)
     * 
     * @param clientParams -- 参数集合 波次单据明细ID 库存 集合
     * @return Map
     */
    @Override
    public Map manual_WD_Allocate(Map clientParams) {
        // clientParams carries the detail id and a "tableInputValues" map, which is passed
        // unchanged to AutoAllocator.manualAllocate.
        Long waveDocDetailId = (Long) clientParams.get("waveDocDetailId");//$NON-NLS-1$
        Map inventories = (Map) clientParams.get("tableInputValues");//$NON-NLS-1$
        Map result = new HashMap();
        result.put("waveDocDetailId", waveDocDetailId);//$NON-NLS-1$
        WaveDocDetail waveDocDetail = (WaveDocDetail) commonDao.load(
                WaveDocDetail.class, waveDocDetailId);
        // There is no status check on the wave here, unlike auto_WD_Allocate.
        autoAllocator.manualAllocate(waveDocDetail, inventories);
        return result;
    }

    /**
     * 取消波次单据的分配
     * 
     * @param List<Long> 波次单据ID集合
     * @return
     */
    @Override
    public void unallocate(List<Long> waveDocIds) {
        // Cage records are removed before unallocation, so tasks lose their cage links before the
        // allocator acts on them.
        for (Long id : waveDocIds) {
            WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, id);
            deleteCageInfo(waveDoc.getId());
            autoAllocator.unallocate(waveDoc);
        }
    }

    /**
     * 取消波次单据明细的分配
     * 
     * @param clientParams -- 参数集合 波次单据ID 任务 集合
     * @return Map
     */
    @Override
    public Map cancell_WD_Allocate(Map clientParams) {
        Long waveDocId = (Long) clientParams.get("waveDocId");//$NON-NLS-1$
        // "tableInputValues" maps a task id to the quantity to cancel, expressed in the task's
        // package unit.
        Map tasks = (Map) clientParams.get("tableInputValues");//$NON-NLS-1$
        Map result = new HashMap();
        result.put("waveDocId", waveDocId);//$NON-NLS-1$
        for (Object obj : tasks.keySet()) {
            Task task = (Task) commonDao.load(Task.class, (Long) obj);
            // String.valueOf and then Double.valueOf accept the quantity whether it arrives as a
            // number or a string. A non-numeric value throws NumberFormatException.
            String cValue = String.valueOf(tasks.get(obj));
            double quantity = Double.valueOf(cValue);
            // Converts the quantity to master units. For example, 2.5 in a unit with convertFigure
            // 12 becomes 30.
            quantity = quantity * task.getPackageUnit().getConvertFigure();
            // Precision 0 floors the value, so 1.3 becomes 1. Any other precision rounds with
            // DoubleUtils to that many places.
            if (task.getPackageUnit().getPrecision() == 0) {
                quantity = Math.floor(quantity); //精度为0 向下取整
            }
            else {
                quantity = DoubleUtils.formatByPrecision(quantity, task
                        .getPackageUnit().getPrecision());
            }
            //更新任务
            task.unallocateWaveDoc(quantity);

            //更新库存
            ItemKeyInventory itemKeyInventory = inventoryManager
                    .getItemKeyInventory(task.getSrcLoc().getWarehouse(), task
                            .getItemKey());
            // The allocated stock is found by the task's full key: source location, unit, LP,
            // inventory status, storage date and SOI. It throws when no such inventory exists.
            Inventory inventory = itemKeyInventory.getInventoryWithException(
                    task.getSrcLoc(),
                    task.getPackageUnit(),
                    task.getSrcLP(),
                    task.getInventoryStatus(),
                    task.getStorageDate(),
                    task.getSOI());
            // The same master-unit quantity is released from the inventory that was taken off the
            // task, keeping task and stock allocation in step.
            inventory.unallocate(quantity, null, null);
            //计划数量已全部取消的任务删除
            if (task.getPlanQuantityMU() <= 0) {
                commonDao.delete(task);
            }
        }
        return result;
    }

    @Override
    public void pickConfirmForPickAll(Long waveDocId, Long workerId) {
        // Selects the wave's tasks that still have plan quantity beyond what has moved.
        String hql = "select task from Task task where task.waveDocDetail.waveDoc.id =" +//$NON-NLS-1$
                waveDocId + " and (task.planQuantityMU -task.movedQuantityMU)>0 ";//$NON-NLS-1$
        List<Task> tasks = (List<Task>) commonDao.findByQuery(hql);
        for (Task task : tasks) {
            double qty = task.getPlanQuantityMU() - task.getMovedQuantityMU();
            // The remainder is checked again in memory because earlier pickConfirm calls in this
            // loop can close the wave, and closing releases the remaining plan quantity of other
            // tasks.
            if (qty > 0) {
                pickConfirm(task.getId(), qty, workerId);
            }
        }

    }

    /**
     * 拣货确认
     * 
     * @param taskId -- 任务ID
     * @param pickedQuantity -- 实拣数量
     * @param workerId -- 作业人员ID
     */
    @Override
    public void pickConfirm(Long taskId, double pickedQuantity, Long workerId) {
        // pickedQuantity is in master units, the same unit as planQuantityMU and movedQuantityMU.
        Task task = (Task) commonDao.load(Task.class, taskId);
        //数量校验
        if (DoubleUtils.compareByPrecision(task.getPlanQuantityMU() - task.getMovedQuantityMU(),
                pickedQuantity, task.getPackageUnit().getPrecision()) < 0) {
            throw new BusinessException("pick.quantity.error");//$NON-NLS-1$
        }
        //库存移动
        ItemKeyInventory itemKeyInventory = inventoryManager
                .getItemKeyInventory(task.getSrcLoc().getWarehouse(), task
                        .getItemKey());
        // The source inventory is located by the task's full key, exactly as allocation recorded
        // it.
        Inventory srcInv = itemKeyInventory.getInventory(task.getSrcLoc(), task
                .getPackageUnit(), task.getSrcLP(), task.getInventoryStatus(),
                task.getStorageDate(), task.getSOI());
        if (srcInv != null) {
            // The allocation is released before the move, then the stock goes to the task's
            // destination location with no destination LP.
            srcInv.unallocate(pickedQuantity, null, null);
            inventoryManager.moveInventory(srcInv.getId(), task.getDstLoc()
                    .getId(), null, pickedQuantity, task.getPackageUnit()
                    .getId(), task.getId(), workerId);
            //检查是否所有出库单都已经捡货完成
            afterPickConfirm(task);
        }
        else {
            throw new BusinessException("move.inventory.none");//$NON-NLS-1$
        }
    }

    /**
     * 拣货确认
     * 
     * @param taskId -- 任务ID
     * @param srcLocId -- 拣货库位ID
     * @param lp -- 拣货托盘
     * @param lot -- 批次
     * @param packageUnitId -- 包装ID
     * @param pickedQuantity -- 实拣数量
     * @param workerId -- 作业人员ID
     */
    @Override
    public void pickConfirm(Long taskId, Long srcLocId, String lp,
            String lot, Long packageUnitId, double pickedQuantity, Long workerId) {
        // Variant for a picker who scanned the actual location, LP, lot and unit. The stock is
        // moved from what was scanned when it differs from the plan.
        Task task = (Task) commonDao.load(Task.class, taskId);
        PackageUnit packageUnit = (PackageUnit) commonDao.load(
                PackageUnit.class, packageUnitId);
        Location srcLocation = (Location) commonDao.load(Location.class,
                srcLocId);
        //转换为基本单位
        pickedQuantity = pickedQuantity * packageUnit.getConvertFigure();
        // Resolves the scanned LP code to a Stock in the location's warehouse. No match gives
        // null, meaning the pick had no LP.
        Stock srcLp = (Stock) commonDao.findByNamedQueryUniqueResult(
                "getStockByCode", new String[] { "warehouseId", "code" },
                new Object[] { srcLocation.getWarehouse().getId(), lp });
        Stock dstLp = task.getDstLP();
        ItemKey itemKey = task.getItemKey();
        // 如果实际SKU不符，那么需要根据实际扫描数据移动库存
        if (StringUtils.isNotEmpty(lot)
                && !lot.equals(task.getItemKey().getLot())) {
            itemKey = (ItemKey) commonDao.findByNamedQueryUniqueResult(
                    "getItemKeyByLot", new String[] { "lot" },
                    new Object[] { lot });
            if (itemKey == null) {
                throw new BusinessException("input.lot.error");
            }
        }

        //数量校验
        if (DoubleUtils.compareByPrecision(task.getPlanQuantityMU() - task.getMovedQuantityMU(),
                pickedQuantity, task.getPackageUnit().getPrecision()) < 0) {
            throw new BusinessException("pick.quantity.error");//$NON-NLS-1$
        }
        //库存移动
        ItemKeyInventory srcItemKeyInventory = inventoryManager
                .getItemKeyInventory(task.getSrcLoc().getWarehouse(), task
                        .getItemKey());
        // The planned source inventory is still looked up by the task's own item key, because that
        // is where the allocation was recorded.
        Inventory srcInv = srcItemKeyInventory.getInventory(task.getSrcLoc(),
                task.getPackageUnit(), task.getSrcLP(), task
                        .getInventoryStatus(), task.getStorageDate(), task
                        .getSOI());
        if (srcInv == null) {
            throw new BusinessException("move.inventory.none");//$NON-NLS-1$
        }
        // The allocation on the planned inventory is always released by the picked quantity,
        // whichever stock is actually moved.
        srcInv.unallocate(pickedQuantity, null, null);
        // 实际数据=计划数据 
        if (srcLocation.equals(task.getSrcLoc())
                && (srcLp == null ? task.getSrcLP() == null : srcLp
                        .equals(task.getSrcLP()))
                && itemKey.equals(task.getItemKey())
                && packageUnit.equals(task.getPackageUnit())) {
            // In the planned case a single move is made from the planned inventory to the
            // destination location and LP.
            inventoryManager.moveInventory(srcInv.getId(),
                    task.getDstLoc().getId(), dstLp == null ? null : dstLp
                            .getId(), pickedQuantity, task.getPackageUnit()
                            .getId(), task.getId(), workerId);
        }
        // 实际数据!=计划数据
        else {
            ItemKeyInventory actItemKeyInventory = inventoryManager
                    .getItemKeyInventory(
                            srcLocation.getWarehouse(),
                            itemKey);
            // Otherwise, candidates are the actual item key's inventories at the scanned location
            // and LP, with the task's storage date, SOI and status.
            List<Inventory> invs = actItemKeyInventory.getInventories(
                    srcLocation, srcLp, task.getStorageDate(), task.getSOI(),
                    task.getInventoryStatus());
            double moveQty = 0;
            // Each inventory in turn gives the smaller of its available quantity and what is still
            // needed. For example, needing 30 with 20 and 15 available moves 20, then 10, and
            // stops.
            for (Inventory inv : invs) {
                if (pickedQuantity > inv.getAvaliableQuantity()) {
                    moveQty = inv.getAvaliableQuantity();
                }
                else {
                    moveQty = pickedQuantity;
                }
                inventoryManager.moveInventory(inv.getId(),
                        task.getDstLoc().getId(),
                        dstLp == null ? null : dstLp.getId(),
                        moveQty,
                        packageUnit.getId(),
                        task.getId(), workerId);
                pickedQuantity -= moveQty;
                if (pickedQuantity <= 0)
                    break;
            }
            // If the candidates together could not cover the picked quantity, move.inventory.none
            // is thrown.
            if (pickedQuantity > 0) {
                throw new BusinessException("move.inventory.none");//$NON-NLS-1$
            }
        }
        //检查是否所有出库单都已经捡货完成
        afterPickConfirm(task);
    }

    /**
     * 检查是否所有出库单都已经捡货完成 a.更新单据Picked数量 b.单据状态改变
     * 
     * @param task 任务
     */
    private void afterPickConfirm(Task task) {
        // Only a wave in PICK_ALL status triggers the follow-up; otherwise picking just moves
        // stock.
        WaveDoc waveDoc = task.getWaveDocDetail().getWaveDoc();
        if (!"PICK_ALL".equals(waveDoc.getStatus())) {
            return;
        }
        // 自动分单
        autoDisForWave(waveDoc.getId());
        // 全部捡货完成
        boolean beAllPicked = true;
        List<PickTicket> pickTickets = commonDao.findByNamedQuery(
                "getPickTicketsByWaveDocId", //$NON-NLS-1$
                new String[] { "waveDocId" }, //$NON-NLS-1$
                new Object[] { waveDoc.getId() });
        // The wave counts as done only when every ticket's allocated quantity has reached its
        // order quantity. The first shortfall stops the scan.
        for (PickTicket pickTicket : pickTickets) {
            // 出库单上未分配数量
            if ((pickTicket.getOrderQuantity() - pickTicket
                    .getAllocatedQuantity()) > 0) {
                beAllPicked = false;
                break;
            }
        }
        if (beAllPicked) {
            List<Long> waveDocIds = new ArrayList<Long>();
            waveDocIds.add(waveDoc.getId());
            // closeWaveDocsByIds acts only if the split has left the wave in SPLIT or SPLIT_ALL.
            closeWaveDocsByIds(waveDocIds);
        }
    }

    /**
     * 结束波次单据,执行如下操作： a.更新出库单Picked数量 。 b.更新库存 c.波次Picked更新 d.出口退货 e.自动生成BOL等单据
     * 
     * @param waveDocIds 波次单据ID
     */
    @Override
    public void closeWaveDocsByIds(List<Long> waveDocIds) {
        List<WaveDoc> waveDocs = (List<WaveDoc>) commonDao.loadAll(
                WaveDoc.class, waveDocIds.toArray(new Long[0]));
        for (WaveDoc waveDoc : waveDocs) {
            // Waves that are not in SPLIT or SPLIT_ALL are skipped silently, so asking to close
            // them does nothing.
            if (!"SPLIT".equals(waveDoc.getStatus())
                    && !"SPLIT_ALL".equals(waveDoc.getStatus())) {
                continue;
            }
            //更新出库单Picked数量 。
            List<PickTicket> pickTickets = (List<PickTicket>) commonDao
                    .findByNamedQuery(
                            "getPickTicketsByWaveDocId",//$NON-NLS-1$
                            new String[] { "waveDocId" },//$NON-NLS-1$
                            new Object[] { waveDoc.getId() });
            List<Long> pickTicketIds = new ArrayList<Long>();
            for (PickTicket pickTicket : pickTickets) {
                // Clearing the wave code frees every ticket of this wave for later wave queries.
                pickTicket.setWaveCode(null);
                // Only tickets with allocated stock not yet picked are move-confirmed and
                // collected for BOL creation.
                if ((pickTicket.getAllocatedQuantity() - pickTicket
                        .getPickedQuantity()) > 0) {
                    pickTicketIds.add(pickTicket.getId());
                    moveConfirm(pickTicket.getId());
                }
            }
            // 生成BOL,ShippingLabel单据
            if (pickTicketIds.size() > 0) {
                pickTicketManager.createBOL(pickTicketIds);
            }

            // 拣剩货物退回捡货区
            if (waveDoc.getPickedQuantity() > waveDoc
                    .getBillAllocatedQuantity()) {
                List<Inventory> inventorys = (List<Inventory>) commonDao
                        .findByNamedQuery(
                                "getInventoriesByLocationId",
                                new String[] { "warehouseId", "locationId" },
                                new Object[] {
                                        waveDoc.getWarehouse().getId(),
                                        waveDoc.getPrepareGoodsLoc().getId() });
                if (inventorys == null || inventorys.size() == 0) {
                    // 待货处无库存，无需退回
                }
                else {
                    // A missing pick-back location fails the close only when there is stock left
                    // to return.
                    if (waveDoc.getPrepareGoodsLoc().getPickBackLoc() == null) {
                        throw new BusinessException(
                                "waveDoc.pickBack.location.none");//$NON-NLS-1$
                    }
                    for (Inventory inv : inventorys) {
                        // Each leftover inventory is moved in full, using its master-pack
                        // quantity, to the pick-back location, keeping its LP and with no task or
                        // worker.
                        inventoryManager.moveInventory(inv.getId(), waveDoc
                                .getPrepareGoodsLoc().getPickBackLoc().getId(),
                                inv.getLP() == null ? null : inv.getLP()
                                        .getId(), inv.getQtyOfMasterPack(), inv
                                        .getPackageUnit().getId(), null, null);
                    }
                }
            }
            //放弃拨货
            List<Task> tasks = (List<Task>) commonDao.findByNamedQuery(
                    "getNotAllPickTasksByWaveDocId",//$NON-NLS-1$
                    new String[] { "waveDocId" },//$NON-NLS-1$
                    new Object[] { waveDoc.getId() });
            List<Task> ts = new ArrayList();
            for (Task task : tasks) {
                // Releases each task's unmoved remainder, on both the task and its source
                // inventory at the full task key.
                double qty = task.getPlanQuantityMU() - task.getMovedQuantityMU();
                //更新任务
                if (qty > 0 ) {
                    task.unallocateWaveDoc(qty);
                    ItemKeyInventory itemKeyInventory = inventoryManager
                            .getItemKeyInventory(task.getSrcLoc()
                                    .getWarehouse(),
                                    task.getItemKey());
                    //减少库存
                    Inventory inventory = itemKeyInventory
                            .getInventoryWithException(task.getSrcLoc(), task
                                    .getPackageUnit(), task.getSrcLP(), task
                                    .getInventoryStatus(), task.getStorageDate(), task
                                    .getSOI());
                    inventory.unallocate(qty, null, null);
                }
                // Tasks whose plan ends at zero are gathered and detached after the loop, not
                // during it.
                if (task.getPlanQuantityMU() == 0) {
                    ts.add(task);
                }
            }
            //删除不进行捡货的任务
            for (Task task : ts) {
                // Removes each zero-plan task from its detail's task collection.
                task.getWaveDocDetail().getTasks().remove(task);
            }
            // Status and totals after closing are set by WaveDoc.close.
            waveDoc.close();
        }
    }

    /**
     * 移动确认(实际移动) 将任务上的库存进行实际转移
     * 
     * @param pickTicketId 出库单ID
     */
    private void moveConfirm(Long pickTicketId) {
        // Loads every task belonging to the pick ticket.
        List<Task> tasks = commonDao.findByNamedQuery(
                "getTasksByPickTicketId",
                new String[] { "pickTicketId" },
                new Object[] { pickTicketId });
        for (Task task : tasks) {
        	// Moves each task's remainder (plan minus moved) from its planned source inventory. It
        	// throws move.inventory.none if that inventory is gone.
        	Double pickedQuantity = task.getPlanQuantityMU() -
        	task.getMovedQuantityMU();
        	ItemKeyInventory itemKeyInventory = inventoryManager.getItemKeyInventory(
                    task.getSrcLoc().getWarehouse(),
                    task.getItemKey());
        	Inventory srcInv = itemKeyInventory.getInventory(
                    task.getSrcLoc(),
                    task.getPackageUnit(),
                    task.getSrcLP(),
                    task.getInventoryStatus(),
                    task.getStorageDate(),
                    task.getSOI());
        	if (srcInv == null) {
                throw new BusinessException("move.inventory.none");//$NON-NLS-1$
            }
        	 // Releases the allocation and then moves the stock to the destination location with
        	 // no LP and no worker. The unit passed is the pick ticket detail's package unit.
        	 srcInv.unallocate(pickedQuantity, null, null);
        	 inventoryManager.moveInventory(srcInv.getId(),
                     task.getDstLoc().getId(),
                     null,
                     pickedQuantity,
                     task.getPickTicketDetail().getPackageUnit().getId(),
                     task.getId(),
                     null);
        }
    }

    /**
     * Groups inventories by the id of the company that owns the item. Within each list the
     * inventories keep their input order.
     */
    private Map<Long, List<Inventory>> getInventoryCompanyMap(List<Inventory> inventories) {
        Map<Long, List<Inventory>> map = new HashMap<Long, List<Inventory>>();
        for (Inventory inventory : inventories) {
            Long CompanyId = inventory.getItemKeyInventory().getItemKey()
                    .getItem().getCompany().getId();
            List<Inventory> tempInventories = map.get(CompanyId);
            if (tempInventories == null) {
                tempInventories = new ArrayList<Inventory>();
                tempInventories.add(inventory);
                map.put(CompanyId, tempInventories);
            }
            else {
                tempInventories.add(inventory);
            }
        }
        return map;
    }

    /**
     * 波次作业(分单规则) 对波次单据中出库单进行分单操作
     * 
     * @param waveDocId 波次ID
     */
    @Override
    public void autoDisForWave(Long waveDocId) {
        WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDocId);
        // A wave already fully split is left as is. Otherwise the wave's tickets get a non-forced
        // split.
        if (waveDoc.getStatus().equals("SPLIT_ALL")) {
            return;
        }
        splitForWave(waveDoc, false);
    }

    /**
     * 判断是是否是尖货
     * 
     * @param inventory 库存
     * @param detail 出库单明细
     * @param isMustSplit 是否强制分尖
     * @return true/false
     */
    private boolean isPeak(Inventory inventory, PickTicketDetail detail,
            boolean isMustSplit) {
        // Decides whether an inventory may fill a pick ticket detail.
        ItemKey itemKey = inventory.getItemKeyInventory().getItemKey();
        boolean beAllowed2ChangePickLot = false;
        // A ticket with no customer allows changing lot. Otherwise the customer's flag decides.
        if (detail.getPickTicket().getCustomer() == null) {
            beAllowed2ChangePickLot = true;
        }
        else {
            beAllowed2ChangePickLot = detail.getPickTicket().getCustomer()
                    .isBeAllowed2ChangePickLot();
        }
        // 不允许换批且货物一致
        if (!beAllowed2ChangePickLot
                && isMustSplit
                && itemKey.getItem().getId() == detail.getItem().getId()) {
            return true;
        }
        // A detail with no lot requirements is treated as an empty NewLotInfo. In that case only
        // the item has to match.
        NewLotInfo newLotInfo = detail.getNewLotInfo() == null ? new NewLotInfo()
                : detail.getNewLotInfo();
        // Otherwise the item must match and each requested lot attribute must agree with the
        // inventory's lot. A null requested attribute matches anything, and the three long
        // attributes are compared against the lot's propLC fields.
        if (itemKey.getItem().getId() == detail.getItem().getId()
                && (newLotInfo.getPropC1() == null// SKU属性1
                || (newLotInfo.getPropC1() != null && NewLotInfoParser
                        .compareString(itemKey.getLotInfo().getPropC1(),
                                newLotInfo.getPropC1())))
                && (newLotInfo.getPropC2() == null// SKU属性2
                || (newLotInfo.getPropC2() != null && NewLotInfoParser
                        .compareString(itemKey.getLotInfo().getPropC2(),
                                newLotInfo.getPropC2())))
                && (newLotInfo.getPropC3() == null// SKU属性3
                || (newLotInfo.getPropC3() != null && NewLotInfoParser
                        .compareString(itemKey.getLotInfo().getPropC3(),
                                newLotInfo.getPropC3())))
                && (newLotInfo.getPropC5() == null// SKU属性5
                || (newLotInfo.getPropC5() != null && NewLotInfoParser
                        .compareString(itemKey.getLotInfo().getPropC5(),
                                newLotInfo.getPropC5())))
                && (newLotInfo.getPropC6() == null// SKU属性6
                || (newLotInfo.getPropC6() != null && NewLotInfoParser
                        .compareString(itemKey.getLotInfo().getPropC6(),
                                newLotInfo.getPropC6())))
                && (newLotInfo.getPropC7() == null// SKU属性7
                || (newLotInfo.getPropC7() != null && NewLotInfoParser
                        .compareString(itemKey.getLotInfo().getPropC7(),
                                newLotInfo.getPropC7())))
                && (newLotInfo.getPropC8() == null// SKU属性8
                || (newLotInfo.getPropC8() != null && NewLotInfoParser
                        .compareString(itemKey.getLotInfo().getPropC8(),
                                newLotInfo.getPropC8())))
                && (newLotInfo.getPropC9() == null// SKU属性9
                || (newLotInfo.getPropC9() != null && NewLotInfoParser
                        .compareString(itemKey.getLotInfo().getPropC9(),
                                newLotInfo.getPropC9())))
                && (newLotInfo.getPropN1() == null// SKU属性数值1
                || (newLotInfo.getPropN1() != null && NewLotInfoParser
                        .compareNum(itemKey.getLotInfo().getPropN1(),
                                newLotInfo.getPropN1())))
                && (newLotInfo.getPropN2() == null// SKU属性数值2
                || (newLotInfo.getPropN2() != null && NewLotInfoParser
                        .compareNum(itemKey.getLotInfo().getPropN2(),
                                newLotInfo.getPropN2())))
                && (newLotInfo.getPropN3() == null// SKU属性数值3
                || (newLotInfo.getPropN3() != null && NewLotInfoParser
                        .compareNum(itemKey.getLotInfo().getPropN3(),
                                newLotInfo.getPropN3())))
                && (newLotInfo.getPropD1() == null// SKU属性日期1
                || (newLotInfo.getPropD1() != null && NewLotInfoParser
                        .compareDate(itemKey.getLotInfo().getPropD1(),
                                newLotInfo.getPropD1())))
                && (newLotInfo.getPropD2() == null// SKU属性日期2
                || (newLotInfo.getPropD2() != null && NewLotInfoParser
                        .compareDate(itemKey.getLotInfo().getPropD2(),
                                newLotInfo.getPropD2())))
                && (newLotInfo.getPropD3() == null// SKU属性日期3
                || (newLotInfo.getPropD3() != null && NewLotInfoParser
                        .compareDate(itemKey.getLotInfo().getPropD3(),
                                newLotInfo.getPropD3())))
                && (newLotInfo.getPropL1() == null// 超长SKU属性1
                || (newLotInfo.getPropL1() != null && NewLotInfoParser
                        .compareLongString(
                                itemKey.getLotInfo().getPropLC1(),
                                newLotInfo.getPropL1())))
                && (newLotInfo.getPropL2() == null// 超长SKU属性2
                || (newLotInfo.getPropL2() != null && NewLotInfoParser
                        .compareLongString(
                                itemKey.getLotInfo().getPropLC2(),
                                newLotInfo.getPropL2())))
                && (newLotInfo.getPropL3() == null// 超长SKU属性3
                || (newLotInfo.getPropL3() != null && NewLotInfoParser
                        .compareLongString(
                                itemKey.getLotInfo().getPropLC3(),
                                newLotInfo.getPropL3()))))
            return true;
        return false;
    }

    /**
     * 波次单据分单
     * 
     * @param waveDoc 波次单据
     * @param List<Inventory> 待货处库存
     * @param isMustSplit 是否强制分尖
     */
    private double splitWaveDocByLotInfo(WaveDoc waveDoc,
            List<PickTicket> pickTickets, List<Inventory> inventorys,
            boolean isMustSplit) {
        // Running total of the quantity split across all tickets, which is returned.
        double splitQty = 0;
        // 对出库单逐个进行分货物操作
        for (PickTicket pickTicket : pickTickets) {
            // Tickets already in PICK_ALL status are skipped.
            if (pickTicket.getStatus().equals("PICK_ALL")) {
                continue;
            }
            // A ticket without a customer allows partial delivery. Otherwise the customer's
            // ship-part flag decides.
            boolean shipPart = true;//是否允许部分配货
            if (pickTicket.getCustomer() == null) {
                shipPart = true;
            }
            else {
                shipPart = pickTicket.getCustomer().isShipPart();
            }
            // 允许部分配货
            if (shipPart) {
                for (PickTicketDetail detail : pickTicket
                        .getPickTicketDetails()) {
                    // 已经捡货完成，不再做分货操作
                    if (detail.getPreAllocatedQuantity() == detail
                            .getAllocatedQuantity()) {
                        continue;
                    }
                    for (Inventory inventory : inventorys) {
                        if (inventory.getAvaliableQuantity() == 0) {
                            continue;
                        }
                        // Each matching inventory is split into the detail, and the same quantity
                        // is recorded on the wave. Scanning stops for a detail once it is fully
                        // allocated.
                        if (isPeak(inventory, detail, isMustSplit)) {
                            double tempQty = 0;
                            tempQty = detail.split(inventory);
                            splitQty += tempQty;
                            waveDoc.split(detail, tempQty);
                            if (detail.getAllocatedQuantity() == detail
                                    .getPreAllocatedQuantity()) {
                                break;
                            }
                        }
                    }
                }
            }
            // 不允许部分配货
            else {
                // When partial delivery is not allowed, a dry run first checks that the whole
                // ticket can be covered before anything is split.
                double partQty = 0;
                List<Inventory> tempInventories = new ArrayList<Inventory>();
                for (PickTicketDetail detail : pickTicket
                        .getPickTicketDetails()) {
                    // 已经捡货完成，不再做分货操作
                    if (detail.getPreAllocatedQuantity() == detail
                            .getAllocatedQuantity()) {
                        continue;
                    }
                    double detailQty = 0;
                    for (Inventory inventory : inventorys) {
                        // Only inventory with available quantity and a package convertFigure of 1
                        // is counted. tempInventories then limits the real split to these.
                        if (inventory.getAvaliableQuantity() == 0 || inventory.getPackageUnit().getConvertFigure() != 1){
                            continue;
                        }
                        if (isPeak(inventory, detail, isMustSplit)) {
                            // Each matching inventory adds the smaller of the detail's full
                            // outstanding quantity and its own available quantity. For example,
                            // outstanding 10 with 6 and 8 available gives 6 and then 14, which
                            // stops the scan.
                            detailQty += ((detail.getPreAllocatedQuantity() - detail
                                    .getAllocatedQuantity()) <= inventory
                                    .getAvaliableQuantity() ? (detail
                                    .getPreAllocatedQuantity() - detail
                                    .getAllocatedQuantity()) : inventory
                                    .getAvaliableQuantity());
                            tempInventories.add(inventory);
                            if (detailQty >= detail.getPreAllocatedQuantity()
                                    - detail.getAllocatedQuantity()) {
                                break;
                            }
                        }
                    }
                    // Caps each detail's contribution at its outstanding quantity. In the example
                    // above, 14 counts as 10.
                    partQty += Math.min(detailQty, detail.getPreAllocatedQuantity()
                            - detail.getAllocatedQuantity());
                }
                // 无法完整配货则跳过
                if (partQty < pickTicket.getPreAllocatedQuantity()
                        - pickTicket.getAllocatedQuantity()) {
                    continue;
                }
                else {
                    for (PickTicketDetail detail : pickTicket
                            .getPickTicketDetails()) {
                        // 已经捡货完成，不再做分货操作
                        if (detail.getPreAllocatedQuantity() == detail
                                .getAllocatedQuantity()) {
                            continue;
                        }
                        // The real split uses only the inventories approved in the dry run, with
                        // the same matching and early stop as the partial path.
                        for (Inventory inventory : tempInventories) {
                            if (inventory.getAvaliableQuantity() == 0) {
                                continue;
                            }
                            if (isPeak(inventory, detail, isMustSplit)) {
                                double tempQty = 0;
                                tempQty = detail.split(inventory);
                                splitQty += tempQty;
                                waveDoc.split(detail, tempQty);
                                if (detail.getAllocatedQuantity() == detail
                                        .getPreAllocatedQuantity()) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return splitQty;
    }

    /**
     * 按照波次单据分单
     * 
     * @param waveDoc 波次单据
     * @param isMustSplit
     */
    public void splitForWave(WaveDoc waveDoc, boolean isMustSplit) {
        // Reads the stock currently at the wave's prepare-goods location, which must be set, and
        // splits it across all of the wave's tickets.
        List<Inventory> inventorys = (List<Inventory>) commonDao
                .findByNamedQuery(
                        "getInventoriesByLocationId",
                        new String[] { "warehouseId", "locationId" },
                        new Object[] { waveDoc.getWarehouse().getId(),
                                waveDoc.getPrepareGoodsLoc().getId() });
        List<PickTicket> pickTickets = (List<PickTicket>) commonDao
                .findByNamedQuery(
                        "getPickTicketsByWaveDocId",
                        new String[] { "waveDocId" },
                        new Object[] { waveDoc.getId() });
        splitWaveDocByLotInfo(waveDoc, pickTickets, inventorys, isMustSplit);

    }

    /**
     * 按照波次单据分单
     * 
     * @param waveDoc 波次单据
     * @param isMustSplit --是否强制分货
     */
    public void splitForWave(WaveDoc waveDoc, List<PickTicket> pickTickets,
            boolean isMustSplit) {
        // Same as the other splitForWave, but over a caller-supplied ticket list instead of every
        // ticket on the wave.
        List<Inventory> inventorys = (List<Inventory>) commonDao
                .findByNamedQuery(
                        "getInventoriesByLocationId",//$NON-NLS-1$
                        new String[] { "warehouseId", "locationId" },//$NON-NLS-1$//$NON-NLS-2$
                        new Object[] { waveDoc.getWarehouse().getId(),
                                waveDoc.getPrepareGoodsLoc().getId() });
        splitWaveDocByLotInfo(waveDoc, pickTickets,
                inventorys, isMustSplit);
    }

    /**
     * 按出库单分单
     * 
     * @param pickTicketIds 出库单ID集合
     * @param waveDocId 波次单据ID
     */
    @Override
    public void autoDisForPickticket(List<Long> pickTicketIds, Long waveDocId) {
        // Loads each ticket id one by one and splits with the forced flag set. There is no
        // SPLIT_ALL check here.
        WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDocId);
        List<PickTicket> pickTickets = new ArrayList<PickTicket>();
        for (Long id : pickTicketIds) {
            pickTickets.add((PickTicket) commonDao.load(PickTicket.class, id));
        }
        splitForWave(waveDoc, pickTickets, true);
    }

    /**
     * 强制分货
     * 
     * @param waveDocId 波次单据ID
     */
    @Override
    public void mustDisForWave(Long waveDocId) {
        // Forced split for the whole wave. It is skipped when the wave is already SPLIT_ALL.
        WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDocId);
        if (waveDoc.getStatus().equals("SPLIT_ALL")) {
            return;
        }
        splitForWave(waveDoc, true);
    }

    /**
     * 根据出库单,强制分货
     * 
     * @param pickTicketIds 出库单ID集合
     * @param waveDocId 波次ID
     */
    @Override
    public void mustDisForPickticket(List<Long> pickTicketIds, Long waveDocId) {
        // Forced split limited to the given tickets.
        WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDocId);
        List<PickTicket> pickTickets = new ArrayList<PickTicket>();
        for (Long id : pickTicketIds) {
            pickTickets.add((PickTicket) commonDao.load(PickTicket.class, id));
        }
        splitForWave(waveDoc, pickTickets, true);
    }

    /**
     * 取消波次单据分单
     * 
     * @param waveDocId 波次单据ID
     */
    @Override
    public void cancelSplitWaveDoc(Long waveDocId) {
        // Cancels splitting for every ticket on the wave.
        WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDocId);
        List<PickTicket> pickTickets = commonDao.findByNamedQuery(
                "getPickTicketsByWaveDocId",
                new String[] { "waveDocId" },
                new Object[] { waveDocId });
        cancelSplitFun(waveDoc, pickTickets);
    }

    /**
     * 取消波次单据分单
     * 
     * @param ids 出库单ID
     * @param waveDocId 波次单据ID
     */
    @Override
    public void cancelSplitForPickticket(List<Long> ids, Long waveDocId) {
        // Cancels splitting for the given ticket ids. They are not checked to belong to the wave.
        WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, waveDocId);
        List<PickTicket> pickTickets = (List<PickTicket>) commonDao.loadAll(
                PickTicket.class,
                ids.toArray(new Long[0]));
        cancelSplitFun(waveDoc, pickTickets);
    }

    /**
     * 取消波次单据分单
     * 
     * @param waveDoc
     * @param pickTickets
     */
    private void cancelSplitFun(WaveDoc waveDoc, List<PickTicket> pickTickets) {
        // 出库单交货总量
        double allQty = 0;
        // Only tickets in ALLOCATE status are rolled back, and other tickets are skipped.
        for (PickTicket pk : pickTickets) {
            // 只有部分分货的订单才能取消
            if (!"ALLOCATE".equals(pk.getStatus())) {
                continue;
            }
            double allBolQty = 0;
            for (PickTicketDetail detail : pk.getPickTicketDetails()) {
                // 需要恢复的预配数量
                double bolQty = 0;
                // For each task, the moved quantity stays counted, while the unmoved remainder is
                // added to allQty and released from the source inventory. For example, plan 10
                // with 4 moved keeps 4 and releases 6.
                for (Task task : detail.getTasks()) {
                    bolQty += task.getMovedQuantityMU();
                    allQty += task.getPlanQuantityMU()
                            - task.getMovedQuantityMU();
                    // 返回未捡货数量
                    if (allQty > 0) {
                        ItemKeyInventory itemKeyInventory = inventoryManager
                                .getItemKeyInventory(task.getSrcLoc()
                                        .getWarehouse(),
                                        task.getItemKey());
                        //减少库存
                        Inventory inventory = itemKeyInventory
                                .getInventoryWithException(task.getSrcLoc(),
                                        task.getPackageUnit(),
                                        task.getSrcLP(),
                                        task.getInventoryStatus(),
                                        task.getStorageDate(),
                                        task.getSOI());
                        // Releases this task's own unmoved remainder at the task's full inventory
                        // key.
                        inventory.unallocate(task.getPlanQuantityMU()
                                - task.getMovedQuantityMU(), null, null);
                    }
                }
                allBolQty += bolQty;
                // The detail's allocated and picked quantities become the moved quantity, and its
                // task list is emptied.
                detail.setAllocatedQuantity(bolQty);
                detail.setPickedQuantity(bolQty);
                detail.getTasks().clear();
            }
            // The ticket totals are rebuilt from its details, and the ticket returns to
            // PREALLOCATE.
            pk.setAllocatedQuantity(allBolQty);
            pk.setPickedQuantity(allBolQty);
            pk.setStatus("PREALLOCATE");
        }
        // The wave is told the total unmoved quantity released across every rolled-back ticket.
        waveDoc.cancelSplit(allQty);
    }

    /**
     * 初始化波次单据单据表头
     * 
     * @param params 参数集合 波次单据ID
     */
    @Override
    public Map init_WD_INFO(Map params) {
        Long waveDocId = (Long) params.get("waveDocId");//$NON-NLS-1$
        // Builds a PT_INFO header from the wave's order, allocated and picked quantities, with 0.0
        // as the fourth argument. The result is keyed "pt_result".
        String hql = "SELECT new com.dev.swms.client.ui.javabean.PT_INFO(waveDoc.id,waveDoc.code,waveDoc.orderQuantity," +//$NON-NLS-1$
                "0.0,waveDoc.allocatedQuantity,waveDoc.pickedQuantity ) From WaveDoc waveDoc WHERE waveDoc.id =:waveDocId";//$NON-NLS-1$
        PT_INFO pt_info = (PT_INFO) commonDao.findByQueryUniqueResult(hql,
                new String[] { "waveDocId" },//$NON-NLS-1$
                new Object[] { waveDocId });//$NON-NLS-1$
        Map<String, PT_INFO> result = new HashMap<String, PT_INFO>();
        result.put("pt_result", pt_info);//$NON-NLS-1$
        return result;
    }

    /**
     * 初始化波次单据明细
     * 
     * @param params 参数集合 波次单据ID
     */
    @Override
    public Map init_WDD_INFO(Map params) {
        Long waveDocId = (Long) params.get("waveDocId");//$NON-NLS-1$
        // Builds one PT_DETAILS row per detail of the wave that is not fully picked (order
        // quantity greater than picked quantity) in the current warehouse, with each lot attribute
        // as its own column. The result is keyed "pd_result".
        String hql = "SELECT new com.dev.swms.client.ui.javabean.PT_DETAILS(w.id, w.item.id, w.packageUnit.id,"
        		    + " w.packageUnit.convertFigure, w.item.code, w.item.name, w.packageUnit.unit, "
        		    + "w.orderQuantity, w.orderQtyOfMasterUnit, 0.0, w.allocatedQuantity, w.pickedQuantity, 0.0, w.newLotInfo,  "
        		    + "w.newLotInfo.propC1, w.newLotInfo.propC2, w.newLotInfo.propC3, w.newLotInfo.propC4, "
        		    + "w.newLotInfo.propC5, w.newLotInfo.propC6, w.newLotInfo.propC7, w.newLotInfo.propC8, w.newLotInfo.propC9, "
        		    + "w.newLotInfo.propN1,  w.newLotInfo.propN2,  w.newLotInfo.propN3,  w.newLotInfo.propD1, w.newLotInfo.propD2, "
        		    + "w.newLotInfo.propD3, w.newLotInfo.propL1, w.newLotInfo.propL2, w.newLotInfo.propL3) "
        	        + "From WaveDocDetail w  where w.waveDoc.id = :waveDocId and w.orderQuantity>w.pickedQuantity and w.waveDoc.warehouse.id = :warehouseId"; //$NON-NLS-1$
        List<PT_DETAILS> pt_details = (List<PT_DETAILS>) commonDao.findByQuery(
                hql,
                new String[] { "waveDocId", "warehouseId" },//$NON-NLS-1$
                new Object[] { waveDocId, WarehouseHolder.getWarehouse().getId() });//$NON-NLS-1$
        Map<String, List> result = new HashMap<String, List>();
        result.put("pd_result", pt_details);//$NON-NLS-1$
        return result;
    }

    /**
     * 初始化波次分配 待分配库存信息
     * 
     * @param params 商品ID 包装转换系数 属性码
     */
    @Override
    public Map init_WDAL_INFO(Map params) {
        // The params carry the item id, the minimum package convertFigure, and one optional lot
        // attribute string per property. convertFigure must arrive as an Integer because of the
        // cast.
        Long itemId = (Long) params.get("itemId");//$NON-NLS-1$
        Integer convertFigure = (Integer) params.get("convertFigure");//$NON-NLS-1$
        String propC1 = (String) params.get("propC1");
        String propC2 = (String) params.get("propC2");
        String propC3 = (String) params.get("propC3");
        String propC4 = (String) params.get("propC4");
        String propC5 = (String) params.get("propC5");
        String propC6 = (String) params.get("propC6");
        String propC7 = (String) params.get("propC7");
        String propC8 = (String) params.get("propC8");
        String propC9 = (String) params.get("propC9");
        String propN1 = (String) params.get("propN1");
        String propN2 = (String) params.get("propN2");
        String propN3 = (String) params.get("propN3");
        String propD1 = (String) params.get("propD1");
        String propD2 = (String) params.get("propD2");
        String propD3 = (String) params.get("propD3");
        String propL1 = (String) params.get("propL1");
        String propL2 = (String) params.get("propL2");
        String propL3 = (String) params.get("propL3");

        StringBuffer hqlb = new StringBuffer();
        // Selects inventory of the item with available quantity (master-pack quantity minus queued
        // quantity) above 0, a package convertFigure at least the requested one, in STORAGE
        // locations of the current warehouse that have no count, inbound or outbound lock.
        hqlb.append(" select new com.dev.swms.client.ui.javabean.PT_AVAILABLE(inventory.id,inventory.location.code,inventory.itemKeyInventory.itemKey.item.code, ")
        .append("inventory.itemKeyInventory.itemKey.item.name,inventory.packageUnit.unit," ).append("inventory.packageUnit.convertFigure,")
        .append("inventory.quantity,").append("inventory.qtyOfMasterPack-inventory.queuedQuantity,0," ).append("inventory.itemKeyInventory.itemKey.lot,")
        .append("inventory.itemKeyInventory.itemKey.lotInfo,").append("inventory.storageDate,inventory.SOI)" ).append(" from Inventory inventory,Item item") //$NON-NLS-1$
        .append(" where inventory.itemKeyInventory.itemKey.item = item" ).append(" and item.id = :itemId") //$NON-NLS-1$
        .append(" and inventory.packageUnit.convertFigure >= :convertFigure") //$NON-NLS-1$
        .append(" and (inventory.qtyOfMasterPack - inventory.queuedQuantity)>0") //$NON-NLS-1$
        .append(" and inventory.location.warehouse.id = :warehouseId") //$NON-NLS-1$
        .append(" and inventory.location.type in ('STORAGE')") //$NON-NLS-1$
        .append(" and (inventory.location.countLock = '' or inventory.location.countLock is null) ") //$NON-NLS-1$
        .append(" and (inventory.location.inLock = '' or inventory.location.inLock is null) ") //$NON-NLS-1$
        .append(" and (inventory.location.outLock = '' or inventory.location.outLock is null) ")//$NON-NLS-1$
        .append(" AND ( 1 = 1 ") //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC1",propC1)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC2",propC2)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC3",propC3)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC4",propC4)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC5",propC5)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC6",propC6)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC7",propC7)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC8",propC8)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptStringOfLot("propC9",propC9)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptDoubleOfLot("propN1", propN1)) //$NON-NLS-1$            
        .append(" AND ").append(NewLotInfoParser.decryptDoubleOfLot("propN2", propN2)) //$NON-NLS-1$            
        .append(" AND ").append(NewLotInfoParser.decryptDoubleOfLot("propN3", propN3)) //$NON-NLS-1$            
        .append(" AND ").append(NewLotInfoParser.decryptDateOfLot("propD1",propD1)) //$NON-NLS-1$            
        .append(" AND ").append(NewLotInfoParser.decryptDateOfLot("propD2",propD2)) //$NON-NLS-1$            
        .append(" AND ").append(NewLotInfoParser.decryptDateOfLot("propD3",propD3)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptLongStringOfLot("propLC1",propL1)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptLongStringOfLot("propLC2",propL2)) //$NON-NLS-1$
        .append(" AND ").append(NewLotInfoParser.decryptLongStringOfLot("propLC3",propL3)) //$NON-NLS-1$
        .append(" )"); //$NON-NLS-1$
        
        Map<String, List> result = new HashMap<String, List>();
        String hql = hqlb.toString();

        // The three named parameters are bound here, and the rows are returned under "pta_result".
        List<PT_AVAILABLE> pt_available = (List<PT_AVAILABLE>) commonDao
                .findByQuery(hql, new String[] { "itemId", "convertFigure",
                        "warehouseId" },//$NON-NLS-1$
                        new Object[] { itemId, convertFigure,
                                WarehouseHolder.getWarehouse().getId() });
        result.put("pta_result", pt_available);//$NON-NLS-1$
        return result;
    }

    /**
     * 初始化波次分配明细
     * 
     * @param params 参数集合 波次单据ID
     */
    @Override
    public Map init_WDALD_INFO(Map params) {
        final Long waveDocId = (Long) params.get("waveDocId");
        // Lists the wave's tasks in the current warehouse that have not moved any stock yet,
        // showing each one's remaining master-unit plan. The result is keyed "ptad_result".
        String hql = "SELECT new com.dev.swms.client.ui.javabean.PT_ALLOCATED(task.id,task.srcLoc.code,task.itemKey.item.code,"//$NON-NLS-1$
                + "task.itemKey.item.name, task.packageUnit.unit,task.planQuantity,task.planQuantityMU-task.movedQuantityMU,0.0, task.itemKey.lotInfo,task.storageDate,task.SOI) "//$NON-NLS-1$
                + "from Task task where task.waveDocDetail.waveDoc.id = :waveDocId and task.movedQuantityMU = 0 and task.waveDocDetail.waveDoc.warehouse.id = :warehouseId";//$NON-NLS-1$

        List<PT_ALLOCATED> ptad_info = (List<PT_ALLOCATED>) commonDao
                .findByQuery(hql,
                        new String[] { "waveDocId", "warehouseId" },//$NON-NLS-1$
                        new Object[] { waveDocId,
                                WarehouseHolder.getWarehouse().getId() });
        Map<String, List> result = new HashMap<String, List>();
        result.put("ptad_result", ptad_info);//$NON-NLS-1$
        return result;
    }

    @Override
	public void operatingArrangement (List<Long> ids) {
    	// Each wave is rebuilt from scratch: its existing cage records are removed before new ones
    	// are created.
    	for (Long id : ids) {
            WaveDoc waveDoc = (WaveDoc) commonDao.load(WaveDoc.class, id);
            deleteCageInfo(waveDoc.getId());
            // Tasks of cage-type items are grouped by the key "dockId#shipToName", each mapped to
            // a list of task ids.
            Map map = operateForWaveDoc(waveDoc);
            List<BoxModel> boxModels = (List<BoxModel>) commonDao.findByNamedQuery("getBoxModelByWarehouseAndType",//$NON-NLS-1$
                    new String[] { "warehouseId", "type" },//$NON-NLS-1$//$NON-NLS-2$
                    new Object[] { waveDoc.getWarehouse().getId(), "CAGE" });
            // A CAGE box model must exist in the wave's warehouse, otherwise
            // createCageInfo.no.BoxModel is thrown. When several exist, the first one returned is
            // used.
            if (boxModels.size() == 0) {
                throw new BusinessException("createCageInfo.no.BoxModel");//$NON-NLS-1$
            }
            BoxModel boxModel = boxModels.get(0);
            for (Object obj : map.keySet()) {
                    // The appended space keeps two parts after the split when the ship-to name is
                    // empty. For example, "7#" becomes "7# ", which splits into ["7", " "] and
                    // trims to an empty ship-to.
                    String objs = obj + " ";//$NON-NLS-1$
                    String[] strs = objs.split("#");//$NON-NLS-1$
                    Long dockId = Long.parseLong(strs[0]);
                    List<Long> taskIds = (List<Long>) map.get(obj);

                    createCageInfo(waveDoc,
                                        dockId,
                                        taskIds,
                                        boxModel,
                                        strs[1].trim());
            }
            
            // Tasks of items whose ABC type is not cage-based all go into one extra CageInfo with
            // no dock and an empty ship-to, marked beCage false.
            List<Task> noCageTasks = getNotCageTask(waveDoc);
            if (noCageTasks.size() > 0) {
                    CageInfo cageInfo = new CageInfo();
                    cageInfo.setWarehouse(WarehouseHolder.getWarehouse());
                    cageInfo.setCode(bussinessCodeManager.generateCageInfoCode(
                                        WarehouseHolder.getWarehouse().getCode()));
                    cageInfo.setWaveDoc(waveDoc);
                    cageInfo.setBoxModel(boxModel);
                    cageInfo.setShipToName("");
                    cageInfo.setDock(null);
                    cageInfo.setCreateDate(new Date());
                    cageInfo.setBeCage(false);
                    cageInfo.setHasBOL(false);
                    commonDao.store(cageInfo);
                    for (Task tk : noCageTasks) {
                            tk.setCageInfo(cageInfo);
                            // The cage's volume and weight grow by plan quantity times the unit's
                            // volume and weight. For example, 3 units of 0.5 add 1.5.
                            cageInfo.setVolumn(cageInfo.getVolumn() + tk.getPlanQuantity() * tk.getPackageUnit().getVolume());
                            cageInfo.setWeight(cageInfo.getWeight() + tk.getPlanQuantity() * tk.getPackageUnit().getWeight());
                            commonDao.store(tk);
                    }
            }
            
            
    	}
	}
	
	private List<Task> getNotCageTask(WaveDoc waveDoc) {
        List<Task> tempTasks = new ArrayList<Task>();
        // Joins tasks of the wave, matched by code, to the ItemStorageRule of their item, and
        // keeps rows whose ABC type has beCage set to false.
        String hql = new StringBuilder()
                .append("select task from Task task ")
                .append("inner join task.waveDocDetail waveDocDetail ")
                .append("inner join waveDocDetail.waveDoc waveDoc ")
                .append("inner join task.itemKey itemKey ")
                .append("inner join itemKey.item item ")
                .append(",ItemStorageRule rule  ")
                .append("inner join rule.abcType abcType ")
                .append("where waveDoc.code='")
                .append(waveDoc.getCode())
                .append("' ")
                .append("and item.id=rule.item.id ")
                .append("and abcType.beCage=false ").toString();
        tempTasks = commonDao.findByQuery(hql);
        return tempTasks;
    }
    
    /**
     * 删除波次单据中己箱信息
     * 
     * @param waveDocId 波次ID
     */
    private void deleteCageInfo(Long waveDocId) {
        // Every task of each cage record is unlinked and stored first, so no task still points at
        // a cage record once the records are deleted.
        List<CageInfo> cageInfos = (List<CageInfo>)commonDao.
                                    findByNamedQuery("queryCageInfoByWaveDoc", 
                                                        new String[]{"waveDocId"},
                                                        new Object[]{waveDocId});
        for(CageInfo cageInfo : cageInfos) {
            for(Task task : cageInfo.getTasks()) {
                task.setCageInfo(null);
                commonDao.store(task);
            }
        }
        commonDao.deleteAll(cageInfos);
        commonDao.load(CageInfo.class, new Long(0));
    }
    
    /**
     * 对波次单据中的任务进行汇总
     * 
     * @param waveDoc 波次单据
     * @return
     */
    private Map<String, Long> operateForWaveDoc(WaveDoc waveDoc) {
        // The return type says Map<String, Long>, but the values stored are List<Long> task-id
        // lists. operatingArrangement casts them back to lists.
        Map result = new HashMap();
        // Selects dock id, ship-to name and task id for the wave's tasks whose item has a
        // cage-type ABC rule from the item's own company, ordered by dock and ship-to.
        String hql = new StringBuilder()
                               .append("select new com.dev.swms.server.model.shipping.TempTask").append("(pickTicket.dock.id,pickTicket.shipToName,task.id) ")
                               .append("from Task task ")
                               .append("inner join task.waveDocDetail waveDocDetail ")
                               .append("inner join waveDocDetail.waveDoc waveDoc ")
                               .append("inner join waveDocDetail.pickTicket pickTicket ")
                               .append("inner join task.itemKey itemKey ")
                               .append("inner join itemKey.item item ")
                               .append("where waveDoc.code='").append(waveDoc.getCode()).append("' ")
                               .append("and item.id in ")  
                               .append("(select rule.item.id from ItemStorageRule rule ")
                               .append("inner join rule.abcType abcType ")
                               .append("where abcType.beCage = true ")
                               .append("and abcType.company.id=rule.item.company.id) ")
                               .append("order by pickTicket.dock.id,pickTicket.shipToName").toString();
        List<TempTask> tempTasks = (List<TempTask>)commonDao.findByQuery(hql);
        for(TempTask tempTask : tempTasks) {  
            List<Long> taskIds = new ArrayList<Long>();
            // The ship-to name is trimmed before use in the key, so it must be non-null.
            if(result.get(tempTask.getLocId()+"#"+tempTask.getShipToName().trim()) == null) {
                taskIds.add(tempTask.getTaskId());
                result.put(tempTask.getLocId()+"#"+tempTask.getShipToName().trim(), taskIds);
            }
            else {
                // The list is extended in place. Removing and re-putting it under the same key
                // leaves the mapping unchanged.
                taskIds = (List<Long>)result.get(tempTask.getLocId()+"#"+tempTask.getShipToName().trim());
                taskIds.add(tempTask.getTaskId());
                result.remove(tempTask.getLocId()+"#"+tempTask.getShipToName().trim());
                result.put(tempTask.getLocId()+"#"+tempTask.getShipToName().trim(), taskIds);
            }
        }
        return result;
    }
    
    /**
     * 生成箱单信息
     * 
     * @param waveDoc
     * @param dockId
     * @param taskIds
     * @param boxModel
     * @param shipToName
     */
    private void createCageInfo(WaveDoc waveDoc, Long dockId,
                                    List<Long> taskIds, BoxModel boxModel, String shipToName) {
        // Loads the group's tasks, creates the number of cages the box model requires, and spreads
        // the tasks across them.
        List<Task> tasks = (List<Task>)commonDao.loadAll(Task.class, 
                taskIds.toArray(new Long[taskIds.size()]));
        //获取箱单数量
        int cageQty = Math.max(1, getBoxModelQty(boxModel, tasks));
        List<CageInfo> cageInfos = new ArrayList<CageInfo>();
        // Each cage gets its own generated code and the same dock, ship-to name and box model.
        for(int i=0; i <  cageQty; i++) {
            CageInfo cageInfo = new CageInfo();
            cageInfo.setWarehouse(WarehouseHolder.getWarehouse());
            cageInfo.setCode(bussinessCodeManager.generateCageInfoCode(WarehouseHolder.getWarehouse().getCode()));
            cageInfo.setWaveDoc(waveDoc);
            cageInfo.setBoxModel(boxModel);
            cageInfo.setDock((Location)commonDao.load(Location.class, dockId));
            cageInfo.setShipToName(shipToName);
            cageInfo.setCreateDate(new Date());
            cageInfo.setBeCage(true);
            cageInfo.setHasBOL(false);
            cageInfos.add(cageInfo);
        }
        //按重量进行排序
        for(Task task : tasks) {
            // The first pass places only weight-flagged items. Each goes into the cage with the
            // lowest current weight. For example, two empty cages and tasks of weight 5 then 3 end
            // up with one task each.
            if(!task.getItemKey().getItem().isBeWeight()) {
                continue;
            }
            // Re-sorting before every assignment makes index 0 the lightest cage at that moment.
            cageInfos = sortCageInfos(cageInfos, "weight");
            task.setCageInfo(cageInfos.get(0));
            cageInfos.get(0).getTasks().add(task);
            cageInfos.get(0).setVolumn(cageInfos.get(0).getVolumn() + task.getPlanQuantity() * task.getPackageUnit().getVolume());
            cageInfos.get(0).setWeight(cageInfos.get(0).getWeight()+task.getPlanQuantity() * task.getPackageUnit().getWeight());
            // A cage is stored only when it receives a task, so cages left empty are not stored by
            // this method.
            commonDao.store(cageInfos.get(0));
        }
        //按体积进行排序
        for(Task task : tasks) {
            if(!task.getItemKey().getItem().isBeWeight()) {
                // The second pass places the remaining items, each into the cage with the lowest
                // current volume.
                cageInfos = sortCageInfos(cageInfos, "volumn");
                task.setCageInfo(cageInfos.get(0));
                cageInfos.get(0).getTasks().add(task);
                cageInfos.get(0).setVolumn(cageInfos.get(0).getVolumn() + task.getPlanQuantity() * task.getPackageUnit().getVolume());
                cageInfos.get(0).setWeight(cageInfos.get(0).getWeight()+task.getPlanQuantity() * task.getPackageUnit().getWeight());
                commonDao.store(cageInfos.get(0));
            }
            // Every task in the group is stored in this pass, including the weight-flagged ones
            // whose cage was set in the first pass.
            commonDao.store(task);
        }
    }
    
    private List<CageInfo> sortCageInfos(List<CageInfo> cageInfos, String sortKey) {
        // Sorts the list in place, ascending by the named bean property, and returns that same
        // list. The "ASC" text in the SortRule is not read; the ascending order comes from the
        // comparator itself.
        ComparatorChain chain = new ComparatorChain();
        List<SortRule> sortRules = new ArrayList<SortRule>();
        SortRule rule  = new SortRule(1,sortKey,"ASC");
        sortRules.add(rule);
        for (SortRule sortRule : sortRules) {
            chain.addComparator(new BeanComparator(sortRule.getSortKey()));
        }
        Collections.sort(cageInfos,chain);
        return cageInfos;
    }
    
    /**
     * 获取箱单数量
     * 
     * @param boxModel
     * @param tasks
     * @return
     */
    private int getBoxModelQty(BoxModel boxModel, List<Task> tasks) {
        // Sums plan quantity times unit volume and weight over the tasks. Each limited dimension
        // then needs ceil(total / capacity) cages, and the larger count wins when both are
        // limited.
        int cageQty = 0; //最终塑料箱数量
        double volumns = 0; //任务总体积
        double weights = 0; //任务总重量
        for(Task task : tasks) {
            volumns += task.getPlanQuantity() * task.getPackageUnit().getVolume();
            weights += task.getPlanQuantity() * task.getPackageUnit().getWeight();
        }
        //体积和重量都没有指定
        if(boxModel.getVolume() == 0 && boxModel.getWeight() == 0) {
            // A box model with neither limit gives 0, which the caller raises to one cage.
            return 0;
        }
        //指定体积,但是没有指定重量
        if(boxModel.getVolume() != 0 && boxModel.getWeight() == 0) {
            // Volume limit only. For example, a total of 2.5 with capacity 1 gives 3.
            cageQty = (int)Math.ceil(volumns/boxModel.getVolume());
        }
        //重量已经指定,但是没有指定体积
        if(boxModel.getVolume() == 0 && boxModel.getWeight() != 0) {
            // Weight limit only. For example, a total of 40 with capacity 30 gives 2.
            cageQty = (int)Math.ceil(weights/boxModel.getWeight());
        }
        //重量和体积都已经指定
        if(boxModel.getVolume() != 0 && boxModel.getWeight() != 0) {
            //按体积计算的箱单数量大于按重位计算的箱单数量
            if(Math.ceil(volumns/boxModel.getVolume()) >= Math.ceil(weights/boxModel.getWeight())) {
                cageQty = (int)Math.ceil(volumns/boxModel.getVolume());
            }
            else {
                cageQty = (int)Math.ceil(weights/boxModel.getWeight());
            }
        }
        //返回计算得到的箱单数量
        return cageQty;
    }

}
