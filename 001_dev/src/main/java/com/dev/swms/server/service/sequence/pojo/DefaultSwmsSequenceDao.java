/*
 * Runs in one Hibernate session. It clears that day's summary rows, then runs three grouped
 * queries whose results merge into one summary per warehouse and item key. It saves the summaries
 * that are not empty and finally stamps the day's log rows with the compute date. The closing
 * quantity must be complete from the first two queries before the opening quantity is derived from
 * it at the end.
 */
package com.dev.swms.server.service.sequence.pojo;

import com.dev.energy.server.model.EntityFactory;
import com.dev.swms.server.model.base.ItemKey;
import com.dev.swms.server.model.base.Warehouse;
import com.dev.swms.server.model.inventory.StorageDaily;
import com.dev.swms.server.service.sequence.SwmsSequenceDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * 库存日结: 期末数 = 当前库存 - 次日起的库存日志发生量, 期初数 = 期末数 - 当日发生量,
 * 当日发生量按日志类型分入各数量栏(数量带符号, 同 DefaultInventoryManager.compute).
 */
public class DefaultSwmsSequenceDao implements SwmsSequenceDao {

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void computeStorageDailyByProcedure(String date) {
		Date start;
		try {
			// SimpleDateFormat is lenient by default, so out-of-range month or day values roll
			// over instead of failing; only text that does not parse at all reaches the catch.
			start = new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e) {
			throw new IllegalArgumentException("date must be yyyy-MM-dd: " + date, e);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months count from zero, hence the +1.
		int month = calendar.get(Calendar.MONTH) + 1;
		calendar.add(Calendar.DATE, 1);
		// end is the next midnight, making [start, end) the day for every query below.
		Date end = calendar.getTime();

		Session session = sessionFactory.getCurrentSession();
		// Clearing the day first lets the method be rerun without duplicating summaries.
		session.createQuery("delete from StorageDaily where computeDate >= :start and computeDate < :end")
				.setParameter("start", start).setParameter("end", end).executeUpdate();

		// Insertion-ordered maps keyed by "warehouseId:itemKeyId": dailies holds the summaries,
		// dayTotals the net movement of the day.
		Map<String, StorageDaily> dailies = new LinkedHashMap<String, StorageDaily>();
		Map<String, Double> dayTotals = new LinkedHashMap<String, Double>();
		List<Object[]> rows = session.createQuery("select iki.warehouse.id, iki.itemKey.id, sum(inv.qtyOfMasterPack)"
				+ " from Inventory inv join inv.itemKeyInventory iki group by iki.warehouse.id, iki.itemKey.id").list();
		for (Object[] row : rows) {
			StorageDaily daily = daily(session, dailies, row, start, year, month);
			// First pass: adds the current total stock for the pair to its closing quantity.
			daily.setLeftQuantity(daily.getLeftQuantity() + number(row[2]));
		}
		rows = session.createQuery("select il.warehouse.id, il.itemKey.id, sum(il.occurQuantity * il.incOrDec)"
				+ " from InventoryLog il where il.occurTime >= :end group by il.warehouse.id, il.itemKey.id")
				.setParameter("end", end).list();
		for (Object[] row : rows) {
			StorageDaily daily = daily(session, dailies, row, start, year, month);
			// Movements from the following day on are undone, leaving stock as it was at the day's
			// close.
			daily.setLeftQuantity(daily.getLeftQuantity() - number(row[2]));
		}
		rows = session.createQuery("select il.warehouse.id, il.itemKey.id, il.logType, sum(il.occurQuantity * il.incOrDec)"
				+ " from InventoryLog il where il.occurTime >= :start and il.occurTime < :end"
				+ " group by il.warehouse.id, il.itemKey.id, il.logType")
				.setParameter("start", start).setParameter("end", end).list();
		for (Object[] row : rows) {
			StorageDaily daily = daily(session, dailies, row, start, year, month);
			String type = (String) row[2];
			double quantity = number(row[3]);
			// Same key format as in daily(), so dayTotals and dailies line up per pair.
			String key = row[0] + ":" + row[1];
			// Every log type adds to the day total, including types that fill none of the columns
			// below.
			dayTotals.put(key, (dayTotals.containsKey(key) ? dayTotals.get(key) : 0D) + quantity);
			if ("RECEIVING".equals(type))
				daily.setInQuantity(daily.getInQuantity() + quantity);
			else if ("SHIPPING".equals(type))
				daily.setOutQuantity(daily.getOutQuantity() + quantity);
			else if ("PROCESS_DOWN".equals(type))
				daily.setProcessDownQuantity(daily.getProcessDownQuantity() + quantity);
			else if ("PROCESS_UP".equals(type))
				daily.setProcessUpQuantity(daily.getProcessUpQuantity() + quantity);
			else if ("COUNT_ADJUST".equals(type))
				daily.setCountAdjustQuantity(daily.getCountAdjustQuantity() + quantity);
			else if ("COMPANY_TRANS_IN".equals(type))
				daily.setCompanyTransInQuantity(daily.getCompanyTransInQuantity() + quantity);
			else if ("COMPANY_TRANS_OUT".equals(type))
				daily.setCompanyTransOutQuantity(daily.getCompanyTransOutQuantity() + quantity);
		}
		for (Map.Entry<String, StorageDaily> entry : dailies.entrySet()) {
			StorageDaily daily = entry.getValue();
			Double dayTotal = dayTotals.get(entry.getKey());
			// Example: current stock 100 with +30 logged after the day gives left 70; receiving
			// +20 and shipping -5 during the day give a day total of 15, so previous is 55.
			daily.setPreviousQuantity(daily.getLeftQuantity() - (dayTotal == null ? 0D : dayTotal));
			// 无库存且当日无发生的不记日结
			if (dayTotal == null && daily.getLeftQuantity() == 0 && daily.getPreviousQuantity() == 0)
				continue;
			session.save(daily);
		}
		// Marks the day's logs as summarized; this runs last, after the summaries are saved in the
		// same session.
		session.createQuery("update InventoryLog set computeDate = :start where occurTime >= :start and occurTime < :end")
				.setParameter("start", start).setParameter("end", end).executeUpdate();
	}

	private StorageDaily daily(Session session, Map<String, StorageDaily> dailies, Object[] row, Date date, int year,
			int month) {
		String key = row[0] + ":" + row[1];
		StorageDaily daily = dailies.get(key);
		if (daily == null) {
			daily = EntityFactory.getEntity(StorageDaily.class);
			// session.load returns a reference, possibly an uninitialized proxy, without selecting
			// the row.
			daily.setWarehouse(session.load(Warehouse.class, (Long) row[0]));
			daily.setItemKey(session.load(ItemKey.class, (Long) row[1]));
			daily.setComputeDate(date);
			daily.setComputeYear(year);
			daily.setComputeMonth(month);
			dailies.put(key, daily);
		}
		return daily;
	}

	private double number(Object value) {
		// SUM comes back null when every summed value is null, and that counts as 0.
		return value == null ? 0D : ((Number) value).doubleValue();
	}
}
