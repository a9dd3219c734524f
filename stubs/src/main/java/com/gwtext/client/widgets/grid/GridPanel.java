/* Stand-in for GWT-Ext's com.gwtext.client.widgets.grid.GridPanel (GWT-Ext is on no registry): a panel showing
   the records of a store as a table by a column model (a value that is a widget is shown as such). A click
   selects a row, Ctrl+click adds or removes one; a right click tells the listeners. */
package com.gwtext.client.widgets.grid;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable.Cell;
import com.google.gwt.user.client.ui.Widget;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.data.Record;
import com.gwtext.client.data.Store;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.grid.event.GridListenerAdapter;

/**
 * Builds its table only when setStore or setColumnModel is called and never follows later changes
 * to the store, unlike GWT-Ext, whose grid redraws when records are added, removed, updated or
 * loaded.
 */
public class GridPanel extends Panel {

	private final FlexTable table = new FlexTable();

	private final RowSelectionModel selectionModel = new RowSelectionModel();

	private final List<GridListenerAdapter> listeners = new ArrayList<GridListenerAdapter>();

	private Store store;

	private ColumnModel columnModel;

	public GridPanel() {
		table.setStyleName("gx-grid");
		body.addStyleName("gx-scroll");
		body.add(table);
		table.addClickHandler(event -> {
			Cell cell = table.getCellForEvent(event);
			if (cell != null && cell.getRowIndex() > 0) {
				// Shift+click acts as a plain click here, unlike GWT-Ext, where it selects the
				// range from the last selected row.
				select(cell.getRowIndex() - 1, event.isControlKeyDown() || event.isMetaKeyDown());
			}
		});
		addDomHandler((ContextMenuHandler) event -> {
			EventObject e = new EventObject(event.getNativeEvent());
			for (GridListenerAdapter listener : listeners) {
				listener.onContextMenu(e);
			}
		}, ContextMenuEvent.getType());
	}

	public void setStore(Store store) {
		this.store = store;
		render();
	}

	public void setColumnModel(ColumnModel columnModel) {
		this.columnModel = columnModel;
		render();
	}

	public RowSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public void addGridListener(GridListenerAdapter listener) {
		listeners.add(listener);
	}

	public void setStripeRows(boolean stripeRows) {
		table.setStyleName("gx-grid-striped", stripeRows);
	}

	/** The frame look of GWT-Ext has no counterpart in the stand-in. */
	public void setFrame(boolean frame) {
	}

	private List<ColumnConfig> visibleColumns() {
		List<ColumnConfig> columns = new ArrayList<ColumnConfig>();
		for (BaseColumnConfig column : columnModel.getColumns()) {
			if (column instanceof ColumnConfig && !((ColumnConfig) column).isHidden()) {
				columns.add((ColumnConfig) column);
			}
		}
		return columns;
	}

	private void render() {
		table.removeAllRows();
		selectionModel.selections.clear();
		if (store == null || columnModel == null) {
			return;
		}
		List<ColumnConfig> columns = visibleColumns();
		for (int c = 0; c < columns.size(); c++) {
			table.setText(0, c, columns.get(c).getHeader());
			table.getColumnFormatter().setWidth(c, columns.get(c).getWidth() + "px");
		}
		table.getRowFormatter().setStyleName(0, "gx-grid-head");
		Record[] records = store.getRecords();
		for (int r = 0; r < records.length; r++) {
			for (int c = 0; c < columns.size(); c++) {
				Object value = records[r].getAsObject(columns.get(c).getDataIndex());
				if (value instanceof Widget) {
					table.setWidget(r + 1, c, (Widget) value);
				} else {
					table.setText(r + 1, c, value == null ? "" : String.valueOf(value));
				}
			}
		}
	}

	private void select(int row, boolean add) {
		Record record = store.getRecords()[row];
		List<Record> selections = selectionModel.selections;
		if (!add) {
			selections.clear();
			selections.add(record);
		} else if (!selections.remove(record)) {
			selections.add(record);
		}
		Record[] records = store.getRecords();
		for (int r = 0; r < records.length; r++) {
			if (selections.contains(records[r])) {
				table.getRowFormatter().addStyleName(r + 1, "gx-grid-selected");
			} else {
				table.getRowFormatter().removeStyleName(r + 1, "gx-grid-selected");
			}
		}
	}

}
