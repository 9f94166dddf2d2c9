package org.galbetec.ihm;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.galbetec.util.java.ClassUtil;

/**
 * Edit table of one or several media items: a row an attribute, its title then its value. Where
 * the items differ, the value is empty and left as it is unless the user types one. validate()
 * writes the values back into every item.
 */
public class MediaItemEditTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final Vector<?> items;

	private final String[] titles;

	private final String[] getters;

	private final String[] setters;

	/** the value of each row, null where the items differ and nothing was typed */
	private final Object[] values;

	/**
	 * multiValue marks rows where the items differ, and changed marks rows the user typed in. A
	 * row counts as differing only while it is both.
	 */
	private final boolean[] multiValue;

	private final boolean[] changed;

	public MediaItemEditTableModel(Vector<?> items, String[] titles, String[] getters, String[] setters) {
		this.items = items;
		this.titles = titles;
		this.getters = getters;
		this.setters = setters;
		values = new Object[titles.length];
		multiValue = new boolean[titles.length];
		changed = new boolean[titles.length];
		for (int row = 0; row < titles.length; row++) {
			Object first = null;
			for (int i = 0; i < items.size(); i++) {
				// Every getter is called on every item, so the cost grows with rows times items.
				Object value = ClassUtil.invokeMethod(items.get(i), getters[row]);
				if (i == 0) {
					first = value;
				} else if (first == null ? value != null : !first.equals(value)) {
					multiValue[row] = true;
				}
			}
			// A single item never differs. With no items, every value is null.
			values[row] = multiValue[row] ? null : first;
		}
	}

	public int getRowCount() {
		return titles.length;
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Propriété" : "Valeur";
	}

	public Object getValueAt(int row, int column) {
		if (column == 0) {
			return titles[row];
		}
		return values[row] == null ? "" : values[row];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1 && setters[row] != null;
	}

	/** A null value, or an empty one on a differing cell not yet typed in, changes nothing. */
	@Override
	public void setValueAt(Object value, int row, int column) {
		// An empty text on an untouched differing row is ignored. Leaving that cell without typing
		// does not blank every item.
		if (column != 1 || value == null || (multiValue[row] && !changed[row] && "".equals(value))) {
			return;
		}
		values[row] = value;
		changed[row] = true;
		fireTableCellUpdated(row, column);
	}

	public boolean isMultiValueAt(int row) {
		return multiValue[row] && !changed[row];
	}

	/** The value shown for the attribute of this getter, "" where the items differ. */
	public String getValue(String getter) {
		for (int row = 0; row < getters.length; row++) {
			if (getters[row].equals(getter)) {
				return values[row] == null ? "" : values[row].toString();
			}
		}
		return "";
	}

	/** Writes the values into the items: every changed row, and every shared one. */
	public void validate() {
		for (int row = 0; row < titles.length; row++) {
			// Skipped rows: those with no setter, those whose shared value is null, and differing
			// rows nobody typed in. Shared rows left as read are still written back.
			if (setters[row] == null || values[row] == null || (multiValue[row] && !changed[row])) {
				continue;
			}
			for (Object item : items) {
				try {
					// The setter is looked up with a String parameter and given toString(), so a
					// value read as a number is written as its text. A failing setter is only
					// logged; the remaining items and rows are still written.
					Method setter = item.getClass().getMethod(setters[row], String.class);
					setter.invoke(item, values[row].toString());
				} catch (Exception e) {
					System.out.println("MediaItemEditTableModel.validate : " + setters[row] + " : " + e);
				}
			}
		}
	}
}
