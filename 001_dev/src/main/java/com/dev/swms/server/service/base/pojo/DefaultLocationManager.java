/*
 * Maintains warehouse storage locations and their stowage (carrying) types for the warehouse
 * returned by WarehouseHolder, through commonDao and the inherited store method. It disables,
 * re-enables, locks and unlocks locations in lists, and it creates locations one at a time or as a
 * grid of generated codes. Locations with a physical coordinate already used in the same zone are
 * rejected. It also builds a plain-text report that gathers one location's attributes, rules,
 * locks, inventory and pending put-away tasks. Results go back to the user as messages through
 * LocalizedMessage and are not returned.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.server.exception.BusinessException;
import com.dev.energy.server.model.EntityFactory;
import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.energy.server.web.security.UserHolder;
import com.dev.swms.client.ui.page.CustomEntity;
import com.dev.swms.server.model.base.Item;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.Position;
import com.dev.swms.server.model.base.Stowage;
import com.dev.swms.server.model.base.WarehouseArea;
import com.dev.swms.server.model.inventory.Inventory;
import com.dev.swms.server.model.inventory.Task;
import com.dev.swms.server.model.rules.PickItemRule;
import com.dev.swms.server.model.rules.PutRackRule;
import com.dev.swms.server.service.base.LocationManager;
import com.dev.swms.server.utils.DoubleUtils;
import com.dev.swms.server.web.filter.WarehouseHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DefaultLocationManager extends DefaultBaseManager implements LocationManager {

	@Override
	public void deleteAll(List<Long> locationIds) {

		// Collects one message per id, naming the location code and saying whether it was disabled
		// or not. All of them are reported together after the loop.
		String errMsg="";
		for (Long id : locationIds) {
			// The count of inventory log rows for this location is turned into a Long through its
			// string form, so any numeric type the named query returns can be compared. Only a
			// location with no log rows is disabled. Others are left unchanged.
			Long count=Long.valueOf(String.valueOf((Object)commonDao.findByNamedQueryUniqueResult("getInventoryLogCountByLocationId", new String[]{"locationId"},new Long[]{id})));
			Location location=(Location)commonDao.load(Location.class, id);
			if(count==0){
				location.setDisabled(true);
				errMsg+=location.getCode()+" 库位失效成功;";
			}
			else{
				errMsg+=location.getCode()+" 库位失效失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	@Override
	public void storeLocation(Location location) {
		// Lists every stowage of the current warehouse. Both branches use the first one, so the
		// warehouse needs at least one stowage or st.get(0) throws IndexOutOfBoundsException.
		List<Stowage> st = (List<Stowage>)commonDao.findByQuery("from Stowage st where st.warehouse.id=:wid",new String[] { "wid" },new Object[] { WarehouseHolder.getWarehouse().getId() });
		if(location.isNew()){
			location.setWarehouse(WarehouseHolder.getWarehouse());
			// Locks and status start as empty strings on a new location.
			location.setCountLock("");
			location.setInLock("");
			location.setOutLock("");
			location.setStatus("");
			location.setStowage(st.get(0));
			//默认为存储库位
			location.setType("STORAGE");
			
			if(location.getType().equals("READY")||location.getType().equals("PROCESS")){
				location.setMuPick(1);
			}
			//判断物理坐标信息是否重复
			if("STORAGE".equals(location.getType())&&location.getAisle()!=0&&location.getLine()!=0&&location.getRow()!=0&&location.getCol()!=0){
				Location checkLoc=(Location)commonDao.findByNamedQueryUniqueResult("checkLocationInZoneIsNotRepeat", new String[]{"zoneId","aisle","line","row","col"}, new Object[]{location.getZone().getId(),location.getAisle(),location.getLine(),location.getRow(),location.getCol()});
				if(checkLoc!=null){
					LocalizedMessage.addLocalizedMessage(location.getCode()+"库位物理坐标信息重复;");
					// When a duplicate is found, the location is not stored; the caller only gets
					// the message.
					return ;
				}
				if(location.getSortIndex()==0){
					location.setSortIndex(Integer.valueOf(""+location.getAisle()+location.getLine()+location.getCol()+location.getRow()));
				}
			}
			if("STORAGE".equals(location.getType())){
				// Finds the warehouse's position named 全仓 and stores its id in the "<id>" form
				// that locationAnalyze later splits.
				List<Position> p=(List<Position>)commonDao.findByQuery("from Position p where p.name='全仓' and p.warehouse.id =:wid", new String[]{"wid"}, new Object[]{WarehouseHolder.getWarehouse().getId()});
				if(p.size()>0){
					String sid = "<" + p.get(0).getId() + ">";
					location.setPositionIds(sid);
				}	
			}
			store(location);
		}else{
			// Edit path: copies the editable fields onto the stored entity instead of saving the
			// incoming object, so fields not copied here keep their stored values.
			Location dbLoc=(Location)commonDao.load(Location.class,location.getId());
			dbLoc.setCode(location.getCode());
			dbLoc.setName(location.getName());
			dbLoc.setType(location.getType());
			dbLoc.setStowage(st.get(0));
			location.setType("STORAGE");
			dbLoc.setZone((WarehouseArea)commonDao.load(WarehouseArea.class,location.getZone().getId()));
			// This replaces the stowage set from st above. A missing stowage or an id of 0 clears
			// it to null.
			if (location.getStowage() == null || location.getStowage().getId() == 0) {
				dbLoc.setStowage(null);
			} else {
				dbLoc.setStowage((Stowage)commonDao.load(Stowage.class,location.getStowage().getId()));
			}
			dbLoc.setRackType(location.getRackType());
			dbLoc.setMuPick(location.getMuPick());
			dbLoc.setMixItem(location.isMixItem());
			dbLoc.setMixLot(location.isMixLot());
			dbLoc.setAisle(location.getAisle());
			dbLoc.setLine(location.getLine());
			dbLoc.setCol(location.getCol());
			dbLoc.setRow(location.getRow());
			// A sort index of zero is recomputed from the coordinates in the same digit order as
			// on creation. Otherwise the given value is kept.
			if(location.getSortIndex()==0){
				dbLoc.setSortIndex(Integer.valueOf(""+location.getAisle()+location.getLine()+location.getCol()+location.getRow()));
			}else{
				dbLoc.setSortIndex(location.getSortIndex());
			}
			dbLoc.setTaskMode(location.getTaskMode());
			// A pick-back location of null or id 0 means none. Otherwise the referenced entity is
			// loaded by id.
			if(location.getPickBackLoc()==null || location.getPickBackLoc().getId()==0){
				dbLoc.setPickBackLoc(null);
			}else{
				dbLoc.setPickBackLoc((Location)commonDao.load(Location.class,location.getPickBackLoc().getId()));
			}
			// No duplicate-coordinate check is run on this edit path.
			commonDao.store(dbLoc);
		}
	}

	@Override
	public void deleteStowages(List<Long> stowageIds) {

		String errMsg="";
		for (Long id : stowageIds) {
			
			Stowage stowage=(Stowage)commonDao.load(Stowage.class, id);
			// A stowage is disabled only when inUse() is false. The combined message reports each
			// code as disabled or not disabled.
			if(!stowage.inUse()){
				stowage.setDisabled(true);
				errMsg+=stowage.getCode()+" 类型失效成功;";
			}
			else{
				errMsg+=stowage.getCode()+" 类型失效失败;";
			}
		}
		LocalizedMessage.addLocalizedMessage(errMsg);
	}

	@Override
	public void lock(List<Long> locationIds, String lockIn,String lockOut,String reason) {

		// Loads all given locations in one call, not one load per id.
		List<Location> locs = commonDao.loadAll(Location.class, 
				locationIds.toArray(new Long[locationIds.size()]));
		String opMessage="";
		for(Location location: locs) {
			// Only STORAGE locations are locked. Any other type gets a failure message.
			if ("STORAGE".equals(location.getType())) {
				// The flags are strings compared with "true", ignoring case. The reason text
				// itself is stored as the lock value, and an existing lock is not overwritten. The
				// success message is added even when neither flag is "true".
				if (!location.isInLock() && lockIn.equalsIgnoreCase("true")) {
					location.setInLock(reason);
				}
				if (!location.isOutLock() && lockOut.equalsIgnoreCase("true")) {
					location.setOutLock(reason);
				}
				opMessage+=location.getCode()+"已成功锁定!";
			}else{
				opMessage+=location.getCode()+"锁定失败!";
			}

		}
		LocalizedMessage.addLocalizedMessage(opMessage);
	}
	
	@Override
	public void unlock(List<Long> locationIds, String lockIn,String lockOut) {

		List<Location> locs = commonDao.loadAll(Location.class, 
				locationIds.toArray(new Long[locationIds.size()]));
		for(Location location: locs) {
			// Unlocking clears a lock back to the empty string. Unlike lock, it applies to
			// locations of every type and adds no message.
			if (location.isInLock() && lockIn.equalsIgnoreCase("true")) {
				location.setInLock("");
			}
			if (location.isOutLock() && lockOut.equalsIgnoreCase("true")) {
				location.setOutLock("");
			}
		}
	}
	
	@Override
	public void active(List<Long> locationIds) {
        for(Long  id : locationIds) {
        	// Re-enables each location with no check on inventory or logs.
        	Location location=(Location)commonDao.load(Location.class, id);
            location.setDisabled(false);
        }
    }
	
	@Override
	public void activeStowages(List<Long> stowageIds) {
        for(Long  id : stowageIds) {
        	Stowage stowage=(Stowage)commonDao.load(Stowage.class, id);
        	stowage.setDisabled(false);
        }
    }

	@Override
	public void storeStowage(Stowage stowage) {
		if(stowage.isNew()){
			// Only a new stowage is bound to the current warehouse. An existing one keeps its
			// warehouse.
			stowage.setWarehouse(WarehouseHolder.getWarehouse());
		}
		store(stowage);
	}
	
	@Override
	public void storeBatchLocation(Location location,Integer aisleEnd,Integer lineEnd,Integer colEnd,Integer rowEnd,
			String frontString,Integer aisleCount,String aisleString,Integer lineCount,String lineString,Integer colCount,String colString,Integer rowCount)
	{
		// Generates one STORAGE location for each combination of aisle, line, col and row between
		// the template's start coordinates and the given end values, inclusive. It needs at least
		// one stowage in the warehouse.
		List<Stowage> st = (List<Stowage>)commonDao.findByQuery("from Stowage st where st.warehouse.id=:wid",new String[] { "wid" },new Object[] { WarehouseHolder.getWarehouse().getId() });
		
		int numberCountWhihoutFront=aisleCount+lineCount+colCount+rowCount+frontString.length();
		if((aisleCount+lineCount+colCount+rowCount)>numberCountWhihoutFront){
			throw new BusinessException("numberCount.not.enough");
		}

		int aisleStart=location.getAisle();
		int lineStart=location.getLine();
		int colStart=location.getCol();
		int rowStart=location.getRow();

		// Every start must be less than or equal to its end, otherwise the whole batch is rejected
		// before anything is stored.
		if(!(aisleStart<=aisleEnd&&lineStart<=lineEnd&&colStart<=colEnd&&rowStart<=rowEnd)){
			throw new BusinessException("startNumber.gt.endNumber");
		}
		
		String errCode="";
		String repeatCode="";
		for (int aisleSum=aisleStart; aisleSum<=aisleEnd; aisleSum++) {
			for (int lineSum=lineStart; lineSum<=lineEnd; lineSum++) {
				for (int colSum=colStart; colSum<=colEnd; colSum++) {
					for (int rowSum=rowStart; rowSum<=rowEnd;rowSum++) {
						
						String s1="";
						String s2="";
						String s3="";
						String s4="";
						String code="";
						//拼接物理坐标串
						if(aisleCount>0){
							s1 =String.format("%1$0"+aisleCount+"d", aisleSum);
							code+=s1+aisleString;
						}
						if(lineCount>0){
							s2 =String.format("%1$0"+lineCount+"d", lineSum);
							code+=s2+lineString;
						}
						if(colCount>0){
							s3 =String.format("%1$0"+colCount+"d", colSum);
							code+=s3+colString;
						}
						if(rowCount>0){
							s4 =String.format("%1$0"+rowCount+"d", rowSum);
							code+=s4;
						}
						//判断库位代码是否重复
						Location checkLoc=(Location)commonDao.findByNamedQueryUniqueResult("getLocationByCode", new String[]{"code","warehouseId"}, new Object[]{frontString+code,WarehouseHolder.getWarehouse().getId()});
						if(checkLoc!=null){
							errCode+=code+".";
						}else{
							Location newLoc=(Location)EntityFactory.getEntity(Location.class);

							// The sort index is the padded segments joined with no separators,
							// e.g. "03","01","05","2" gives 3010 52 read as 301052. If every count
							// is 0 the string is empty and parseInt throws NumberFormatException.
							newLoc.setSortIndex(Integer.parseInt(s1+s2+s3+s4));
							
							newLoc.setWarehouse(WarehouseHolder.getWarehouse());
							newLoc.setCountLock("");
							newLoc.setInLock("");
							newLoc.setOutLock("");
							newLoc.setStatus("");
							newLoc.setCode(frontString+code);
							// An empty template name makes each generated location take its own
							// code as its name.
							if(StringUtils.isEmpty(location.getName())){
								newLoc.setName(newLoc.getCode());
							}else{
								newLoc.setName(location.getName());
							}
							newLoc.setType("STORAGE");
							newLoc.setZone((WarehouseArea)commonDao.load(WarehouseArea.class,location.getZone().getId()));
							newLoc.setRackType(location.getRackType());
							newLoc.setMuPick(location.getMuPick());
							newLoc.setMixItem(location.isMixItem());
							newLoc.setMixLot(location.isMixLot());
							newLoc.setAisle(aisleSum);
							newLoc.setLine(lineSum);
							newLoc.setCol(colSum);
							newLoc.setRow(rowSum);
							newLoc.setStowage(st.get(0));
							newLoc.setTaskMode(location.getTaskMode());
							//判断物理坐标信息是否重复
							Location checkRepeatLoc=(Location)commonDao.findByNamedQueryUniqueResult("checkLocationInZoneIsNotRepeat", new String[]{"zoneId","aisle","line","row","col"}, new Object[]{newLoc.getZone().getId(),newLoc.getAisle(),newLoc.getLine(),newLoc.getRow(),newLoc.getCol()});
							if(checkRepeatLoc!=null){
								repeatCode+=code+".";
							}else{
								
								// The 全仓 position is assigned when the template's type is STORAGE,
								// not the new location's type.
								if("STORAGE".equals(location.getType())){
									List<Position> p=(List<Position>)commonDao.findByQuery("from Position p where p.name='全仓' and p.warehouse.id =:wid", new String[]{"wid"}, new Object[]{WarehouseHolder.getWarehouse().getId()});
									if(p.size()>0){
										String sid = "<" + p.get(0).getId() + ">";
										newLoc.setPositionIds(sid);
									}	
								}
								
								store(newLoc);
							}
							
						}
					}
				}
			}
		}
		// Code clashes and coordinate clashes are reported as two separate messages, each listing
		// the affected codes joined by ".".
		if(errCode.length()>0){
			LocalizedMessage.addMessage("location.not.success",new String[]{errCode});
		}
		if(repeatCode.length()>0){
			LocalizedMessage.addLocalizedMessage(repeatCode+"库位重复;");
		}
	}

	@Override
	public void editBatchLocations(Location location,List<Long> ids) {
		// Applies the template's shared attributes to each location. Code, coordinates, sort index
		// and locks stay as they were. The template must carry a stowage, because its id is
		// dereferenced.
		for (Long id : ids) {
			Location loc=(Location)commonDao.load(Location.class, id);
			// An empty template name resets each location's name to its own code.
			if(StringUtils.isEmpty(location.getName())){
				loc.setName(loc.getCode());
			}else{
				loc.setName(location.getName());
			}
			loc.setType(location.getType());
			loc.setZone((WarehouseArea)commonDao.load(WarehouseArea.class,location.getZone().getId()));
			loc.setRackType(location.getRackType());
			loc.setMixItem(location.isMixItem());
			loc.setMixLot(location.isMixLot());
			loc.setTaskMode(location.getTaskMode());
			loc.setMuPick(location.getMuPick());
			loc.setStowage((Stowage)commonDao.load(Stowage.class, location.getStowage().getId()));
			store(loc);
		}
	}

	@Override
	public void deleteBatchLocations(List<Long> locationIds) {
		int i=0;
		for (Long id : locationIds) {
			// Unlike deleteAll, this removes the row itself, and only for locations with no
			// inventory log rows. i counts the deletions for the summary message.
			Long count=Long.valueOf(String.valueOf((Object)commonDao.findByNamedQueryUniqueResult("getInventoryLogCountByLocationId", new String[]{"locationId"},new Long[]{id})));
			if(count==0){
				commonDao.delete((Location)commonDao.load(Location.class, id));
				i++;
			}
		}
		// Reports how many were deleted, or a separate message when none qualified.
		if(i>0){
			LocalizedMessage.addMessage("batchlocations.delete.success", new String[]{String.valueOf(i)});
		}else{
			LocalizedMessage.addMessage("batchLocationsRecord.delete.none");
		}
	}

	@Override
	public String locationAnalyze(Map map) {
		
		String result="";
		Long locationId=(Long)map.get("location.id");
		
		Location loc=(Location)commonDao.load(Location.class, locationId);
		List<Long> positionIds =new ArrayList<Long>();
		String posList="";
		// positionIds has the form "<5><9>". Splitting on "<" gives "5>" and "9>", and removing
		// ">" leaves the ids 5 and 9. These feed the rule queries and the comma-joined position
		// name list, whose trailing comma is cut off.
		if (!StringUtils.isEmpty(loc.getPositionIds())) {
			String[] positions =StringUtils.split(loc.getPositionIds(), "<");
			for(int i=0; i<positions.length; i++) {
				Long posId=Long.valueOf(positions[i].replace(">", ""));
				positionIds.add(posId);
				Position position=(Position)commonDao.load(Position.class, posId);
				posList+=position.getName()+",";
			}
			posList=posList.substring(0, posList.length()-1);
		}
		
		result+="库位编码："+loc.getCode()+"\r\n";
		result+="所属库区："+loc.getZone().getName()+"["+loc.getAisle()+"道"+loc.getLine()+"排"+loc.getCol()+"列"+loc.getRow()+"层]"+"\r\n";
		result+="\r\n";
		result+="物理特性：\r\n";
		result+="------------------------------------------------------------\r\n";
		result+="长*宽*高："+loc.getStowage().getLength()+"×"+loc.getStowage().getWidth()+"×"+loc.getStowage().getHeight()+"\r\n";
		// A weight, volume or quantity limit of 0 is shown as unlimited (无限制).
		result+="承载重量："+(loc.getStowage().getWeight()==0?"无限制":loc.getStowage().getWeight())+"\r\n";
		result+="承载体积："+(loc.getStowage().getVolume()==0?"无限制":loc.getStowage().getVolume())+"\r\n";
		// A positive pallet limit marks a pallet location, shown with its pallet count. Otherwise
		// the piece-count limit is shown.
		if(loc.getStowage().getLpLimit()>0){
			result+="托盘库位[承载托数]："+loc.getStowage().getLpLimit()+"\r\n";
		}else{
			result+="普通库位[承载件数]："+(loc.getStowage().getQuantity()==0?"无限制":loc.getStowage().getQuantity())+"\r\n";
		}
		result+="满载率："+loc.getStowage().getFullRate()+"\r\n";
		result+="\r\n";
		result+="库位分类：\r\n";
		result+="------------------------------------------------------------\r\n";
		// Type, rack type and task mode are translated through message keys prefixed with their
		// field name, in the current user's language.
		result+="库位类型："+LocalizedMessage.getLocalizedMessage("LocationType."+loc.getType(), UserHolder.getReferenceModel(), UserHolder.getLanguage())+"\r\n";
		result+="承载类型："+loc.getStowage().getName()+"\r\n";
		result+="货架类型："+LocalizedMessage.getLocalizedMessage("RackType."+loc.getRackType(), UserHolder.getReferenceModel(), UserHolder.getLanguage())+"\r\n";
		result+="作业模式："+LocalizedMessage.getLocalizedMessage("LocationTaskMode."+loc.getTaskMode(), UserHolder.getReferenceModel(), UserHolder.getLanguage())+"\r\n";
		result+="库位定位分类："+posList+"\r\n";
		result+="\r\n";
		result+="相关上架策略：\r\n";
		result+="------------------------------------------------------------\r\n";
		// Put-away rules match either one of the location's positions or this location as their
		// default. Each line shows the rule, then the position name or else the default location
		// code.
		List<PutRackRule> prrs=(List<PutRackRule>)commonDao.findByQuery("from PutRackRule prr where prr.position.id  in (:positionIds) or prr.defaultLocation.id = :locationId",new String[]{"positionIds","locationId"}, new Object[]{positionIds,loc.getId()});
		for(PutRackRule prr:prrs){
			result+=prr.toStringForDis(new CustomEntity())+"-->"+((prr.getPosition()!=null)?prr.getPosition().getName():prr.getDefaultLocation().getCode())+"\r\n";
		}
		result+="\r\n";
		result+="相关拣货策略：\r\n";
		result+="------------------------------------------------------------\r\n";
		// Pick rules are matched the same way, with pickLocation in place of defaultLocation.
		List<PickItemRule> pirs=(List<PickItemRule>)commonDao.findByQuery("from PickItemRule pir where pir.position.id  in (:positionIds) or pir.pickLocation.id = :locationId",new String[]{"positionIds","locationId"}, new Object[]{positionIds,loc.getId()});
		for(PickItemRule pir:pirs){
			result+=pir.toStringForDis(new CustomEntity())+"-->"+((pir.getPosition()!=null)?pir.getPosition().getName():pir.getPickLocation().getCode())+"\r\n";
		}
		result+="\r\n";
		result+="混放信息：\r\n";
		result+="------------------------------------------------------------\r\n";
		// Mixing of lots is only shown as allowed when mixing of items is allowed too.
		result+=((loc.isMixItem())?(loc.isMixLot()?"允许货品批次混放":"允许货品混放"):"不允许货品混放")+"\r\n";
		// currentItem and currentLot hold ids. Each is loaded only when not null, and "无" is
		// printed otherwise.
		Item item=(loc.getCurrentItem()==null)?null:(Item)commonDao.load(Item.class, loc.getCurrentItem());
		ItemKey itemKey=(loc.getCurrentLot()==null)?null:(ItemKey)commonDao.load(ItemKey.class, loc.getCurrentLot());
		
		result+="最后一次放置货品："+((item==null)?"无":("货主["+item.getCompany().getCode()+" - "+item.getCompany().getName()+"]"+"货品["+item.getCode()+" - "+item.getName()+"]"))+"\r\n";
		result+="最后一次放置批次："+((itemKey==null)?"无":("[批次号："+itemKey.getLot() +" - 批次属性："+itemKey.getContent()+"]"))+"\r\n";
		result+="\r\n";
		result+="锁定状态：\r\n";
		result+="------------------------------------------------------------\r\n";
		result+="入锁："+((StringUtils.isEmpty(loc.getInLock()))?"无":loc.getInLock())+"\r\n";
		result+="出锁："+((StringUtils.isEmpty(loc.getOutLock()))?"无":loc.getOutLock())+"\r\n";
		result+="盘点锁："+((StringUtils.isEmpty(loc.getCountLock()))?"无":loc.getCountLock())+"\r\n";
		result+="\r\n";
		result+="库存信息：\r\n";
		result+="------------------------------------------------------------\r\n";
		result+="[托盘号]-[批次号]-[货主]-[货品]-[数量]-[重量]-[体积]\r\n";
		result+="------------------------------------------------------------\r\n";
		// Each inventory row's weight and volume are its quantity times the package unit's
		// per-unit weight or volume, rounded to 4 decimals.
		for (Inventory inv:loc.getInventories()) {
			result+="["+(inv.getLP() == null ? ""  : inv.getLP().getLP()) + "]"+ "-"+
					 "["+inv.getItemKeyInventory().getItemKey().getLot()+"]" + "-"+ 
					 "["+inv.getItemKeyInventory().getItemKey().getItem().getCompany().getName()+"]" + "-"+ 
					 "["+inv.getItemKeyInventory().getItemKey().getItem().getName()+"]" + "-"+ 
					 "["+inv.getQuantity()+inv.getPackageUnit().getUnit()+"]" + "-"+ 
					 "["+DoubleUtils.formatByPrecision(Double.valueOf(inv.getQuantity()*inv.getPackageUnit().getWeight()),4)+"]" + "-"+ 
					 "["+DoubleUtils.formatByPrecision(Double.valueOf(inv.getQuantity()*inv.getPackageUnit().getVolume()),4)+"]"
					 +"\r\n";
		}
		result+="总数量："+DoubleUtils.formatByPrecision(Double.valueOf(loc.getTotalQuantity()),4)+"\r\n";
		result+="总重量："+DoubleUtils.formatByPrecision(Double.valueOf(loc.getTotalWeight()),4)+"\r\n";
		result+="总体积："+DoubleUtils.formatByPrecision(Double.valueOf(loc.getTotalVolume()),4)+"\r\n";
		result+="总托数："+DoubleUtils.formatByPrecision(Integer.valueOf(loc.getTotalLP()),0)+"\r\n";
		result+="\r\n";
		result+="待上架信息：\r\n";
		result+="------------------------------------------------------------\r\n";
		result+="[托盘号]-[批次号]-[货主]-[货品]-[数量]-[重量]-[体积]\r\n";
		result+="------------------------------------------------------------\r\n";
		
		//--->计算待上架库存
		List<Task> tasks=(List<Task>) commonDao.findByQuery("FROM Task task WHERE task.dstLoc.id = "+loc.getId()+" AND task.planQuantityMU > task.movedQuantityMU");
		
		for (final Task task : tasks) {
			// The remaining quantity, in base units, is converted to package units. At precision 0
			// it is rounded up: plan 25, moved 5, convertFigure 12 gives 20/12 = 1.67, which
			// becomes 2. Otherwise it is rounded to the unit's precision.
			double unMoveQty=task.getPlanQuantityMU()-task.getMovedQuantityMU();
			double packQty =0;
			if(task.getPackageUnit().getPrecision()==0)
				packQty=Math.ceil(unMoveQty/task.getPackageUnit().getConvertFigure());//向上取整
			else
				packQty=DoubleUtils.formatByPrecision((unMoveQty/task.getPackageUnit().getConvertFigure()), task.getPackageUnit().getPrecision());
			result+="["+(task.getDstLP() == null ? ""  :task.getDstLP().getLP()) + "]"+ "-"+ 
					 "["+task.getItemKey().getLot()+"]" + "-"+ 
					 "["+task.getItemKey().getItem().getCompany().getName()+"]" + "-"+ 
					 "["+task.getItemKey().getItem().getName()+"]" + "-"+ 
					 "["+packQty+task.getPackageUnit().getUnit()+"]" + "-"+ 
					 "["+DoubleUtils.formatByPrecision(Double.valueOf(packQty*task.getPackageUnit().getWeight()),4)+"]" + "-"+ 
					 "["+DoubleUtils.formatByPrecision(Double.valueOf(packQty*task.getPackageUnit().getVolume()),4)+"]"
					 +"\r\n";
		}
		
		// The pending totals come from the location's queued getters, not from summing the task
		// lines above.
		result+="待上架数量："+DoubleUtils.formatByPrecision(Double.valueOf(loc.getQueuedQuantity()),4)+"\r\n";
		result+="待上架重量："+DoubleUtils.formatByPrecision(Double.valueOf(loc.getQueuedWeight()),4)+"\r\n";
		result+="待上架体积："+DoubleUtils.formatByPrecision(Double.valueOf(loc.getQueuedVolume()),4)+"\r\n";
		result+="待上架托数："+DoubleUtils.formatByPrecision(Integer.valueOf(loc.getQueuedLP()),0)+"\r\n";
		
		return result;
	}

	@Override
	public Location getLocation(String locationCode) {
		// Looks up only RECEIVE-type locations with this code, across every warehouse. It returns
		// the first match, or null when none exists.
		String hql ="FROM Location l where l.type = 'RECEIVE' and l.code = :code";
		List<Location> locations = (List<Location>) commonDao.findByQuery(hql, new String[]{"code"}, new Object[]{locationCode});
		if (locations.isEmpty())
			return null;
		return locations.get(0);
	}

}
