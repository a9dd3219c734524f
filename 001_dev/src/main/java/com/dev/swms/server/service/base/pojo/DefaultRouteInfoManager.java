/*
 * Saves towns and transport sites and sets or clears their disabled flag, using the store and load
 * inherited from DefaultBaseManager. The disable and re-use methods load each id and set the flag
 * on the loaded entity without a separate store call, and an empty id list changes nothing.
 */
package com.dev.swms.server.service.base.pojo;

import com.dev.energy.server.service.pojo.DefaultBaseManager;
import com.dev.swms.server.model.base.Town;
import com.dev.swms.server.model.base.TransSite;
import com.dev.swms.server.service.base.RouteInfoManager;

import java.util.List;

public class DefaultRouteInfoManager extends DefaultBaseManager implements
		RouteInfoManager {

	public void storeTown(Town town) {
		this.store(town);
	}

	public void disabledTown(List<Long> ids) {
		for (Long id : ids) {
			Town town = (Town) this.load(Town.class, id);
			town.setDisabled(true);
		}
	}

	/**
	 * Re-use clears the flag that disabledTown sets, one id at a time.
	 */
	public void reUseTown(List<Long> ids) {
		for (Long id : ids) {
			Town town = (Town) this.load(Town.class, id);
			town.setDisabled(false);
		}
	}

	public void storeTransSite(TransSite transSite) {
		this.store(transSite);
	}

	public void disabledTransSite(List<Long> ids) {
		for (Long id : ids) {
			TransSite transSite = (TransSite) this.load(TransSite.class, id);
			transSite.setDisabled(true);
		}
	}

	/**
	 * Re-use clears the flag that disabledTransSite sets, one id at a time.
	 */
	public void reUseTransSite(List<Long> ids) {
		for (Long id : ids) {
			TransSite transSite = (TransSite) this.load(TransSite.class, id);
			transSite.setDisabled(false);
		}
	}

}
