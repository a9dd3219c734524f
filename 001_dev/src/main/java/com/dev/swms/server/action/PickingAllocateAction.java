/*
 * Action holding a PickTicketManager and a WaveDocManager, both passed to the constructor and kept
 * in protected final fields for subclasses. It declares no operations of its own.
 */
package com.dev.swms.server.action;

import com.dev.energy.server.action.AbstractAction;
import com.dev.swms.server.service.shipping.PickTicketManager;
import com.dev.swms.server.service.shipping.WaveDocManager;

public class PickingAllocateAction extends AbstractAction {

	protected final PickTicketManager pickTicketManager;
	protected final WaveDocManager waveDocManager;

	public PickingAllocateAction(PickTicketManager pickTicketManager,
			WaveDocManager waveDocManager) {
		this.pickTicketManager = pickTicketManager;
		this.waveDocManager = waveDocManager;
	}
}
