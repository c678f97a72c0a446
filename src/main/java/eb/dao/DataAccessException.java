/*
 * Checked exception carrying only a message; ResultSetData.toBaseRowSet declares it.
 */
package eb.dao;

/**
 * 数据访问异常
 */
public class DataAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String msg) {
		super(msg);
	}
}
