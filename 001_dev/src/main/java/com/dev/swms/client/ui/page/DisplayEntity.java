/*
 * Holds one list row as a mutable GWT RPC bean: an id and four display strings, leftDis,
 * defaultLocation, position and mothed. Only IsSerializable is implemented, and the implicit
 * no-argument constructor lets serialization build the object before the setters fill it.
 */
package com.dev.swms.client.ui.page;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 策略列表的一行
 */
public class DisplayEntity implements IsSerializable {

	private Long id;
	private String leftDis;
	private String defaultLocation;
	private String position;
	private String mothed;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLeftDis() {
		return leftDis;
	}

	public void setLeftDis(String leftDis) {
		this.leftDis = leftDis;
	}

	public String getDefaultLocation() {
		return defaultLocation;
	}

	public void setDefaultLocation(String defaultLocation) {
		this.defaultLocation = defaultLocation;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getMothed() {
		return mothed;
	}

	public void setMothed(String mothed) {
		this.mothed = mothed;
	}
}
