/*
 * Paints table cells on alternating backgrounds, white on even rows and pale blue on odd ones,
 * leaving selected cells in the selection colour.
 */
package org.galbetec.ihm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cells of the library's list view: lines of alternate shades.
 */
public class MediaListRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Color ODD_ROW = new Color(235, 242, 250);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected) {
			// Set on every call because the one renderer label is reused; row is the view row, so
			// row 3 gets ODD_ROW and row 4 white.
			c.setBackground(row % 2 == 1 ? ODD_ROW : Color.WHITE);
		}
		return c;
	}
}
