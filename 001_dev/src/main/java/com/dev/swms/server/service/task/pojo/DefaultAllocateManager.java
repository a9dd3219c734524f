/*
 * Routes allocation requests to two allocators and records each returned message through
 * LocalizedMessage. Put-away goes to PutawayAllocator, one move document at a time. Every other
 * kind goes to AutoAllocator, which is called with one of its four source arguments set and the
 * rest null. The pick, wave and move methods only fill their own slot of allocate.
 */
package com.dev.swms.server.service.task.pojo;

import com.dev.energy.server.util.LocalizedMessage;
import com.dev.swms.server.model.abstractEntity.AbstractMoveDocDetail;
import com.dev.swms.server.service.picking.allocate.AutoAllocator;
import com.dev.swms.server.service.receiving.PutawayAllocator;
import com.dev.swms.server.service.task.AllocateManager;

import java.util.Collection;
import java.util.List;

public class DefaultAllocateManager implements AllocateManager {

    protected final PutawayAllocator putawayAllocator;
    protected final AutoAllocator autoAllocator;

    public DefaultAllocateManager(PutawayAllocator putawayAllocator,
                                  AutoAllocator autoAllocator) {
        this.putawayAllocator = putawayAllocator;
        this.autoAllocator = autoAllocator;
    }

    @Override
    public void putawayAllocate(List<Long> moveDocIds) {
        // Each move document is allocated on its own and adds its own message. An empty list adds
        // nothing, and a null list throws NullPointerException from the loop.
        for (Long id : moveDocIds) {
            String message = putawayAllocator.allocate(id);
            LocalizedMessage.addLocalizedMessage(message);
        }
    }

    @Override
    public void allocate(List<Long> pickTicketIds, List<Long> waveDocIds,List<Long> moveDocIds,Collection<AbstractMoveDocDetail> moveDocDetails) {
        // The chain is else-if, so only the first non-null argument is used. With both
        // pickTicketIds and waveDocIds given, only the pick tickets are allocated. An empty but
        // non-null pickTicketIds also ends the chain, so nothing is allocated. If all four
        // arguments are null, nothing happens.
        if(pickTicketIds!=null){
            for (Long pickTicketId : pickTicketIds) {
                LocalizedMessage.addLocalizedMessage(autoAllocator.allocate(pickTicketId,null,null,null));
            }
        }else if(waveDocIds!=null){
            for (Long waveDocId : waveDocIds) {
                LocalizedMessage.addLocalizedMessage(autoAllocator.allocate(null,waveDocId,null,null));
            }
        }else if(moveDocIds!=null){
            for (Long moveDocId : moveDocIds) {
                LocalizedMessage.addLocalizedMessage(autoAllocator.allocate(null,null,moveDocId,null));
            }
        }else if(moveDocDetails!=null){
            // Details go to the allocator as one whole collection, so only one message is added,
            // unlike the per-id loops above.
            LocalizedMessage.addLocalizedMessage(autoAllocator.allocate(null,null,null,moveDocDetails));
        }
    }

    @Override
    public void pickAllocate(List<Long> pickTicketIds) {
        this.allocate(pickTicketIds,null,null,null);
    }

    @Override
    public void waveAllocate(List<Long> waveDocIds) {
        this.allocate(null,waveDocIds,null,null);
    }

    @Override
    public void moveAllocate(List<Long> moveDocIds) {
        this.allocate(null,null,moveDocIds,null);
    }
}
