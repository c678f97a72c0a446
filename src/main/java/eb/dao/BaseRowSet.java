/*
 * Walks column names and row arrays as a cursor: next advances an index that starts at -1, and the
 * typed getters find a column by case-insensitive name and read that position in the current row.
 */
package eb.dao;

import java.util.List;

/**
 * 按行读取的查询结果，next()前位于第一行之前
 */
public class BaseRowSet {

	private final String[] columns;
	private final List<Object[]> rows;
	private int index = -1;

	BaseRowSet(String[] columns, List<Object[]> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public boolean next() {
		// Stops at the last row without moving, so repeated calls after the end keep returning
		// false.
		if (index + 1 < rows.size()) {
			index++;
			return true;
		}
		return false;
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * 移到第row行(从0开始)
	 */
	public void move(int row) {
		// Sets the index directly; the getters then read that row, so row must be between 0 and
		// getRowCount()-1.
		index = row;
	}

	private Object get(String col) {
		// Linear scan on every read; when names repeat, the first match wins.
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equalsIgnoreCase(col)) {
				return rows.get(index)[i];
			}
		}
		throw new IllegalArgumentException("没有列：" + col);
	}

	public String getString(String col) {
		Object v = get(col);
		return v == null ? null : v.toString();
	}

	public short getShort(String col) {
		Object v = get(col);
		// A null value reads as 0 in the numeric getters; a non-Number value throws
		// ClassCastException.
		return v == null ? 0 : ((Number) v).shortValue();
	}

	public long getLong(String col) {
		Object v = get(col);
		return v == null ? 0 : ((Number) v).longValue();
	}
}
