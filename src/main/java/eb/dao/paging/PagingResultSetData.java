/*
 * Holds one page of query results as a ResultSetData, which getData returns unchanged.
 */
package eb.dao.paging;

import eb.dao.ResultSetData;

import java.io.Serializable;

/**
 * 分页查询的一页结果
 */
public class PagingResultSetData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ResultSetData data;

	public PagingResultSetData(ResultSetData data) {
		this.data = data;
	}

	public ResultSetData getData() {
		return data;
	}
}
