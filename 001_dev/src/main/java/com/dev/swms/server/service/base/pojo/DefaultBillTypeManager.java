/*
 * Disables, re-enables and saves bill types through the commonDao inherited from
 * DefaultBaseManager. A bill type is disabled only when no ASN, pick ticket or move document
 * refers to it, and the result for each id is reported by code in one localized message for the
 * whole batch.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.server.model.base.BillType;
import com.dev.swms.server.model.base.Structure;
import com.dev.swms.server.service.base.BillTypeManager;

import java.util.List;

public class DefaultBillTypeManager extends DefaultBaseManager implements BillTypeManager {

	public void deleteBillType(List<Long> billTypeIds){
		String errMsg = "";
		for(Long id : billTypeIds){
			// Each count goes through String.valueOf and then Long.valueOf, so any numeric type
			// the named query returns can be summed; a null result becomes "null" and Long.valueOf
			// throws NumberFormatException.
			Long countRev = Long.valueOf(String.valueOf(commonDao.findByNamedQueryUniqueResult("getASNCountByBillTypeId",new String[]{"billTypeId"}, new Long[]{id})));
			Long countPic = Long.valueOf(String.valueOf(commonDao.findByNamedQueryUniqueResult("getPickticketCountByBillTypeId",new String[]{"billTypeId"}, new Long[]{id})));
			Long countMov = Long.valueOf(String.valueOf(commonDao.findByNamedQueryUniqueResult("getMoveDocCountByBillTypeId",new String[]{"billTypeId"}, new Long[]{id})));
			BillType billType = (BillType)commonDao.load(BillType.class,id);
			// Counts of 0, 0 and 0 disable the bill type, while counts of 2, 0 and 0 leave it
			// enabled and add the failure text for its code.
			if(countRev+countPic+countMov == 0){
				billType.setDisabled(true);
				errMsg += billType.getCode()+" 单据失效成功;";
			}else{
				errMsg += billType.getCode()+" 单据失效失败;";
			}
		}
		// Texts are appended with a trailing semicolon, so two ids give "A ...;B ...;", and an
		// empty id list adds an empty message.
		LocalizedMessage.addLocalizedMessage(errMsg);
	}
	
	public void activeBillType(List<Long> billTypeIds){
		for(Long id : billTypeIds){
			BillType billType = (BillType)commonDao.load(BillType.class,id);
			billType.setDisabled(false);
		}
	}
	public void storeBillType(BillType billType){
		// A company id of 0 means no company, so the reference is cleared; any other id is
		// replaced with the Structure loaded from commonDao before saving.
		if((Long)billType.getCompany().getId() != 0l){
			billType.setCompany((Structure)commonDao.load(Structure.class, (Long)billType.getCompany().getId())); 
		}else{
			billType.setCompany(null);
		}
		
		store(billType);
	}

}
