/*
 * Gives the shipment plan tests a fresh login and helpers that create plans, direct lines, master
 * waybills and house waybills only through the shipment plan manager, so each helper returns the
 * instance the manager stored. A house is tied to its master both by the master's id passed to
 * saveMainDetail and by the master's waybill number copied onto it.
 */
package com.dev.swms.server.plan;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.WMSTestCase;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.shipping.ShipmentPlan;
import com.dev.swms.server.model.shipping.ShipmentPlanDetail;
import com.dev.swms.server.model.shipping.ShipmentPlanMainDetail;
import com.dev.swms.server.service.plan.ShipmentPlanManager;

/** Shipment plan fixture: a user logged in on a new warehouse, plans with master and house waybills made by the manager. */
abstract class ShipmentPlanTestCase extends WMSTestCase {

	/**
	 * Counts set-ups within the JVM so that each test logs in with a new code, "SPL1", "SPL2" and
	 * so on.
	 */
	private static int seq;

	protected String code;
	protected ShipmentPlanManager shipmentPlanManager;
	protected Warehouse warehouse;

	protected void setUp() throws Exception {
		super.setUp();
		code = "SPL" + (++seq);
		shipmentPlanManager = bean("shipmentPlanManager");
		warehouse = logIn(code);
	}

	/**
	 * The tests read code, status and operator straight from the returned object, so the manager
	 * is expected to set them on the instance passed in.
	 */
	ShipmentPlan plan() {
		ShipmentPlan plan = EntityFactory.getEntity(ShipmentPlan.class);
		shipmentPlanManager.saveShipmentPlan(plan);
		return plan;
	}

	/** A line of the plan itself, without master waybill. */
	ShipmentPlanDetail line(ShipmentPlan plan, String branchSingle) {
		ShipmentPlanDetail line = EntityFactory.getEntity(ShipmentPlanDetail.class);
		line.setBranchSingle(branchSingle);
		shipmentPlanManager.saveShipmentPlanDetail(plan.getId(), line);
		return line;
	}

	ShipmentPlanMainDetail master(ShipmentPlan plan, String mainSingle) {
		ShipmentPlanMainDetail master = EntityFactory.getEntity(ShipmentPlanMainDetail.class);
		master.setMainSingle(mainSingle);
		shipmentPlanManager.saveShipmentPlanMainDetail(plan.getId(), master);
		return master;
	}

	ShipmentPlanDetail house(ShipmentPlanMainDetail master, String branchSingle, double quantity, double weight, double volume) {
		ShipmentPlanDetail house = EntityFactory.getEntity(ShipmentPlanDetail.class);
		// The master's waybill number is copied onto the house, alongside the master's id passed
		// below.
		house.setMainSingle(master.getMainSingle());
		house.setBranchSingle(branchSingle);
		house.setBranchquantity(quantity);
		house.setBranchweight(weight);
		house.setBranchVolume(volume);
		// The actual weight mirrors the weight, and every house starts OPEN.
		house.setActualWeight(weight);
		house.setStatus("OPEN");
		shipmentPlanManager.saveMainDetail(master.getId(), house);
		return house;
	}

	Map<Long, List<Object>> quantities(ShipmentPlanDetail detail, String quantity) {
		Map<Long, List<Object>> quantities = new HashMap<Long, List<Object>>();
		// The quantity stays a string, so tests can pass text that the manager must refuse.
		quantities.put(detail.getId(), Collections.<Object> singletonList(quantity));
		return quantities;
	}
}
