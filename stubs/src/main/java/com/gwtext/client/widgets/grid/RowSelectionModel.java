/* Stand-in for GWT-Ext's com.gwtext.client.widgets.grid.RowSelectionModel (GWT-Ext is on no registry): the
   selected records of a grid. */
package com.gwtext.client.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import com.gwtext.client.data.Record;

public class RowSelectionModel {

	final List<Record> selections = new ArrayList<Record>();

	public int getCount() {
		return selections.size();
	}

	public Record[] getSelections() {
		return selections.toArray(new Record[selections.size()]);
	}

}
