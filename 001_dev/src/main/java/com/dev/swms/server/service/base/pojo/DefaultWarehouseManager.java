/*
 * Manages warehouses, their zones, and links between warehouses and user groups, and builds data
 * for the warehouse, zone and location views. Creating a warehouse through storeWarehouse also
 * calls addWarehouseInfo. That method seeds the new warehouse with default zones, a stowage,
 * locations, a position, and per-company work, put-away and pick rules. The view queries go from
 * warehouse to zone, to a line/aisle grid, to one row/column face, and then to one location's
 * inventory. Each view returns its list under the key "iv_result". Warehouse and user context come
 * from WarehouseHolder and UserHolder, so those must be set for the calling thread.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.client.ui.table.RowData;
import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.model.security.Group;
import com.dev.energy.server.model.security.User;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.service.security.UserManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.client.ui.javabean.JB_IV;
import com.dev.swms.client.ui.javabean.JB_Location_IV;
import com.dev.swms.client.ui.javabean.JB_Location_IV_List;
import com.dev.swms.client.ui.javabean.JB_Location_Inventory;
import com.dev.swms.client.ui.javabean.JB_Location_RC_IV;
import com.dev.swms.client.ui.javabean.JB_Location_RC_IV_List;
import com.dev.swms.client.ui.javabean.JB_Zone_IV;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Stowage;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.model.base.UserGroupWarehouse;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.model.rules.CompanyWorkRule;
import com.dev.swms.server.model.rules.LotRule;
import com.dev.swms.server.model.rules.LotRuleComponent;
import com.dev.swms.server.model.rules.PickItemRule;
import com.dev.swms.server.model.rules.PutRackRule;
import com.dev.swms.server.service.base.WarehouseManager;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultWarehouseManager extends DefaultBaseManager implements WarehouseManager {

	/**
	 * Used only to decide whether a user is an admin, which changes how warehouses are looked up
	 * in getWarehouseByLoginName and getAvailableWarehousesByUserId.
	 */
	protected final UserManager userManager;

	public DefaultWarehouseManager(UserManager userManager) {
		this.userManager = userManager;
	}

	/**
	 * Disables each listed warehouse that has no locations and leaves the others unchanged. It
	 * adds one success or failure entry per code to a single combined message, so one call can
	 * partly succeed.
	 */
	@Override
	public void deleteAll(List<Long> warehouseIds) {
		String errMsg = "";
		for (Long id : warehouseIds) {
			Warehouse warehouse = (Warehouse) commonDao.load(Warehouse.class, id);
			// A null or empty location collection counts as unused. For example, warehouse A with
			// 0 locations is disabled, while B with 3 locations stays enabled and gets a failure
			// entry.
			if (warehouse.getLocations() == null || warehouse.getLocations().size()==0) {
				warehouse.setDisabled(true);
				errMsg += warehouse.getCode() + " 仓库失效成功;";
			} else {
				errMsg += warehouse.getCode() + " 仓库失效失败;";
			}
		}
		// All per-warehouse results go out as one message after the loop, not one message per
		// warehouse.
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	/**
	 * 根据仓库编码查询仓库
	 */
	@Override
	public Warehouse getWarehouseByCode(String code) {
		Warehouse result = (Warehouse) this.commonDao.findByNamedQueryUniqueResult("getWarehouseByCode", new String[] { "code" }, new String[] { code });
		return result;
	}

	/**
	 * 根据登录名查询仓库
	 */
	@Override
	public Warehouse getWarehouseByLoginName(String loginName) {
		// Admins get the first enabled warehouse. If none exists, they fall through to the
		// group-based lookup like any other user.
		User user = (User) this.commonDao.findByQueryUniqueResult("from User u where u.loginName = :loginName", new String[] { "loginName" }, new Object[] { loginName });
		if (this.userManager.isAdmin(user)) {
			List<Warehouse> result = this.commonDao.findByQuery("from Warehouse w where w.disabled = false");
			if (result.size() >= 1) {
				return (Warehouse) result.get(0);
			}
		}
		// For a non-admin, or an admin with no enabled warehouse, only the first group-linked
		// warehouse is returned. When there is none, the result is null.
		List<Warehouse> result = this.commonDao.findByNamedQuery("getWarehouseByGroupID", new String[] { "loginName" }, new Object[] { loginName });
		if (result.size() >= 1) {
			return (Warehouse) result.get(0);
		}
		return null;
	}

	/**
	 * Links each user group to the warehouse and stores the link. An empty or null id list is
	 * rejected with a BusinessException before anything is stored.
	 */
	@Override
	public void invokeUsersToWarehouse(List<Long> userGroupIds, Long warehouseId) {
		UserGroupWarehouse userWarehouse = null;
		if (userGroupIds == null || userGroupIds.size() == 0) {
			throw new BusinessException("user.id.isnull");
		} else {
			for (Long userGroupId : userGroupIds) {
				// The helper returns the existing link when one is found, so repeating a group id
				// stores that link again instead of making a second one.
				userWarehouse = getUserWarehouse(userGroupId, warehouseId);
				commonDao.store(userWarehouse);
			}
			// The count in the message is the number of ids passed in, including groups that were
			// already linked.
			LocalizedMessage.addMessage("invoke.userwarehouse.success", new String[] { String.valueOf(userGroupIds.size()), String.valueOf(warehouseId) });
		}
	}

	/**
	 * Removes the given group links from the warehouse's collection and stores the warehouse. The
	 * warehouse is loaded before the ids are checked.
	 */
	@Override
	public void revokeUsersToWarehouse(List<Long> userWarehouseIds, Long warehouseId) {
		// 从warehouse中移除组
		Warehouse warehouse = (Warehouse) commonDao.load(Warehouse.class, warehouseId);

		List<UserGroupWarehouse> userWarehouseList = commonDao.loadAll(UserGroupWarehouse.class, userWarehouseIds.toArray(new Long[] {}));
		// If none of the ids resolve to links, the call fails with a BusinessException and the
		// warehouse is not stored.
		if (userWarehouseList == null || userWarehouseList.size() == 0) {
			throw new BusinessException("warehouse.userwarehouse.isnull");
		} else {
			warehouse.getUserGroupWarehouses().removeAll(userWarehouseList);
			commonDao.store(warehouse);
			// As with invoke, the message reports how many ids were passed, not how many links
			// were removed.
			LocalizedMessage.addMessage("revoke.userwarehouse.success", new String[] { String.valueOf(userWarehouseIds.size()), String.valueOf(warehouseId) });
		}
	}

	/**
	 * Finds the link by its group and warehouse key. If none exists, it builds a new, unsaved link
	 * from the loaded group and warehouse, and the caller is responsible for storing it.
	 */
	private UserGroupWarehouse getUserWarehouse(Long userGroupId, Long warehouseId) {
		UserGroupWarehouse userGroupWarehouse = (UserGroupWarehouse) commonDao.findByNamedQueryUniqueResult("getUserWarehouseByUniqueKey", new String[] { "userGroupId",
				"warehouseId" }, new Object[] { userGroupId, warehouseId });
		if (userGroupWarehouse == null) {
			Group userGroup = (Group) commonDao.load(Group.class, userGroupId);
			Warehouse warehouse = (Warehouse) commonDao.load(Warehouse.class, warehouseId);
			return new UserGroupWarehouse(userGroup, warehouse, "");
		}
		return userGroupWarehouse;
	}

	@Override
	public void storeWarehouse(Warehouse warehouse) {
		boolean newWarehouse = false;
		// Whether the warehouse is new is read before store, so the default seeding below runs
		// only on the first save and never on later edits.
		if (warehouse.isNew()) {
			newWarehouse = true;
		}
		warehouse.setReferenceModel("origen");
		store(warehouse);
		if (newWarehouse) {
			addWarehouseInfo(warehouse);
		}
	}

	/**
	 * Seeds a warehouse with its default setup. The order matters: the virtual zone and the
	 * stowage are stored before the COUNT location that references them, and the position is
	 * stored before the rules that point to it.
	 */
	@Override
	public void addWarehouseInfo(Warehouse warehouse) {
		// 虚拟库区
		WarehouseArea zone = (WarehouseArea) EntityFactory.getEntity(WarehouseArea.class);
		zone.setWarehouse(warehouse);
		zone.setCode("VIRTUAL");
		zone.setName("虚拟库区");
		zone.setDescription("");
		zone.setDisabled(false);
		commonDao.store(zone);

		// 新建存货方式
		Stowage stowage = (Stowage) EntityFactory.getEntity(Stowage.class);
		stowage.setWarehouse(warehouse);
		stowage.setCode("DD");
		stowage.setName("地堆");
		stowage.setHeight(0.0);
		stowage.setLength(0.0);
		stowage.setWidth(0.0);
		stowage.setVolume(0.0);
		stowage.setQuantity(0.0);
		stowage.setWeight(0.0);
		stowage.setLpLimit(999999);
		stowage.setFullRate(100.0);
		commonDao.store(stowage);

		// 盘点调整
		Location location = (Location) EntityFactory.getEntity(Location.class);
		location.setWarehouse(warehouse);
		location.setZone(zone);
		location.setCode("COUNT");
		location.setType("COUNT");
		location.setName("盘点调整");
		location.setRackType("NORMAL");
		location.setStowage(stowage);
		commonDao.store(location);

		// 批次规则
		LotRule lotRules = null;
		// The default lot rule is looked up by code and name and created only if missing. All
		// warehouses and companies therefore share one rule instead of getting a copy each.
		lotRules = (LotRule) commonDao.findByQueryUniqueResult("from LotRule l where l.code ='MR' and l.name='默认批次规则'", new String[] {}, new Object[] {});
		if (lotRules == null) {
			lotRules = (LotRule) EntityFactory.getEntity(LotRule.class);
			lotRules.setCode("MR");
			lotRules.setName("默认批次规则");
			LotRuleComponent lc = new LotRuleComponent();
			lotRules.setLotRuleComponent(lc);
			commonDao.store(lotRules);
		}

		// 默认货位
		Position position = (Position) EntityFactory.getEntity(Position.class);
		position.setCode("QC");
		position.setName("全仓");
		position.setWarehouse(warehouse);
		position.setDiscription("");
		commonDao.store(position);

		// Each enabled company gets one work rule, one put-away rule and one pick rule for this
		// warehouse. With no such companies, none of these rules are created.
		List<Structure> companys = this.commonDao.findByQuery("from Structure s where s.beCompany = true and s.disabled=false");
		for (Structure company : companys) {
			CompanyWorkRule companyWorkRule = (CompanyWorkRule) EntityFactory.getEntity(CompanyWorkRule.class);
			companyWorkRule.setCompany(company);
			companyWorkRule.setWarehouse(warehouse);
			// 周转方式
			companyWorkRule.setCompanyTurnOverMode("FIFO_STORAGEDATE");
			// 允许分配时拆分LP
			companyWorkRule.setBeAllowedSplitLPForAllocate(true);
			// 允许分配时拆分整箱
			companyWorkRule.setBeAllowedSplitPUForAllocate(true);
			companyWorkRule.setLotRule(lotRules);
			this.commonDao.store(companyWorkRule);

			// 上架规则
			PutRackRule rackRule = (PutRackRule) EntityFactory.getEntity(PutRackRule.class);
			// The put-away and pick rules both use sort index 100 and the whole-warehouse position
			// stored above.
			rackRule.setSortIndex(100);
			rackRule.setPosition(position);
			rackRule.setPutMethod("STORE_EMPTY_PICK");
			rackRule.setCompany(company);
			rackRule.setWarehouse(warehouse);
			this.commonDao.store(rackRule);

			// 拣货规则
			PickItemRule rule = (PickItemRule) EntityFactory.getEntity(PickItemRule.class);
			rule.setWarehouse(warehouse);
			rule.setSortIndex(100);
			rule.setCompany(company);
			rule.setPickMethod("PICK_STORE");
			rule.setPosition(position);
			this.commonDao.store(rule);
		}
		// 新建默认存货库区
		WarehouseArea zone2 = (WarehouseArea) EntityFactory.getEntity(WarehouseArea.class);
		zone2.setWarehouse(warehouse);
		zone2.setCode("CHKQ");
		zone2.setName("存货库区");
		zone2.setDescription("");
		zone2.setDisabled(false);
		// A second zone holds the default shipping and receiving locations. Both reuse the stowage
		// created earlier rather than getting their own.
		commonDao.store(zone2);

		Location l = (Location) EntityFactory.getEntity(Location.class);
		l.setCode("MRFHYT");
		l.setName("默认发货月台");
		l.setCountLock("");
		l.setInLock("");
		l.setOutLock("");
		l.setStatus("");
		l.setWarehouse(warehouse);
		l.setZone(zone2);
		l.setType("SHIP");
		l.setMixItem(false);
		l.setMixLot(false);
		l.setStowage(stowage);
		commonDao.store(l);

		Location l2 = (Location) EntityFactory.getEntity(Location.class);
		l2.setCode("MRSHYT");
		l2.setName("默认收货月台");
		l2.setCountLock("");
		l2.setInLock("");
		l2.setOutLock("");
		l2.setStatus("");
		l2.setWarehouse(warehouse);
		l2.setZone(zone2);
		l2.setType("RECEIVE");
		l2.setMixItem(false);
		l2.setMixLot(false);
		l2.setStowage(stowage);
		commonDao.store(l2);
	}

	/**
	 * A new zone is attached to the current warehouse from WarehouseHolder. An existing zone keeps
	 * its warehouse even if the current one differs.
	 */
	@Override
	public void storeZone(WarehouseArea zone) {
		if (zone.isNew()) {
			zone.setWarehouse(WarehouseHolder.getWarehouse());
		}
		store(zone);
	}

	/**
	 * Disables only the zones that report they are not in use. It collects one success or failure
	 * entry per zone code into a single message, in the same way as deleteAll.
	 */
	@Override
	public void deleteZoneAll(List<Long> zoneIds) {
		String errMsg = "";
		for (Long id : zoneIds) {
			WarehouseArea zone = (WarehouseArea) this.commonDao.load(WarehouseArea.class, id);
			if (!zone.inUse()) {
				zone.setDisabled(true);
				errMsg += zone.getCode() + " 库区失效成功;";
			} else {
				errMsg += zone.getCode() + " 库区失效失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	/**
	 * Re-enables each listed zone without any in-use or other check.
	 */
	@Override
	public void activeZone(List<Long> zoneIds) {
		for (Long id : zoneIds) {
			WarehouseArea zone = (WarehouseArea) this.commonDao.load(WarehouseArea.class, id);
			zone.setDisabled(false);
		}
	}

	/**
	 * Re-enables each listed warehouse unconditionally. Unlike disabling, it does not look at
	 * locations.
	 */
	@Override
	public void activeAll(List<Long> warehouseIds) {
		for (Long id : warehouseIds) {
			Warehouse warehouse = (Warehouse) this.commonDao.load(Warehouse.class, id);
			warehouse.setDisabled(false);
		}
	}

	/**
	 * The returned map is built only from the current warehouse and user holders. It has the
	 * warehouse short name under key "1", plus the user id and name.
	 */
	@Override
	public Map getThisWarehouse(Map m) {
		Map map = new HashMap();
		map.put("1", WarehouseHolder.getWarehouse().getShortName());
		map.put("userId", UserHolder.getUser().getId());
		map.put("userName", UserHolder.getUser().getName());
		return map;
	}

	/**
	 * Admins get every enabled warehouse. Other users get the union of warehouses available to
	 * each of their groups.
	 */
	@Override
	public List<Warehouse> getAvailableWarehousesByUserId(Long userId) {
		User user = (User) this.commonDao.load(User.class, userId);

		if (this.userManager.isAdmin(user)) {
			List<Warehouse> result = this.commonDao.findByQuery("select w from Warehouse w where w.disabled=false", new String[] {}, new Long[] {});
			return result;
		} else {
			// The set removes duplicates, so a warehouse reachable from two groups appears once.
			Set<Warehouse> warehouses = new HashSet<Warehouse>();
			for (Group group : user.getGroups()) {
				List<Warehouse> temp = this.commonDao.findByNamedQuery("getAvailableWarehouseByUserGroupId", new String[] {"userGroupId"}, new Long[] {group.getId()});
				if(temp!=null&&temp.size()!=0) {
					warehouses.addAll(temp);
				}
			}
			// The list order follows the set's iteration order, not the order of the queries.
			List<Warehouse> results = new ArrayList<>();
			results.addAll(warehouses);
			return results;
		}
	}

	/**
	 * Expects "user.id" in the map as any value whose toString parses as a long. Each row holds
	 * two columns, warehouse id and then name.
	 */
	@Override
	public Map getWareHousesForenergy(Map map) {
		Map result = new HashMap();
		List<Warehouse> warehouses = getAvailableWarehousesByUserId(Long.parseLong(map.get("user.id").toString()));
		List rowDatas = new ArrayList();
		for(Warehouse warehouse:warehouses) {
			RowData rowData = new RowData();
			rowData.addColumnValue(warehouse.getId());
			rowData.addColumnValue(warehouse.getName());
			rowDatas.add(rowData);
		}
		result.put("wareHouses.list", rowDatas);
		return result;
	}
	
	/**
	 * For each enabled warehouse, the subquery averages usedRate divided by the stowage fullRate
	 * over its enabled STORAGE locations. For example, two locations at 0.5/1 and 1.0/1 give 0.75.
	 */
	@Override
	public Map init_WM_IV(Map params){
		String hql="SELECT new com.dev.swms.client.ui.javabean.JB_IV(w.id , w.name,"+
				"(SELECT avg(lc.usedRate/lc.stowage.fullRate) FROM Location lc "+
				"WHERE lc.type=:type AND lc.disabled=false AND lc.warehouse.id=w.id Group By lc.warehouse.id),"+
				"w.x_Pos,w.y_Pos,w.image_url) FROM Warehouse w WHERE w.disabled=false Order By w.id";
		List<JB_IV> ivs=commonDao.findByQuery(hql,new String[]{"type"},new Object[]{"STORAGE"});
		Map<String,List> result=new HashMap<String,List>();
		result.put("iv_result", ivs);
		return result;
	}
	
	/**
	 * Moves a warehouse marker on the view. The params must hold Long values under these keys,
	 * which are narrowed to int before storing.
	 */
	@Override
	public Map update_WM_IV(Map params){
		Long wh_id=(Long)params.get("wh_id");
		Long wh_xPos=(Long)params.get("wh_xPos");
		Long wh_yPos=(Long)params.get("wh_yPos");
		Warehouse wh=(Warehouse)commonDao.load(Warehouse.class, wh_id);
		wh.setX_Pos(wh_xPos.intValue());
		wh.setY_Pos(wh_yPos.intValue());
		commonDao.store(wh);
		Map result=new HashMap();
		return result;
	}
	
	/**
	 * Does the same as update_WM_IV for a zone, using the zone_* keys. It also returns an empty
	 * map.
	 */
	@Override
	public Map update_WM_ZIV(Map params){
		Long wh_zone_id=(Long)params.get("zone_id");
		Long wh_zone_xPos=(Long)params.get("zone_xPos");
		Long wh_zone_yPos=(Long)params.get("zone_yPos");
		WarehouseArea zone=(WarehouseArea)commonDao.load(WarehouseArea.class,wh_zone_id);
		zone.setX_Pos(wh_zone_xPos.intValue());
		zone.setY_Pos(wh_zone_yPos.intValue());
		commonDao.store(zone);
		Map result=new HashMap();
		return result;
	}
	
	/**
	 * Lists every zone of the given warehouse with its average STORAGE location usage rate and
	 * view position, ordered by zone id.
	 */
	@Override
	public Map init_Zone_IV(Map params){
		Long wh_id=(Long)params.get("wh_id");
		String hql="SELECT new com.dev.swms.client.ui.javabean.JB_Zone_IV(zone.id,zone.code,zone.name,"+
				"(SELECT avg(lc.usedRate/lc.stowage.fullRate) FROM Location lc "+
				"WHERE lc.type=:type AND lc.disabled=false AND lc.zone.id=zone.id Group By lc.zone.id),"+
				"zone.x_Pos,zone.y_Pos ) FROM WarehouseArea zone WHERE zone.warehouse.id=:id Order By zone.id";
		List<JB_Zone_IV> zivs=commonDao.findByQuery(hql,new String[]{"type","id"},new Object[]{"STORAGE",wh_id});
		Map<String,List> result=new HashMap<String,List>();
		result.put("iv_result", zivs);
		return result;
	}

	
	@Override
	public Map init_Location_IV(Map params){
		Long zone_id=(Long)params.get("zone_id");
		// Averages usage per line/aisle pair within one zone, counting only locations whose line
		// and aisle are both positive.
		String hql="SELECT new com.dev.swms.client.ui.javabean.JB_Location_IV(lc.line,lc.aisle,avg(lc.usedRate/lc.stowage.fullRate)) "+
				" FROM Location lc "+
				" WHERE lc.type=:type AND lc.disabled=false AND lc.zone.id=:id AND lc.line > 0 AND lc.aisle > 0 "+
				" Group By lc.line,lc.aisle Order By lc.line ASC,lc.aisle ASC ";
		List<JB_Location_IV> livs=commonDao.findByQuery(hql,new String[]{"type","id"},new Object[]{"STORAGE",zone_id});
		Map<String,List> result=new HashMap<String,List>();
		List<JB_Location_IV_List> ivls=new ArrayList<JB_Location_IV_List>();
		// 10x10 网格，无数据的位置以 -1 填充
		for(int i=1;i<=10;i++){
			JB_Location_IV_List ivl=new JB_Location_IV_List();
			ivls.add(ivl);
			for(int j=1;j<=10;j++){
				JB_Location_IV iv=this.queryIVByLineAndAisle(i,j,livs);
				if(iv!=null){
					ivl.add(iv);
				}else{
					ivl.add(new JB_Location_IV(i,j,-1.0));
				}
			}
		}
		result.put("iv_result", ivls);
		return result;
	}
	
	/**
	 * Returns one face of a line/aisle in one zone as a grid of row and column cells. The aisle
	 * and line params must be Integer values.
	 */
	@Override
	public Map init_Location_RC_IV(Map params){
		Long zone_id=(Long)params.get("zone_id");
		
		Integer aisle=(Integer)params.get("aisle");
		Integer line=(Integer)params.get("line");
		String hql="SELECT lc FROM Location lc "+
					"WHERE lc.type=:type AND lc.disabled=false AND lc.zone.id=:id "+
					"AND lc.aisle=:aisle AND lc.line=:line AND lc.row>0 AND lc.col>0 Order By lc.row DESC , lc.col ASC";
		List<Location> lcs=commonDao.findByQuery(hql,new String[]{"type","id","aisle","line"},new Object[]{"STORAGE",zone_id,aisle,line});
		List<JB_Location_RC_IV> lrcivs=new ArrayList<JB_Location_RC_IV>();
		for(Location lc:lcs){
			lrcivs.add(lc.construct_JB_Location());
		}
		List<JB_Location_RC_IV_List> lrcivls=new ArrayList<JB_Location_RC_IV_List>();
		// 5 层 x 10 列，从最高层开始，无数据的位置以 -1 填充
		for(int i=5;i>=1;i--){
			JB_Location_RC_IV_List lrcivl=new JB_Location_RC_IV_List();
			lrcivls.add(lrcivl);
			for(int j=1;j<=10;j++){
				JB_Location_RC_IV iv=this.queryIVByRowAndCol(i,j,lrcivs);
				if(iv!=null){
					lrcivl.add(iv);
				}else{
					lrcivl.add(new JB_Location_RC_IV(i,j,-1.0));
				}
			}
		}
		
		Map<String,List> result=new HashMap<String,List>();
		result.put("iv_result", lrcivls);
		return result;
	}

	
	/**
	 * Lists the inventory at one location, with weight and volume computed as quantity times the
	 * package unit's weight and volume. A left join keeps inventory that has no LP.
	 */
	@Override
	public Map init_Inventory_Data(Map params){
		Long loc_id=(Long)params.get("loc_id");
		String hql="SELECT new com.dev.swms.client.ui.javabean.JB_Location_Inventory(inventory.id,inventory.itemKeyInventory.itemKey.item.company.name,"+
						"inventory.location.code,inventory.itemKeyInventory.itemKey.item.code,inventory.itemKeyInventory.itemKey.item.name,"+
				"inventory.itemKeyInventory.itemKey.lot,inventory.packageUnit.unit,inventory.quantity,inventory.quantity*inventory.packageUnit.weight,"+
				"inventory.quantity*inventory.packageUnit.volume,inventory.storageDate,lp.LP) "+
				"FROM Inventory inventory Left Join inventory.LP lp WHERE inventory.location.id="+loc_id;
		List<JB_Location_Inventory> lis=this.commonDao.findByQuery(hql);
		double totalQuantity = 0.0;
		double totalWeight = 0.0;
		double totalVolume = 0.0;
		int totalAges = 0;
		for (JB_Location_Inventory li : lis) {
			// Each value is formatted before being added, so the totals sum the formatted values
			// rather than the raw ones.
			li.setQuantity(DoubleUtils.format2Fraction(li.getQuantity()));
			li.setWeight(DoubleUtils.format2Fraction(li.getWeight()));
			li.setVolume(DoubleUtils.format2Fraction(li.getVolume()));
			totalQuantity += li.getQuantity();
			totalWeight += li.getWeight();
			totalVolume += li.getVolume();
			totalAges += li.getAge();
		}
		// 追加合计行
		if(lis.size() > 0){
			JB_Location_Inventory l = new JB_Location_Inventory(Long.valueOf(0), " ", " ", " ", " ", " ", new StringBuilder("<font color='red' style='font-weight:bold;'>总计:</font>").toString(),DoubleUtils.format2Fraction(totalQuantity),DoubleUtils.format2Fraction(totalWeight),DoubleUtils.format2Fraction(totalVolume));
			l.setAge(totalAges);
			l.setLp(" ");
			lis.add(l);
		}
		Map<String,List> result=new HashMap<String,List>();
		result.put("iv_result", lis);
		return result;
	}
	
	/**
	 * Does a linear scan and returns the first cell matching both row and column, or null. The
	 * caller uses null to insert a -1.0 placeholder.
	 */
	private JB_Location_RC_IV queryIVByRowAndCol(int row,int col,List<JB_Location_RC_IV> lrcivs){
		for(JB_Location_RC_IV lrciv:lrcivs){
			if(lrciv.getRow()==row&&lrciv.getCol()==col){
				return lrciv;
			}
		}
		return null;
	}
	
	/**
	 * Does a linear scan and returns the first grouped result matching both line and aisle, or
	 * null. The caller uses null to insert a -1.0 placeholder.
	 */
	private JB_Location_IV queryIVByLineAndAisle(int line,int aisle,List<JB_Location_IV> livs){
		for(JB_Location_IV liv:livs){
			if(liv.getLoc_line()==line&&liv.getLoc_aisle()==aisle){
				return liv;
			}
		}
		return null;
	}
}
