/*
 * Holds column names and row value arrays in serializable form; toBaseRowSet wraps the same array
 * and list in a cursor.
 */
package eb.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 可序列化的查询结果：列名与各行的值
 */
public class ResultSetData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String[] columns;
	private final List<Object[]> rows = new ArrayList<Object[]>();

	public ResultSetData(String... columns) {
		this.columns = columns;
	}

	/**
	 * The varargs array is stored as given; row length is not checked, and values match columns by
	 * position.
	 */
	public void addRow(Object... values) {
		rows.add(values);
	}

	public BaseRowSet toBaseRowSet() throws DataAccessException {
		return new BaseRowSet(columns, rows);
	}
}
