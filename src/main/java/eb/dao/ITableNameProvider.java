/*
 * Single-method contract that returns the database table name for the implementing object.
 */
package eb.dao;

/**
 * 提供实体对应的数据库表名
 */
public interface ITableNameProvider {

	String getDataBaseTableName();
}
