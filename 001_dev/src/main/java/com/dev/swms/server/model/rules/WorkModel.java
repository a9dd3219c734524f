package com.dev.swms.server.model.rules;

/**
 * Two string codes for work models: by pick ticket or by pick batch.
 */
public interface WorkModel {

	String PickTicketModel = "PICK_TICKET_MODEL";

	String PickBatchModel = "PICK_BATCH_MODEL";

}
