package org.galbetec.ihm;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.galbetec.data.MediaItem;
import org.galbetec.util.java.ClassUtil;

/**
 * Table of media items, a row an item and a column a property read by its getter; a column with a
 * setter can be edited, when editing is forced on (a long press in the library window).
 */
public class MediaItemTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the caller's Vector: add and remove change it directly and fire no table event.
	 */
	private final Vector<MediaItem> items;

	private final String[] columnsName;

	private final String[] getters;

	private final String[] setters;

	private boolean forceEdit = false;

	public MediaItemTableModel(Vector<MediaItem> items, String[] columnsName, String[] getterMethodNames, String[] setterMethodNames) {
		this.items = items;
		this.columnsName = columnsName;
		this.getters = getterMethodNames;
		this.setters = setterMethodNames;
	}

	public int getRowCount() {
		return items.size();
	}

	public int getColumnCount() {
		return columnsName.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnsName[column];
	}

	public Object getValueAt(int row, int column) {
		// Each read calls the getter by reflection.
		return ClassUtil.invokeMethod(items.get(row), getters[column]);
	}

	public MediaItem getMediaItem(int row) {
		return items.get(row);
	}

	/** The row of the item, -1 when it is not in the table. */
	public int getIndex(MediaItem item) {
		return items.indexOf(item);
	}

	public void addMediaItem(MediaItem item) {
		items.add(item);
	}

	public void removeMediaItem(MediaItem item) {
		items.remove(item);
	}

	public void forceEdit(boolean force) {
		this.forceEdit = force;
	}

	/** Whether the column has a setter, so that the cell can be edited at all. */
	public boolean canCellEdit(int row, int column) {
		// setters may be null or shorter than the columns; those columns stay read-only.
		return setters != null && column < setters.length && setters[column] != null;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// A setter alone does not open a cell to the user; forceEdit must be on too. setValueAt
		// checks only the setter.
		return forceEdit && canCellEdit(row, column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (!canCellEdit(row, column)) {
			return;
		}
		try {
			MediaItem item = items.get(row);
			Method setter = item.getClass().getMethod(setters[column], String.class);
			// null is written as "".
			setter.invoke(item, value == null ? "" : value.toString());
			fireTableRowsUpdated(row, row);
		} catch (Exception e) {
			System.out.println("MediaItemTableModel.setValueAt : " + setters[column] + " : " + e);
		}
	}
}
