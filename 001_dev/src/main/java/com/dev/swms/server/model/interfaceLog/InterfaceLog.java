/*
 * Persistent record of one message exchange. It stores the sending and receiving systems and
 * parties, the request, response and processing times, the message type and function, the full
 * request and response text, a status, a file name, a reference number, the other side's log id
 * and an error text. It is a plain bean: every field has an unchecked getter and setter. No equals
 * or hashCode is declared here, so equality is whatever Entity or Object provides.
 */
package com.dev.swms.server.model.interfaceLog;

import com.dev.energy.server.model.Entity;

import java.util.Date;

/**
 * 接口日志（与 STMS 之间收发的报文）
 */
public class InterfaceLog extends Entity {

	private static final long serialVersionUID = 1L;

	private String fromSYS; // 发送系统
	private String request; // 发送方
	private String toSYS; // 接收系统
	private String response; // 接收方
	/**
	 * Three separate timestamps, each null until set; nothing here orders them or derives one from
	 * another.
	 */
	private Date requestTime; // 请求时间
	private Date responseTime; // 回复时间
	private Date dealTime; // 处理时间
	private String type; // 报文类型
	private String function; // 报文功能
	/**
	 * Holds whole message bodies as strings; nothing in this class limits their length.
	 */
	private String requestContent; // 请求报文
	private String responseContent; // 回复报文
	/**
	 * Free string; no fixed set of values is enforced in this class.
	 */
	private String status; // 状态
	private String fileName; // 文件名
	private String reference; // 参考号
	/**
	 * Boxed, so unlike a primitive long it can hold null.
	 */
	private Long logID; // 对方日志ID
	private String errorLog; // 错误信息

	public String getFromSYS() {
		return fromSYS;
	}

	public void setFromSYS(String fromSYS) {
		this.fromSYS = fromSYS;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getToSYS() {
		return toSYS;
	}

	public void setToSYS(String toSYS) {
		this.toSYS = toSYS;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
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

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public Long getLogID() {
		return logID;
	}

	public void setLogID(Long logID) {
		this.logID = logID;
	}

	public String getErrorLog() {
		return errorLog;
	}

	public void setErrorLog(String errorLog) {
		this.errorLog = errorLog;
	}
}
