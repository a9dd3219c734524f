/* Stand-in for the transport system's class com.dev.stms.server.model.message.TmsTask (not available):
 * a message waiting to be handled; messageId is the id of the object the message is about. */
package com.dev.stms.server.model.message;

import com.dev.energy.server.model.Entity;
import com.dev.stms.server.model.interfaceLog.InterfaceLog;

public class TmsTask extends Entity {

	private String type;
	/** READY, then done or FAIL */
	private String status;
	private Long messageId;

	public TmsTask() {
	}

	/** a READY task for a stored interface log */
	public TmsTask(InterfaceLog log) {
		this.type = log.getType();
		this.status = "READY";
		this.messageId = log.getId();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getMessageId() {
		return messageId;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}
}
