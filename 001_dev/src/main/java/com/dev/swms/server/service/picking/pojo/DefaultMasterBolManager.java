/*
 * Manages master bills of lading (MasterBOL), which group BOLs: saving them, attaching and
 * detaching BOLs with running volume and weight totals, shipping, arrival, signing and deletion.
 * Shipping a BOL copies bol quantities into ship quantities. It then matches package contents
 * against the pick ticket's task logs and posts the shipped amounts to pick ticket details and the
 * inventory manager. Finally it lowers pre-allocations and, for a cross-warehouse transfer,
 * creates an ASN at the receiving warehouse. Deleting a BOL reverses its quantities on task logs,
 * pick ticket details and the pick ticket, and signing rolls status up from details to BOL to
 * master BOL.
 */
package com.dev.swms.server.service.picking.pojo;

import com.dev.energy.client.utils.StringUtils;
import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Pilot;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.TransSite;
import com.dev.swms.server.model.base.Transportation;
import com.dev.swms.server.model.base.Worker;
import com.dev.swms.server.model.inventory.InventoryApply;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.inventory.TaskLog;
import com.dev.swms.server.model.receiving.ASN;
import com.dev.swms.server.model.receiving.ASNDetail;
import com.dev.swms.server.model.shipping.BOL;
import com.dev.swms.server.model.shipping.BOLCaseDetail;
import com.dev.swms.server.model.shipping.BOLDetail;
import com.dev.swms.server.model.shipping.BOLDetailLog;
import com.dev.swms.server.model.shipping.MasterBOL;
import com.dev.swms.server.model.shipping.PackageDetail;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.model.shipping.PreAllocate;
import com.dev.swms.server.service.GlobalParamUtils;
import com.dev.swms.server.service.base.ItemManager;
import com.dev.swms.server.service.interfaceLog.InterfaceLogManager;
import com.dev.swms.server.service.inventory.InventoryManager;
import com.dev.swms.server.service.picking.MasterBolManager;
import com.dev.swms.server.service.sequence.BussinessCodeManager;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * MasterBOL的应用服务默认实现
 */
public class DefaultMasterBolManager extends DefaultBaseManager implements MasterBolManager {
	
	/**
	 * Receives one ship posting for each task-log amount matched while a BOL is shipped.
	 */
	protected final InventoryManager inventoryManager; 
	/**
	 * Issues the code of the ASN built for a transfer, numbered for the applying warehouse.
	 */
	protected final BussinessCodeManager bussinessCodeManager;
	protected final ItemManager itemManager;
	protected final InterfaceLogManager logManager;
	/**
	 * Endpoint that showBOLFee posts to, set through setUrl.
	 */
	private String url;
	
	/** 计算运费的规则名称注入 **/
	private String ruleName;
	
	/** 默认承运商编码注入*/
	private String defaultCarrierCode;

	public void setDefaultCarrierCode(String defaultCarrierCode) {
		this.defaultCarrierCode = defaultCarrierCode;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public DefaultMasterBolManager(InventoryManager inventory,
			BussinessCodeManager bussinessCode,ItemManager item,InterfaceLogManager log) {
		this.inventoryManager = inventory;
		this.bussinessCodeManager = bussinessCode;
		this.itemManager = item;
		this.logManager = log;
	}
	
	/**
	 * 根据code获得MasterBOL
	 * @see com.dev.swms.server.service.picking.MasterBolManager#getMasterBolByCode(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public MasterBOL getMasterBolByCode(String code){
		List<MasterBOL> result = commonDao.findByNamedQuery("getMasterBolByCode", 
				new String[]{"code"},new String[]{code});
		// Returns the first row of the named query, or null when no MasterBOL has the code; any
		// further matches are ignored.
		if(result.size()>=1){
			return result.get(0);
		}else{
			return null;
		}
	}

	/**
	 * 装车发运
	 * @see com.dev.swms.server.service.picking.MasterBolManager#ship(java.lang.Long, java.lang.Long)
	 */
	public void ship(Long masterBOLId,Long workerId) {
		MasterBOL masterBOL = (MasterBOL)commonDao.load(MasterBOL.class, masterBOLId);
		// Only an OPEN master BOL is shipped; a second call finds SHIP_ALL and does nothing.
		if("OPEN".equals(masterBOL.getStatus())){
			// Each member BOL goes through the private bolShip directly, without the master,
			// status and carrier checks the list version applies.
			for(BOL bol:masterBOL.getBOLs())
				bolShip( bol,workerId);
			masterBOL.setLeaveTime(new Date());
			masterBOL.setStatus("SHIP_ALL");
			commonDao.store(masterBOL);
		}
	}
	
	/**
     * 删除BOL
     *      1.如果MasterBOL不为空 ，不能删除
     *      2.更新taskLog的bolQuantity
     *      3.更新pickTicketDetail的bolQuantity和packageQuantity
     *      4.更新pickTicket的bolQuantity和packageQuantity
     *      5.删除BOL
     * 
     * @see com.dev.swms.server.service.picking.MasterBolManager#bolDelete(java.util.List)
     */
	public void bolDelete(List<Long> BOLIds) {
        for(Long BOLId:BOLIds){
            BOL bol = (BOL) commonDao.load(BOL.class,BOLId);
			PickTicket pickTicket = bol.getPickTicket();
			// When the pick ticket belongs to a wave, the BOL's case details are removed first and
			// the related cages lose their has-BOL flag.
			if(!StringUtils.isEmpty(pickTicket.getWaveCode())){
				deleteBOLCaseDetail(bol);
			}
			// A BOL attached to a master BOL is refused with a BusinessException; it has to be
			// detached through deleteMasterBOLDetails first.
			if (bol.getMasterBOL() != null) 
				throw new BusinessException("bol.masterBol.isNotNull");
			// All task logs of the pick ticket are candidates, and each BOL detail drains them in
			// the order the query returns them.
			List<TaskLog> taskLogs = commonDao.findByNamedQuery("findTaskLogByPickTicket",
					new String[]{"pickTicket"}, new Object[]{pickTicket});
			// Total taken back in master units, subtracted from the pick ticket header once all
			// details are done.
			double deltaQty = 0.0;
			for(BOLDetail packageDetail:bol.getBOLDetails()){
				PickTicketDetail pickTicketDetail;
				// Detail quantity in master units, e.g. 3 cases with convert figure 12 gives 36.
				double pkgQtyMU = packageDetail.getBolQuantity()*packageDetail.getPackageUnit().getConvertFigure();
				for(TaskLog taskLog:taskLogs){
					//先按作业包装单位来减
					if (taskLog.getPackageUnit().equals(packageDetail.getPackageUnit())
                            &&taskLog.getItemKey().equals(packageDetail.getItemKey())){
						pickTicketDetail = taskLog.getTask().getPickTicketDetail();
						double logQtyMU = taskLog.getBolQuantity()*taskLog.getPackageUnit().getConvertFigure();
						// Example: a log holding 5 cases (60 units) against a need of 36 keeps
						// 5-36/12=2 cases, the pick ticket detail drops by 36 in both quantities,
						// and the need becomes zero.
						if(logQtyMU>=pkgQtyMU){ 	
							taskLog.setBolQuantity(taskLog.getBolQuantity()-pkgQtyMU/taskLog.getPackageUnit().getConvertFigure());
							pickTicketDetail.setBOLQuantity(pickTicketDetail.getBOLQuantity()-pkgQtyMU);
							pickTicketDetail.setPackageQuantity(pickTicketDetail.getPackageQuantity()-pkgQtyMU);
							deltaQty+=pkgQtyMU;
							pkgQtyMU = 0.0;
						}else{
							pkgQtyMU-=logQtyMU;
							pickTicketDetail.setBOLQuantity(pickTicketDetail.getBOLQuantity()-logQtyMU);
							pickTicketDetail.setPackageQuantity(pickTicketDetail.getPackageQuantity()-logQtyMU);
							taskLog.setBolQuantity(0.0);
							deltaQty+=logQtyMU;
						}
						commonDao.store(pickTicketDetail);
					}
					// Stops once the detail is fully covered; if matching logs run out first, only
					// what they held is subtracted.
					if(pkgQtyMU ==0.0)
						break;
				}	
			}
			// The header falls by the same master-unit amount as its details, keeping pick ticket
			// and lines in step.
			pickTicket.setBOLQuantity(pickTicket.getBOLQuantity()-deltaQty);
			pickTicket.setPackageQuantity(pickTicket.getPackageQuantity()-deltaQty);
            commonDao.store(pickTicket);
			commonDao.delete(bol);
		}
	}

	/**
	 * Finds the pick ticket's tasks through their wave doc details, clears the has-BOL flag on
	 * each task's cage, then deletes every case detail of the BOL with one named statement.
	 */
	private void deleteBOLCaseDetail(BOL bol)
	{
		String hql = "select task from Task task inner join task.waveDocDetail waveDocDetail inner join waveDocDetail.pickTicket pickTicket " +
		" where pickTicket.id="+bol.getPickTicket().getId();
		List<Task> tasks = commonDao.findByQuery(hql);
		for(Task task : tasks)
		{
			if(task.getCageInfo().isHasBOL()){
				task.getCageInfo().setHasBOL(false);
				commonDao.store(task.getCageInfo());
			}
		}
		commonDao.executeByNamed("deleteBOLCaseDetailByBOL", new String[]{"bolId"}, new Object[]{bol.getId()});
		commonDao.load(BOLCaseDetail.class, new Long(0));
	}

	/**
	 * 发运
	 * 参见此方法中bolShip( BOL bol,Long workerId)
	 * @see com.dev.swms.server.service.picking.MasterBolManager#bolShip(java.util.List, java.lang.Long)
	 */
	public void bolShip(List<Long> BOLIds,Long workerId) {
		// Collects one success or failure text per BOL into a single message, which is passed to
		// LocalizedMessage after all ids are processed.
		String errMsg = "";
		for(Long BOLId:BOLIds)
		{
			BOL currentBol = (BOL)commonDao.load(BOL.class, BOLId);
			// A BOL ships only if it has no master BOL, is OPEN and has a carrier; any other BOL
			// is reported as failed and left unchanged.
			if(currentBol.getMasterBOL()==null&&"OPEN".equals(currentBol.getStatus())&&currentBol.getCarrier()!=null){
				bolShip( currentBol,workerId);
				errMsg+=currentBol.getCode()+" 发运成功;";
			}else{
				errMsg+=currentBol.getCode()+" 发运失败;";
			}
				
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	/**
	 * 跨仓库调拨时，发送ASN到相应仓库。
	 * @param bol
	 */
	public void createASNIfNecessary(BOL bol){
		InventoryApply inventoryApply = bol.getPickTicket().getInventoryApply();
		// No inventory apply means no transfer; the method also stops when the applying warehouse
		// is the current one.
		if (inventoryApply==null)  return ;
		if(inventoryApply.getApplyWarehouse().equals(WarehouseHolder.getWarehouse()))
			return ;
		// Needs the PO_SWAP bill type of the apply's company; without it no ASN is created.
		BillType asnSwarp = (BillType) commonDao.findByNamedQueryUniqueResult("getBillTypeByCompanyAndCode", 
				new String[]{"companyId","code"},new Object[]{inventoryApply.getCompany().getId(), 
						"PO_SWAP"});	
		if(asnSwarp==null) return ;
		ASN newASN = (ASN) EntityFactory.getEntity(ASN.class);
				// The code is numbered for the applying warehouse, which also becomes the ASN's
				// warehouse, so the ASN shows up there as an inbound order.
				String code = bussinessCodeManager.getCodeByBillType(asnSwarp,inventoryApply.getApplyWarehouse().getId());
		newASN.setCode(code);
		newASN.setWarehouse(inventoryApply.getApplyWarehouse());
		newASN.setCompany(inventoryApply.getCompany());
		newASN.setBillType(asnSwarp);
		// Sender address, contact and name come from the apply's accepting warehouse.
		newASN.setFromAddress(inventoryApply.getAcceptWarehouse().getAddress());
		newASN.setFromContact(inventoryApply.getAcceptWarehouse().getContact());
		newASN.setFromName(inventoryApply.getAcceptWarehouse().getName());
		newASN.setOrderDate(new Date());
		// Related bill 1 and the vehicle prefer the master BOL's code and trailer when the BOL
		// belongs to one, and fall back to the BOL's own values otherwise.
		newASN.setRelatedBill1(bol.getMasterBOL()!=null?bol.getMasterBOL().getCode():bol.getCode());
		newASN.setRelatedBill2(bol.getPickTicket().getCode());
		newASN.setStatus("ACTIVE");
		newASN.setUserTracking();
		newASN.setVehicle(bol.getMasterBOL()!=null?bol.getMasterBOL().getTrailer():bol.getTrailer());
		// A fresh set must exist before addASNDetails adds lines through addASNDetail.
		newASN.setAsnDetails(new HashSet());
		addASNDetails( bol, newASN);
		commonDao.store(newASN);
		
	}
	
	/**
	 * 增加ASN明细
	 * @param bol
	 * @param newASN
	 */
	public void addASNDetails(BOL bol, ASN newASN){

		// One ASN line per BOL detail, expecting its ship quantity, so ship quantities must
		// already be set, as bolShip does first. The master-unit expectation is ship quantity
		// times convert figure, e.g. 4 packs of 6 gives 24, and received starts at zero.
		for(BOLDetail detail : bol.getBOLDetails()){
			ASNDetail asnDetail = new ASNDetail();
			asnDetail.setAsn(newASN);
			asnDetail.setItem(detail.getItemKey().getItem());
			asnDetail.setLotInfo(detail.getItemKey().getLotInfo());
			asnDetail.setPackageUnit(detail.getPackageUnit());
			asnDetail.setExpectedQuantity(detail.getShipQuantity());
			asnDetail.setExpectedQtyOfMasterUnit(detail.getShipQuantity()*detail.getPackageUnit().getConvertFigure());
			asnDetail.setReceivedQuantity(0.0);
			asnDetail.setPO("");
			asnDetail.setDock(null);
			newASN.addASNDetail(asnDetail);
		}
		
	}
	
	/**
	 * 发运
	 */
	private void bolShip(BOL bol,Long workerId ) {
		
		// The worker is recorded only when an id is given.
		Worker worker = null;
		if(workerId!=null){
			worker = (Worker)load(Worker.class, workerId);
			bol.setWorker(worker);
		}
		/**先更新BOLDetail*/
		for(BOLDetail detail:bol.getBOLDetails())
			detail.setShipQuantity(detail.getBolQuantity());
		
		// Each package detail needs its per-package quantity times the package count, e.g. 10 per
		// package in 3 packages is 30 in that package unit.
		for(com.dev.swms.server.model.shipping.Package pkg :bol.getPackages()){
			for(PackageDetail pkDetail:pkg.getDetails()){
				// Queried again for each package detail; only logs whose bol quantity is still
				// above their ship quantity are returned.
				List<TaskLog> taskLogs = commonDao.findByQuery(
					"FROM TaskLog log WHERE log.bolQuantity>log.shipQuantity"+
					" and log.task.pickTicketDetail.pickTicket.id = " +
					bol.getPickTicket().getId());
				
				// Amount of the current package detail posted so far, in its package unit.
				double shipQuantity = 0.0;
				for(TaskLog log:taskLogs){
					
					if(log.getItemKey().equals(pkDetail.getItemKey())&&
							log.getPackageUnit().equals(pkDetail.getPackageUnit())){
						// Takes the smaller of what the package detail still needs and what the
						// log still has open; e.g. need 30 with 20 open takes 20, and the next
						// matching log supplies the remaining 10.
						double quantity = pkDetail.getQuantity()*pkg.getQuantity()-shipQuantity<log.getBolQuantity()-log.getShipQuantity()
														?pkDetail.getQuantity()*pkg.getQuantity()-shipQuantity
														:log.getBolQuantity()-log.getShipQuantity();
						log.setShipQuantity(log.getShipQuantity()+quantity);
						/**更新pickTicketDetail中的包装件数和基本单位*/
						PickTicketDetail dtl = log.getTask().getPickTicketDetail();
						// The pick ticket detail is shipped in master units, while the inventory
						// posting uses the package-unit quantity, the pick ticket's dock, and the
						// log's item key, status, storage date and SOI.
						dtl.ship(quantity*log.getPackageUnit().getConvertFigure());
						
						/**调用库存模块相应方法*/
						inventoryManager.ship(bol.getPickTicket().getDock().getId(),
										log.getItemKey(),quantity,log.getPackageUnit().getId(), 
										null, log.getInventoryStatus(), log.getStorageDate()
										, log.getSOI(), bol.getPickTicket().getCode()
										, bol.getPickTicket().getBillType());
						
						shipQuantity +=quantity;
						// The scan ends when the posted amount equals the need exactly; otherwise
						// it continues through the remaining logs.
						if(shipQuantity ==pkDetail.getQuantity()*pkg.getQuantity())
							break;
					}
				}	
			}
		}
		
		// Runs after ship quantities are set, because updatePreAllocate reads them.
		updatePreAllocate(bol);
		bol.setShipDate(new Date());
		bol.setStatus("SHIP_ALL");
		bol.setUserTracking();
		// The ASN is built last so its lines carry the final ship quantities.
		createASNIfNecessary(bol);
	}
	

	public void updatePreAllocate(BOL bol) {
		// Pre-allocations recorded under the pick ticket code in the current warehouse.
		List<PreAllocate> preAllocates = commonDao.findByNamedQuery("getPreAllocateByCondition", 
				new String[]{"code","warehouseId"}, new Object[]{
				bol.getPickTicket().getCode(),WarehouseHolder.getWarehouse().getId()});
		// Shipped master-unit quantity per BOL detail; keys follow BOLDetail equality, so details
		// that compare equal are summed.
		Map<BOLDetail, Double> details = new HashMap<BOLDetail,Double>();
		/*保存具体单品的出库量*/
		for(BOLDetail detail : bol.getBOLDetails()){
			if(details != null && details.containsKey(detail)){
				double qty = details.get(detail);
				qty += detail.getShipQuantity()*detail.getPackageUnit().getConvertFigure();
				details.put(detail,qty);
			}else 
				details.put(detail,detail.getShipQuantity()*detail.getPackageUnit().getConvertFigure());
		}
		List<PreAllocate> toBeRemoved = new ArrayList<PreAllocate>();
		/*准确预配单品的出库量*/
		for(BOLDetail dtl:details.keySet()){
			for(PreAllocate preAllocate:preAllocates){
				if(preAllocate.getItem().equals(dtl.getItemKey().getItem())
						&&((preAllocate.getLot()== null&&dtl.getItemKey().getLot() == null)
								||(preAllocate.getLot()!= null&&preAllocate.getLot().equals(dtl.getItemKey().getLot())))){
					if(details.get(dtl)>preAllocate.getPreAllocatedQuantity()){
						details.put(dtl, details.get(dtl)-preAllocate.getPreAllocatedQuantity());
						toBeRemoved.add(preAllocate);
					}
					else{
						preAllocate.setPreAllocatedQuantity(preAllocate.getPreAllocatedQuantity()-details.get(dtl));
						if(preAllocate.getPreAllocatedQuantity() == 0.0)
							toBeRemoved.add(preAllocate);
						details.put(dtl, 0.0);
					}
				}
			}
		}
		// Consumed rows are deleted and dropped from the list so the second pass skips them.
		commonDao.deleteAll(toBeRemoved);
		preAllocates.removeAll(toBeRemoved);
		toBeRemoved.clear();
		/*按物品来预配单品的出库量*/
		for (BOLDetail dtl : details.keySet()) {
			if(details.get(dtl)<=0)
				continue;
			for (PreAllocate preAllocate : preAllocates) {
					if(preAllocate.getItem().equals(dtl.getItemKey().getItem())){
						if(details.get(dtl)>preAllocate.getPreAllocatedQuantity()){
							details.put(dtl, details.get(dtl)-preAllocate.getPreAllocatedQuantity());
							toBeRemoved.add(preAllocate);
						}
						else{
							preAllocate.setPreAllocatedQuantity(preAllocate.getPreAllocatedQuantity()-details.get(dtl));
							if(preAllocate.getPreAllocatedQuantity() == 0.0)
								toBeRemoved.add(preAllocate);
							details.put(dtl, 0.0);
						}
					}
						
			}
		}
		commonDao.deleteAll(toBeRemoved);
	}

	/**
	 * 保存MasterBOL
	 * @see com.dev.swms.server.service.picking.MasterBolManager#
	 * storeMasterBOL(com.dev.swms.server.model.shipping.MasterBOL)
	 */
	public void storeMasterBOL(MasterBOL masterBOL) {
		// A new master BOL gets the current warehouse and OPEN status before it is stored.
		if(masterBOL.isNew()){
			masterBOL.setWarehouse(WarehouseHolder.getWarehouse());
			masterBOL.setStatus("OPEN");
			masterBOL.setUserTracking();
			store(masterBOL);
		}else{
			// For an existing master BOL the submitted values are copied onto the loaded row field
			// by field.
			MasterBOL dbMB = (MasterBOL) commonDao.load(MasterBOL.class, masterBOL.getId());
			//承运商
			if(masterBOL.getCarrier()!=null&&masterBOL.getCarrier().getId()!=0){
				dbMB.setCarrier((Structure) commonDao.load(Structure.class, masterBOL.getCarrier().getId()));
			}else{
				dbMB.setCarrier(null);
			}
			//起运站点
			if(masterBOL.getStartPosition()!=null&&masterBOL.getStartPosition().getId()!=0){
				dbMB.setStartPosition((TransSite) commonDao.load(TransSite.class, masterBOL.getStartPosition().getId()));
			}else{
				dbMB.setStartPosition(null);
			}
			//目的站点
			if(masterBOL.getAimPosition()!=null&&masterBOL.getAimPosition().getId()!=0){
				dbMB.setAimPosition((TransSite) commonDao.load(TransSite.class, masterBOL.getAimPosition().getId()));
			}else{
				dbMB.setAimPosition(null);
			}
			//运输公司
			if(masterBOL.getTransportation()!=null && masterBOL.getTransportation().getId()!=0){
				dbMB.setTransportation((Transportation) commonDao.load(Transportation.class, masterBOL.getTransportation().getId()));
			}else{
				dbMB.setTransportation(null);
			}
			//司机
			if(masterBOL.getPilot() != null && masterBOL.getPilot().getId() != 0){
				dbMB.setPilot((Pilot) commonDao.load(Pilot.class, masterBOL.getPilot().getId()));
			}else{
				dbMB.setPilot(null);
			}
			
			// Scalar fields are overwritten exactly as submitted, nulls included.
			dbMB.setShipmentMethod(masterBOL.getShipmentMethod());
			dbMB.setLoading(masterBOL.getLoading());
			dbMB.setTrailer(masterBOL.getTrailer());
			dbMB.setPilotName(masterBOL.getPilotName());
			dbMB.setPilotTel(masterBOL.getPilotTel());
			dbMB.setSealNumber(masterBOL.getSealNumber());
			dbMB.setAllShippedWeight(masterBOL.getAllShippedWeight());
			dbMB.setAllShippedVolume(masterBOL.getAllShippedVolume());
			dbMB.setShipToName(masterBOL.getShipToName());
			dbMB.setShipToAddress(masterBOL.getShipToAddress());
			dbMB.setShipToContact(masterBOL.getShipToContact());
			dbMB.setDescription(masterBOL.getDescription());
			commonDao.store(dbMB);
		}
	}
	
	/**
	 * 增加MasterBOLDetail
	 * @see com.dev.swms.server.service.picking.MasterBolManager#
	 * addMasterBOLDetails(java.lang.Long, java.util.List)
	 */
	public void addMasterBOLDetails(Long masterBOLId, List<Long> BOLIds) {
		MasterBOL masterBOL = (MasterBOL) commonDao.load(MasterBOL.class, masterBOLId);
		for(Long id:BOLIds){
			BOL bol = (BOL) commonDao.load(BOL.class, id);
			// BOLs that already belong to any master BOL are skipped silently, so each BOL's
			// volume and weight are added only once.
			if(bol.getMasterBOL()==null){
				bol.setMasterBOL(masterBOL);
				masterBOL.getBOLs().add(bol);
				// Running totals are rounded by the maintainTableDecimal setting after each
				// addition.
				masterBOL.setAllShippedVolume(GlobalParamUtils.
						formatDecimalByType(masterBOL.getAllShippedVolume()+
								bol.getAllShippedVolume(),"maintainTableDecimal"));
				masterBOL.setAllShippedWeight(GlobalParamUtils.
						formatDecimalByType(masterBOL.getAllShippedWeight()+
								bol.getAllShippedWeight(), "maintainTableDecimal"));
			}
		}
		commonDao.store(masterBOL);
	}
	
	/**
	 * 删除MasterBOLDetail
	 * @see com.dev.swms.server.service.picking.MasterBolManager#
	 * deleteMasterBOLDetails(java.lang.Long, java.util.List)
	 */
	public void deleteMasterBOLDetails(Long masterBOLId, List<Long> BOLIds) {
		List<BOL> toBeRemoved = new ArrayList<BOL>();
		MasterBOL masterBOL =  (MasterBOL) commonDao.load(MasterBOL.class, masterBOLId);
		// Only BOLs actually in this master are detached; other ids are ignored, and totals fall
		// by each detached BOL's volume and weight.
		for(BOL bol:masterBOL.getBOLs()){
			if(BOLIds.contains(bol.getId())){
				bol.setMasterBOL(null);
				commonDao.store(bol);
				toBeRemoved.add(bol);
				masterBOL.setAllShippedVolume(GlobalParamUtils.
						formatDecimalByType(masterBOL.getAllShippedVolume()-
								bol.getAllShippedVolume(),"maintainTableDecimal"));
				masterBOL.setAllShippedWeight(GlobalParamUtils.
						formatDecimalByType(masterBOL.getAllShippedWeight()-
								bol.getAllShippedWeight(),"maintainTableDecimal"));
			}
		}
		// Removed after the loop, so the collection is not changed while it is being iterated.
		masterBOL.getBOLs().removeAll(toBeRemoved);
		commonDao.store(masterBOL);
	}
	
	/**
	 * 删除MasterBOL
	 * @see com.dev.swms.server.service.picking.MasterBolManager#
	 * delete(java.util.List)
	 */
	public void delete(List<Long> masterBOLIds){
		for(Long masterBOLId:masterBOLIds){
			MasterBOL masterBOL = (MasterBOL) commonDao.load(MasterBOL.class, masterBOLId);
			// Only OPEN master BOLs are deleted, after their BOL collection is cleared; other
			// statuses are skipped without error.
			if("OPEN".equals(masterBOL.getStatus())){
				masterBOL.getBOLs().clear();
				commonDao.delete(masterBOL);
			}
		}
	}

	/**
	 *  入库
	 */
	public void input(Long masterBOLId, String vehicle,Date inputDate,Long workerId) {
		
		MasterBOL masterBOL = (MasterBOL) load(MasterBOL.class, masterBOLId);
		masterBOL.setTrailer(vehicle);
		// The input date is stamped with the current time.
		masterBOL.setInputDate(new Date());
		masterBOL.setStoreType("INPUT");
		masterBOL.setInputWorker((Worker) load(Worker.class, workerId));
	}

	/**
	 *  出库
	 */
	public void output(Long masterBOLId, Date inputDate,Long workerId) {
		
		MasterBOL masterBOL = (MasterBOL) load(MasterBOL.class, masterBOLId);
		masterBOL.setOutputDate(new Date());
		masterBOL.setStoreType("OUTPUT");
		masterBOL.setOutputWorker((Worker) load(Worker.class, workerId));
	}
	
	/**
	 * 根据BOLDetail所属的BOL进行签收
	 */
	public void bolSign(BOLDetail detail) {
		// Signs every detail of the BOL that owns the given detail, not just that one.
		detail = (BOLDetail) commonDao.load(BOLDetail.class, detail.getId());
		BOL bol  = detail.getBol();
		for (BOLDetail bolDetail : bol.getBOLDetails()) {
			BOLDetailLog bdLog = (BOLDetailLog) EntityFactory.getEntity(BOLDetailLog.class);
			bdLog.setBolDetail(bolDetail);
			// The log holds the newly signed amount, ship minus signed minus bad; e.g. ship 10,
			// signed 3, bad 1 logs 6, and the detail then holds 9 signed, which is ship minus bad.
			bdLog.setSingQuantity(bolDetail.getShipQuantity() - bolDetail.getSingQuantity() - bolDetail.getBadQuantity());
			bdLog.setBadQuantity(bolDetail.getBadQuantity());
			bdLog.setDeltaQuantity(0.0);
			
			bolDetail.setSingQuantity(bolDetail.getShipQuantity()-bolDetail.getBadQuantity());
			bolDetail.setBadQuantity(bolDetail.getBadQuantity());
			bolDetail.setDeltaQuantity(0.0);
			
			store(bdLog);
		}
		bol.setStatus("SIGNED");
		// An existing sign date is kept.
		if(bol.getSignDate()==null)
			bol.setSignDate(new Date());
		MasterBOL mBol = bol.getMasterBOL();
		// The master becomes SIGNED only if every BOL in it is SIGNED, otherwise SIGNING.
		if (mBol != null) {
			mBol.setStatus("SIGNED");
			for(BOL siblingBol : mBol.getBOLs()){
				if(!siblingBol.getStatus().equals("SIGNED")){
					mBol.setStatus("SIGNING");
					break;
				}
			}
		}
		signBOLCaseDetail(bol);
	}
	
	private void signBOLCaseDetail(BOL bol)
	{
		// Every case detail of the BOL gets a sign quantity equal to its ship quantity.
		String hql = "select detail From BOLCaseDetail detail where detail.bol.id="+bol.getId();
		List<BOLCaseDetail> details = commonDao.findByQuery(hql);
		for(BOLCaseDetail detail:details)
		{
			detail.setSignQuantity(detail.getShipQuantity());
			commonDao.store(detail);
		}
	}
	/**
	 * 到货
	 * @see com.dev.swms.server.service.picking.MasterBolManager#
	 * arrivedMasterBOLDetails(java.lang.Long, java.util.List)
	 */
	public void arrivedMasterBOLDetails(Long id, List<Long> ids) {
		MasterBOL masterBOL = (MasterBOL) commonDao.load(MasterBOL.class, id);
		
		// The master moves to ARRIVED only from SHIP_ALL. The listed BOLs are loaded by id alone
		// and all get an arrive date and ARRIVED status.
		if("SHIP_ALL".equals(masterBOL.getStatus()))
			masterBOL.setStatus("ARRIVED");
		
		for(Long bolId:ids){
			BOL bol = (BOL)commonDao.load(BOL.class, bolId);
			bol.setArriveDate(new Date());
			bol.setStatus("ARRIVED");			
		}
		commonDao.store(masterBOL);
	}

	/**
	 * 显示所选BOL总费用
	 * @param param:map,包含参数:masterBOL.id--MasterBol的id
	 * @throws IOException 
	 */
	public String showBOLFee(Map param) throws IOException {
		// The id is read from the map key masterBOL.id and must be a Long.
		Long id = (Long) param.get("masterBOL.id");
		String feeRuleName = ruleName;
		String feeCarrierCode = defaultCarrierCode;
		HttpClient httpClient = new HttpClient();
		String result = "";
		
		// Posts to the injected url with the rule name, default carrier code, master BOL id and
		// current warehouse code as query parameters, and the login name as a header.
		PostMethod postMethod = new PostMethod(url);
		postMethod.setRequestHeader("Content-type","application/octet-stream;charset=utf-8");
		postMethod.setRequestHeader("e_username", UserHolder.getUser().getLoginName());
		NameValuePair[] nvp=new NameValuePair[4];
		nvp[0]=new NameValuePair("fee_rule_name",feeRuleName);
		nvp[1]=new NameValuePair("fee_carrier_code",feeCarrierCode);
		nvp[2]=new NameValuePair("id",id.toString());
		nvp[3]=new NameValuePair("fee_orgnization_code",WarehouseHolder.getWarehouse().getCode());
        postMethod.setQueryString(nvp);
        
        ObjectInputStream  in = null;
        try {
			// On status 200 the body is read as one serialized Map from fee name to amount.
			int statusCode = httpClient.executeMethod(postMethod);
			if(statusCode == 200){
				in = new ObjectInputStream(postMethod.getResponseBodyAsStream()) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isFeeResponseClass(desc.getName()))
							throw new InvalidClassException(desc.getName(), "unexpected class in fee response");
						return super.resolveClass(desc);
					}
				};
				Map rmap = new HashMap();
				rmap = (Map) in.readObject();
				List<Object> list = new ArrayList<Object>();
				for(Object o : rmap.keySet()){
					list.add(o);
				}
				// BeanComparator without a property compares the keys themselves, so the lines
				// come out in key order, each as key:amount with two decimals and a CRLF.
				Collections.sort(list,new BeanComparator());
				for (Object o : list) {
					result += o+":"+DoubleUtils.format2Fraction(rmap.get(o))+"\r\n";
				}
				return result;
			} else{
				 // A 500 returns the server's body text, 504, 404, 408 and 413 map to fixed texts,
				 // and any other code returns the status text.
				 if(statusCode==500){
					 result= postMethod.getResponseBodyAsString();
                }
                else if(statusCode==504){
                	 result = "网关超时";
                }
                else if(statusCode==404){
                	  result= "服务未提供";
                }
                else if(statusCode==408){
                	 result ="请求超时";
                }
                else if(statusCode==413){
               	 	result = "请求太长";
                }else{
                	System.err.println("Method failed: "+postMethod.getStatusLine());
                    result =postMethod.getStatusText();
                }
			}
		} catch (Exception e) {
			// Any exception ends the call with its message as the result.
			e.printStackTrace();
			result = e.getMessage();
			return result;
		}finally {
			// The connection is released on every path, including the early returns.
			postMethod.releaseConnection();
		}
		return result;
	}

	private static boolean isFeeResponseClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) {
			n = n.substring(1);
			array = true;
		}
		if (array) {
			if (n.length() == 1)
				return true;
			if (n.startsWith("L") && n.endsWith(";"))
				n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("java.lang.") || n.startsWith("java.util.") || n.startsWith("java.math.");
	}

	public void bolSignByBOLDetail(BOLDetail detail) {
		BOLDetail bolDetail = (BOLDetail) load(BOLDetail.class, detail.getId());
		// The detail argument carries this round's signed and bad amounts. Added to the stored
		// ones, they may not exceed the argument's ship quantity; e.g. ship 10, stored 4 signed 1
		// bad, new 3 signed 1 bad totals 9 and passes.
		if (detail.getSingQuantity()+detail.getBadQuantity()+bolDetail.getSingQuantity()+bolDetail.getBadQuantity() > detail.getShipQuantity())
			throw new  BusinessException("signQuantity.more.than.shipQuantity");
		double signQty = detail.getSingQuantity();
		double badQty = detail.getBadQuantity();
		String remark = detail.getRemark();
		// Delta is what stays unsigned after this round; in that example 10-4-1-3-1 = 1.
		bolDetail.setDeltaQuantity(bolDetail.getShipQuantity() - bolDetail.getSingQuantity() - bolDetail.getBadQuantity() - signQty - badQty);
		bolDetail.setSingQuantity(bolDetail.getSingQuantity()+signQty);
		bolDetail.setBadQuantity(bolDetail.getBadQuantity()+badQty);
		// The new remark is appended directly to the stored one, with no separator.
		if(bolDetail.getRemark() != null)
			remark = bolDetail.getRemark() + remark;
		bolDetail.setRemark(remark);
		// The BOL's sign date comes from the argument's BOL only when none is set yet.
		if (bolDetail.getBol().getSignDate()==null)
			bolDetail.getBol().setSignDate(detail.getBol().getSignDate());
		
		BOLDetailLog bdLog = (BOLDetailLog) EntityFactory.getEntity(BOLDetailLog.class);
		bdLog.setBolDetail(bolDetail);
		bdLog.setSingQuantity(signQty);
		bdLog.setBadQuantity(badQty);
		bdLog.setDeltaQuantity(bolDetail.getDeltaQuantity());
		bdLog.setRemark(remark);
		store(bdLog);

		// The BOL is SIGNED unless some detail still has ship quantity above signed plus bad, in
		// which case it is SIGNING.
		bolDetail.getBol().setStatus("SIGNED");
		for(BOLDetail siblingDetail:bolDetail.getBol().getBOLDetails()){
			if(siblingDetail.getShipQuantity()>siblingDetail.getSingQuantity()+siblingDetail.getBadQuantity()){
				bolDetail.getBol().setStatus("SIGNING");
				break;
			}
		}
		// The master BOL rolls up the same way as in bolSign.
		if (bolDetail.getBol().getMasterBOL() != null) {
			bolDetail.getBol().getMasterBOL().setStatus("SIGNED");
			for(BOL siblingBol : bolDetail.getBol().getMasterBOL().getBOLs()){
				if(!siblingBol.getStatus().equals("SIGNED")){
					bolDetail.getBol().getMasterBOL().setStatus("SIGNING");
					break;
				}
			}
		}
		store(bolDetail);
		// Case details of the whole BOL are marked fully signed, even while the BOL is still
		// SIGNING.
		signBOLCaseDetail(bolDetail.getBol());
	}
}
