/*
 * Declares allocation entry points for put-away and picking. The combined allocate call takes pick
 * tickets, wave documents, move documents or move-document details, and each narrower method names
 * one source.
 */
package com.dev.swms.server.service.task;

import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;

import java.util.Collection;
import java.util.List;

public interface AllocateManager {
    public void putawayAllocate(List<Long> moveDocIds);
    public void allocate(List<Long> pickTicketIds,List<Long> waveDocIds,List<Long> moveDocIds,Collection<AbstractMoveDocDetail> moveDocDetails);
    public void pickAllocate(List<Long> pickTicketIds);
    public void waveAllocate(List<Long> waveDocIds);
    public void moveAllocate(List<Long> moveDocIds);
}
