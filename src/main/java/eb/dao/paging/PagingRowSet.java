package eb.dao.paging;

/**
 * 分页查询的行集
 */
public class PagingRowSet {
}
