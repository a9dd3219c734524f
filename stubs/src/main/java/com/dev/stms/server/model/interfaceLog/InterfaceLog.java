/* Stand-in for the transport system's class com.dev.stms.server.model.interfaceLog.InterfaceLog (not available;
 * distinct from the WMS class of the same name): one message exchanged with the other system. */
package com.dev.stms.server.model.interfaceLog;

import java.util.Date;

import com.dev.energy.server.model.Entity;

public class InterfaceLog extends Entity {

	private String fromSYS;
	private String toSYS;
	/** sender */
	private String request;
	/** receiver */
	private String response;
	private String type;
	private String function;
	private String requestContent;
	private String responseContent;
	private String reference;
	private String status;
	private String fileName;
	private String errorLog;
	private Date requestTime;
	private Date responseTime;
	private Date dealTime;
	/** id of the log on the other system's side */
	private Long logID;

	public String getFromSYS() {
		return fromSYS;
	}

	public void setFromSYS(String fromSYS) {
		this.fromSYS = fromSYS;
	}

	public String getToSYS() {
		return toSYS;
	}

	public void setToSYS(String toSYS) {
		this.toSYS = toSYS;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getRequestContent() {
		return requestContent;
	}

	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}

	public String getResponseContent() {
		return responseContent;
	}

	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getErrorLog() {
		return errorLog;
	}

	public void setErrorLog(String errorLog) {
		this.errorLog = errorLog;
	}

	public Date getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}

	public Date getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(Date responseTime) {
		this.responseTime = responseTime;
	}

	public Date getDealTime() {
		return dealTime;
	}

	public void setDealTime(Date dealTime) {
		this.dealTime = dealTime;
	}

	public Long getLogID() {
		return logID;
	}

	public void setLogID(Long logID) {
		this.logID = logID;
	}
}
