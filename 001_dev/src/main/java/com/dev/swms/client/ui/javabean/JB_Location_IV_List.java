/*
 * Wraps JB_Location_IV cells as one chart row; add appends in call order, so getList returns the
 * cells in the order they were added.
 */
package com.dev.swms.client.ui.javabean;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 库容图的一行
 */
public class JB_Location_IV_List implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<JB_Location_IV> list = new ArrayList<JB_Location_IV>();

	public JB_Location_IV_List() {
	}

	public void add(JB_Location_IV iv) {
		list.add(iv);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it change this row.
	 */
	public ArrayList<JB_Location_IV> getList() {
		return list;
	}
}
