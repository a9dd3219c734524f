/*
 * Joins part of sourceData with "/". propertyInfo gives inclusive start and end indexes as
 * "start,end", and null, empty, "-" and "0" values are skipped.
 */
package com.dev.swms.server.action.formatter;

import com.dev.energy.server.format.Formatter;

import java.util.List;

public class LotInforFormatter implements Formatter {

	public String format(String propertyInfo, Object row,
			List sourceData, String referenceModel, String locale) {
		String []propertyNames = propertyInfo.split(",");
		String formattedStr = "";
		// Every element in the slice must be a String, or toArray throws ArrayStoreException. For
		// example, "3,5" over "A","0","B" gives "A/B".
		Object []lotsVO = sourceData.subList(Integer.valueOf(propertyNames[0]), Integer.valueOf(propertyNames[1])+1).toArray(new String[0]);
		for(int i=0;i<lotsVO.length; i++){
			if(lotsVO[i]!=null&&!"".equals(lotsVO[i])&&!"-".equals(lotsVO[i])&&!"0".equals(lotsVO[i])){
				if("".equals(formattedStr)){
					formattedStr+=lotsVO[i].toString();
				}else{
					formattedStr = formattedStr+"/"+lotsVO[i].toString();
				}
			}
		}
		// When every value was skipped, "-" is shown.
		if("".equals(formattedStr)){
			formattedStr = "-";
		}
		return formattedStr;
	}
}
