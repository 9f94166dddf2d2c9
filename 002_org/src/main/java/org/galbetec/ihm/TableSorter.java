/*
 * Wraps another TableModel and presents its rows in sorted order without moving them. A lazily
 * built viewToModel array maps view rows to model rows; it is dropped on every model change and
 * every sorting change, and rebuilt on the next access. Reads, edits and editability all go
 * through modelIndex. Change events from the model are passed on, translated to a view row when a
 * single-row update cannot have changed the order.
 */
package org.galbetec.ihm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A sorted view of a table model: a click on a column header sorts on that column, ascending, then
 * descending, then not at all. Rows of the view are mapped to the model by modelIndex/viewIndex.
 */
public class TableSorter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * These values multiply the comparator's result: 1 keeps the natural order, -1 reverses it.
	 */
	public static final int DESCENDING = -1;

	public static final int NOT_SORTED = 0;

	public static final int ASCENDING = 1;

	private final TableModel tableModel;

	private int sortingColumn = -1;

	private int sortingStatus = NOT_SORTED;

	private boolean sortingEnabled = true;

	/** view row -> model row, null when not sorted */
	private Integer[] viewToModel;

	public TableSorter(TableModel tableModel, final JTableHeader header) {
		this.tableModel = tableModel;
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// rows may have come or gone: the order is computed again
				viewToModel = null;
				// A single-row update is forwarded as such only when it cannot move the row:
				// either nothing is sorted, or a column other than the sort column changed. Sorted
				// on column 2, an edit to column 0 of model row 7 goes out as an update of its
				// view row; an edit to column 2, or to all columns, forces a full refresh.
				if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0 && e.getFirstRow() == e.getLastRow()
						&& e.getFirstRow() != TableModelEvent.HEADER_ROW
						&& (sortingStatus == NOT_SORTED || (e.getColumn() != sortingColumn && e.getColumn() != TableModelEvent.ALL_COLUMNS))) {
					// viewIndex rebuilds the map cleared above, so the row is located against the
					// current data.
					int row = viewIndex(e.getFirstRow());
					fireTableChanged(new TableModelEvent(TableSorter.this, row, row, e.getColumn()));
				} else {
					fireTableDataChanged();
				}
			}
		});
		if (header != null) {
			header.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (!sortingEnabled) {
						return;
					}
					int column = header.columnAtPoint(e.getPoint());
					if (column == -1) {
						return;
					}
					// The clicked view column is turned into a model index, so sorting follows the
					// data after the user drags columns.
					column = header.getColumnModel().getColumn(column).getModelIndex();
					// Clicking a new column starts it from NOT_SORTED, so its first click sorts
					// ascending.
					int status = column == sortingColumn ? sortingStatus : NOT_SORTED;
					// ascending, descending, not sorted, ascending...
					status = status == NOT_SORTED ? ASCENDING : (status == ASCENDING ? DESCENDING : NOT_SORTED);
					setSortingStatus(column, status);
				}
			});
		}
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	/** The column sorted on, -1 when none. */
	public int getSortingColumn() {
		return sortingStatus == NOT_SORTED ? -1 : sortingColumn;
	}

	public int getSortingStatus(int column) {
		return column == sortingColumn ? sortingStatus : NOT_SORTED;
	}

	public void setSortingStatus(int column, int status) {
		sortingColumn = column;
		// An out-of-range column, such as clearSortingState's -1, leaves the table unsorted.
		sortingStatus = column < 0 || column >= tableModel.getColumnCount() ? NOT_SORTED : status;
		viewToModel = null;
		fireTableDataChanged();
	}

	public void clearSortingState() {
		setSortingStatus(-1, NOT_SORTED);
	}

	/** Lets a click on a header sort the table. */
	public void enableSorting() {
		sortingEnabled = true;
	}

	private Integer[] getViewToModel() {
		if (viewToModel == null) {
			int n = tableModel.getRowCount();
			viewToModel = new Integer[n];
			for (int i = 0; i < n; i++) {
				viewToModel[i] = i;
			}
			// Unsorted, the map is the identity: view row i is model row i.
			if (sortingStatus != NOT_SORTED) {
				Arrays.sort(viewToModel, new Comparator<Integer>() {
					public int compare(Integer r1, Integer r2) {
						// Values are read from the wrapped model in model-row terms; Arrays.sort
						// on objects is stable, so equal values keep model order.
						return sortingStatus * compareValues(tableModel.getValueAt(r1, sortingColumn), tableModel.getValueAt(r2, sortingColumn));
					}
				});
			}
		}
		return viewToModel;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static int compareValues(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			// null sorts before any value: compareValues(null, "a") is -1, so nulls come first
			// when ascending and last when descending.
			return o1 == null ? (o2 == null ? 0 : -1) : 1;
		}
		if (o1 instanceof String && o2 instanceof String) {
			return ((String) o1).compareToIgnoreCase((String) o2);
		}
		// Two values of the same Comparable class, such as two Integers, use their own order so 9
		// precedes 10; mixed classes fall back to text, where "10" precedes "9".
		if (o1 instanceof Comparable && o1.getClass().equals(o2.getClass())) {
			return ((Comparable) o1).compareTo(o2);
		}
		return o1.toString().compareToIgnoreCase(o2.toString());
	}

	public int modelIndex(int viewIndex) {
		return getViewToModel()[viewIndex];
	}

	/** The view row of a model row, -1 when there is none. */
	public int viewIndex(int modelIndex) {
		Integer[] map = getViewToModel();
		for (int i = 0; i < map.length; i++) {
			// The Integer is unboxed here, so the comparison is by number, not by reference.
			if (map[i] == modelIndex) {
				return i;
			}
		}
		return -1;
	}

	public int getRowCount() {
		// The count comes straight from the model; the map always matches it because any model
		// change discards the map.
		return tableModel.getRowCount();
	}

	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public Object getValueAt(int row, int column) {
		// row is a view row and is translated before the model is read.
		return tableModel.getValueAt(modelIndex(row), column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		tableModel.setValueAt(value, modelIndex(row), column);
	}
}
