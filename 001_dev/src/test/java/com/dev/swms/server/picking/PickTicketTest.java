/*
 * Drives the pick ticket manager through a ticket's life across OPEN, ACTIVE, PREALLOCATE, CLOSE
 * and CANCEL, checking each result on the reloaded ticket and its rows. Tickets, lines and stock
 * come from the shared picking fixture, so each test starts on a fresh warehouse whose storage
 * locations A and B hold only the stock that test posts. The private helpers turn query results
 * into counts or short strings, so one assertion compares the status and all five quantities at
 * once. The pre-allocation tests depend on call order, because each ticket can reserve only what
 * earlier tickets left unreserved.
 */
package com.dev.swms.server.picking;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dev.swms.server.model.base.Location;
import com.dev.swms.server.model.base.PackageUnit;
import com.dev.swms.server.model.shipping.PickTicket;
import com.dev.swms.server.model.shipping.PickTicketDetail;
import com.dev.swms.server.model.shipping.PreAllocate;

/** Pick tickets and pre-allocation by lot. */
public class PickTicketTest extends PickingTestCase {

	private List<Long> ids(Long... ids) {
		return Arrays.asList(ids);
	}

	private int lines(Long ticketId) {
		// Counts detail rows rather than reading the order quantity, so two additions merged into
		// one line show as 1.
		return find("from PickTicketDetail d where d.pickTicket.id = :p0", ticketId).size();
	}

	/** "lot:quantity" of the ticket's PreAllocate rows. */
	private String preAllocates(Long ticketId) {
		PickTicket ticket = load(PickTicket.class, ticketId);
		List<PreAllocate> rows = find("from PreAllocate p where p.code = :p0", ticket.getCode());
		StringBuilder text = new StringBuilder();
		for (PreAllocate row : rows) {
			// The separator goes in only after the first value, so rows of 3 and 4 read "3.0 4.0"
			// and no rows read "". Every row must also carry the fixture item's lot, since all
			// stock is posted under that one item key.
			text.append(text.length() == 0 ? "" : " ").append(row.getPreAllocatedQuantity());
			assertEquals(itemKey.getLot(), row.getLot());
		}
		return text.toString();
	}

	private Map<Long, List<Object>> quantities(Long detailId, double quantity) {
		Map<Long, List<Object>> map = new HashMap<Long, List<Object>>();
		// The quantity is boxed as a Double in a one-element list keyed by the detail id, which is
		// the map shape the per-line preAllocate and unPreAllocate overloads take.
		map.put(detailId, Collections.<Object> singletonList(quantity));
		return map;
	}

	/** Store (code by bill type, first ship dock, OPEN), lines merge and change, activate, inactivate, cancel, delete. */
	public void testPickTicketLifeCycle() {
		Long id = openTicket();
		PickTicket ticket = load(PickTicket.class, id);
		assertTrue(ticket.getCode().startsWith(code + "SO-"));
		assertEquals(dock.getId(), ticket.getDock().getId());
		assertEquals(warehouse.getId(), ticket.getWarehouse().getId());
		// Two lines of the same item and unit, 4 and 2, are expected to merge into one line of 6
		// rather than make two rows.
		pickTicketManager.addPickTicketDetail(id, line(4));
		pickTicketManager.addPickTicketDetail(id, line(2));
		assertEquals(1, lines(id));
		assertEquals("OPEN 6.0/0.0/0.0/0.0/0.0", ticketState(id));
		PickTicketDetail change = line(5);
		// Giving the new line the existing detail's id makes the manager set that line to 5
		// instead of adding 5 to it.
		change.setId(detailId(id));
		pickTicketManager.addPickTicketDetail(id, change);
		assertEquals("OPEN 5.0/0.0/0.0/0.0/0.0", ticketState(id));

		pickTicketManager.activeAll(ids(id));
		assertEquals("ACTIVE", load(PickTicket.class, id).getStatus());
		// On an ACTIVE ticket neither cancel nor delete is expected to take effect, as the status
		// check after them shows.
		pickTicketManager.cancelAll(ids(id));
		pickTicketManager.deleteAll(ids(id));
		assertEquals("ACTIVE", load(PickTicket.class, id).getStatus());
		// Clearing the detail's old-record flag in its own transaction lets inactivation return
		// the ticket to OPEN and drop the line, leaving zero rows.
		tx(() -> commonDao.load(PickTicketDetail.class, detailId(id)).setOldRecord(false));
		pickTicketManager.inactiveAll(ids(id));
		assertEquals("OPEN", load(PickTicket.class, id).getStatus());
		assertEquals(0, lines(id));

		pickTicketManager.addPickTicketDetail(id, line(3));
		pickTicketManager.removePickTicketDetail(id, ids(detailId(id)));
		assertEquals(0, lines(id));
		pickTicketManager.cancelAll(ids(id));
		assertEquals("CANCEL", load(PickTicket.class, id).getStatus());
		// A fresh OPEN ticket, unlike the earlier ACTIVE one, is removed outright by deleteAll.
		Long other = openTicket();
		pickTicketManager.deleteAll(ids(other));
		assertNull(load(PickTicket.class, other));
	}

	/** A line needs a quantity and a unit of its item; a ticket needs a ship dock; only lines get activated. */
	public void testPickTicketRules() {
		Long id = openTicket();
		fails("docDetail.add.quantityError", () -> pickTicketManager.addPickTicketDetail(id, line(0)));
		// The unit comes from a second item of the same owner, so it does not belong to the line's
		// item and the add is refused with the mismatch key.
		PackageUnit otherUnit = inTransaction(s -> item(owner, code + "X", "EA").getMinPackageUnit());
		PickTicketDetail wrongUnit = line(1);
		wrongUnit.setPackageUnit(otherUnit);
		fails("docDetail.itemPackageUnit.disMatch", () -> pickTicketManager.addPickTicketDetail(id, wrongUnit));
		// Both adds were refused, so the ticket has no line and activation leaves it OPEN.
		pickTicketManager.activeAll(ids(id));
		assertEquals("OPEN", load(PickTicket.class, id).getStatus());

		// Turning the only ship dock into a storage location leaves no dock for a new ticket, so
		// storing one fails.
		tx(() -> commonDao.load(Location.class, dock.getId()).setType("STORAGE"));
		fails("loc.add.Error", () -> openTicket());
	}

	/** Plan shipping of an OPEN ticket (dock and dates); close releases it with its pre-allocation. */
	public void testPlanShippingAndClose() {
		Long id = openTicket();
		// The planned window is one hour, 3600000 ms; the same two dates passed in reverse order
		// are refused.
		Date from = new Date(), to = new Date(from.getTime() + 3600000L);
		pickTicketManager.willShip(ids(id), a.getId(), from, to);
		PickTicket ticket = load(PickTicket.class, id);
		assertEquals(a.getId(), ticket.getDock().getId());
		assertEquals(from.getTime(), ticket.getShipDateStart().getTime());
		assertEquals(to.getTime(), ticket.getShipDateEnd().getTime());
		fails("pickTicket.willship.date.error", () -> pickTicketManager.willShip(ids(id), a.getId(), to, from));

		stock(a, 10);
		Long active = ticket(4);
		// Planning is refused once the ticket is ACTIVE.
		fails("pickTicket.willship.error", () -> pickTicketManager.willShip(ids(active), a.getId(), from, to));
		// Reserving and then giving everything back leaves the ticket closable, and no PreAllocate
		// rows remain after the close.
		pickTicketManager.preAllocate(active);
		pickTicketManager.unPreAllocate(active);
		pickTicketManager.closeAll(ids(active));
		assertEquals("CLOSE", load(PickTicket.class, active).getStatus());
		assertEquals("", preAllocates(active));
		Long preAllocated = ticket(4);
		pickTicketManager.preAllocate(preAllocated);
		// A ticket still holding its reservation is not closed and stays PREALLOCATE.
		pickTicketManager.closeAll(ids(preAllocated));
		assertEquals("PREALLOCATE", load(PickTicket.class, preAllocated).getStatus());
	}

	/** Pre-allocation reserves the stock's lot, for whole tickets, by ids, or per line; un-pre-allocation gives it back. */
	public void testPreAllocate() {
		// Ten EA in all: 6 in A and 4 in B.
		stock(a, 6);
		stock(b, 4);
		Long first = ticket(7);
		// The first ticket takes 7 of the 10, leaving 3, and its line records the stock's lot.
		assertTrue(pickTicketManager.preAllocate(first));
		assertEquals("PREALLOCATE 7.0/7.0/0.0/0.0/0.0", ticketState(first));
		assertEquals("7.0", preAllocates(first));
		PickTicketDetail detail = load(PickTicketDetail.class, detailId(first));
		assertEquals(itemKey.getLot(), detail.getPreAllocatedLot());

		Long second = ticket(5);
		// Reserving by id list, the second ticket asks for 5 and gets the remaining 3. It still
		// counts as PREALLOCATE although it is 2 short.
		pickTicketManager.preAllocate(ids(second));
		assertEquals("PREALLOCATE 5.0/3.0/0.0/0.0/0.0", ticketState(second));
		Long third = ticket(2);
		// Nothing is left for the third ticket, so preAllocate returns false and the ticket stays
		// ACTIVE with 0 reserved.
		assertFalse(pickTicketManager.preAllocate(third));
		assertEquals("ACTIVE 2.0/0.0/0.0/0.0/0.0", ticketState(third));

		// Giving back 2 of the first line's 7 leaves it holding 5 and frees 2, of which the third
		// ticket then reserves 1.
		pickTicketManager.unPreAllocate(first, quantities(detailId(first), 2));
		assertEquals("PREALLOCATE 7.0/5.0/0.0/0.0/0.0", ticketState(first));
		assertEquals("5.0", preAllocates(first));
		pickTicketManager.preAllocate(third, quantities(detailId(third), 1));
		assertEquals("PREALLOCATE 2.0/1.0/0.0/0.0/0.0", ticketState(third));
		// A full give-back returns true, puts the ticket back to ACTIVE and removes its
		// PreAllocate rows.
		assertTrue(pickTicketManager.unPreAllocate(first));
		assertEquals("ACTIVE 7.0/0.0/0.0/0.0/0.0", ticketState(first));
		assertEquals("", preAllocates(first));
		pickTicketManager.unPreAllocate(ids(second));
		assertEquals("ACTIVE 5.0/0.0/0.0/0.0/0.0", ticketState(second));
	}

	/** A line takes no more than its unreserved quantity, and gives back no more than it holds. */
	public void testPreAllocateLimits() {
		stock(a, 10);
		Long id = ticket(4);
		// Even with 10 in stock, the line of 4 cannot take 5: the limit is the line's unreserved
		// quantity, not the stock.
		fails("preAlloate.quantity.error", () -> pickTicketManager.preAllocate(id, quantities(detailId(id), 5)));
		pickTicketManager.preAllocate(id, quantities(detailId(id), 3));
		// After 3 are reserved, giving back 4 exceeds what the line holds and fails, leaving the
		// state at 4/3.
		fails("unPreAlloate.quantity.error", () -> pickTicketManager.unPreAllocate(id, quantities(detailId(id), 4)));
		assertEquals("PREALLOCATE 4.0/3.0/0.0/0.0/0.0", ticketState(id));
	}
}
