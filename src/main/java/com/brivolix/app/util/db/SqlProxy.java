/*
 * Wraps one JDBC connection to a SQLDroid database file and keeps the latest statement and result
 * set between calls. A caller opens it, runs SQL through executeStatement, execute, query or
 * update, then reads rows with readRow or readRows. Each new statement first closes the previous
 * statement and result set, so only one result can be read at a time, and rowCount and columnCount
 * describe that result. close releases everything and can be called repeatedly.
 */
package com.brivolix.app.util.db;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据库访问代理操作类；
 * 
 * 主要用于错误捕获以及基础操作封装；
 */
@SuppressLint("DefaultLocale")
public class SqlProxy {

	private Connection connection = null;
	private Statement statement = null;
	private ResultSet resultSet = null;
	/**
	 * Rows in the current result set: 0 when there is none, or Integer.MAX_VALUE when the driver
	 * cannot count them in advance.
	 */
	private int rowCount = 0;
	private int columnCount = 0;
	/**
	 * True only between execute assigning params and the resetState inside executeStatement, so
	 * that this reset keeps the command's map; executeStatement sets it back to false right
	 * afterwards.
	 */
	private boolean keepParams = false;
	/**
	 * Holds the SqlCommand's own values map rather than a copy, so clear() in close or resetState
	 * empties that command's map.
	 */
	private Map<String, Object> params = null;

	public SqlProxy() {
	}

	/**
	 * 打开数据库访问通道；
	 * 
	 * @param filename 应用数据目录名，数据库位于 /data/data/{filename}/sqldroid.db；
	 * @throws Exception
	 */
	public void open(String filename) throws Exception {

		// Closing first lets open be called again on a live proxy without leaving the old
		// connection open.
		close();

		// Loading the driver by name registers SQLDroid with DriverManager (once, from its static
		// initializer) before the jdbc:sqldroid URL is resolved.
		Class.forName("org.sqldroid.SQLDroidDriver");
		connection = DriverManager.getConnection("jdbc:sqldroid:" + "/data/data/" + filename + "/sqldroid.db");
		// With auto-commit on, every executed statement commits on its own.
		connection.setAutoCommit(true);
	}

	/**
	 * 关闭并释放数据库连接通道相关资源；
	 */
	public void close() {

		keepParams = false;
		if (params != null) {
			params.clear();
			params = null;
		}

		if (resultSet != null) {
			rowCount = 0;
			columnCount = 0;
			// Each close failure is swallowed so the remaining resources are still released and
			// their fields set to null.
			try {
				resultSet.close();
			} catch (Exception e) {
			}
			resultSet = null;
		}

		if (statement != null) {
			try {
				statement.close();
			} catch (Exception e) {
			}
			statement = null;
		}

		if (connection != null) {
			try {
				connection.close();
			} catch (Exception ex) {
			}
			connection = null;
		}
	}

	/**
	 * 重置数据库访问通道；
	 * 
	 * @throws Exception
	 */
	private void resetState() throws Exception {

		// Unlike close, this lets close failures propagate, and it ends by requiring a connection,
		// so executeStatement fails if called before open or after close.
		if (!keepParams) {
			if (params != null) {
				params.clear();
				params = null;
			}
		}

		if (resultSet != null) {
			rowCount = 0;
			columnCount = 0;
			resultSet.close();
			resultSet = null;
		}

		if (statement != null) {
			statement.close();
			statement = null;
		}

		if (connection == null) {
			throw new Exception("No connection has been created !");
		}
	}

	/**
	 * 执行 SQL 语句；
	 * 
	 * 有结果集时返回结果集行数，否则返回受此语句影响的行数；
	 * 
	 * @return 结果行数；
	 * @throws Exception
	 */
	public int executeStatement(String sql, Object[] params) throws Exception {

		resetState();

		keepParams = false;
		try {
			// A scrollable result lets the row count be found up front and lets readRow jump to
			// any row; a driver that rejects it gets a forward-only statement instead.
			statement = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (Throwable ex) {
			statement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		}

		// Parameter indexes are 1-based in JDBC, hence i + 1; a null element is bound as SQL NULL.
		if (params != null) {

			PreparedStatement pStatement = (PreparedStatement) statement;

			// 绑定数据参数；
			for (int i = 0; i < params.length; i++) {

				// Each element is bound according to its runtime class, in the order checked
				// below; a Character is bound as a one-character string, and a class not listed
				// aborts the statement with an exception naming that class.
				if (params[i] == null) {
					pStatement.setNull(i + 1, Types.NULL);
				} else if (Boolean.class.isInstance(params[i])) {
					pStatement.setBoolean(i + 1, Boolean.parseBoolean(params[i].toString()));
				} else if (Byte.class.isInstance(params[i])) {
					pStatement.setByte(i + 1, Byte.parseByte(params[i].toString()));
				} else if (byte[].class.isInstance(params[i])) {
					pStatement.setBytes(i + 1, (byte[]) params[i]);
				} else if (Character.class.isInstance(params[i])) {
					pStatement.setString(i + 1, String.valueOf(params[i]));
				} else if (String.class.isInstance(params[i])) {
					pStatement.setString(i + 1, String.valueOf(params[i]));
				} else if (Short.class.isInstance(params[i])) {
					pStatement.setShort(i + 1, Short.parseShort(params[i].toString()));
				} else if (Integer.class.isInstance(params[i])) {
					pStatement.setInt(i + 1, Integer.parseInt(params[i].toString()));
				} else if (Long.class.isInstance(params[i])) {
					pStatement.setLong(i + 1, Long.parseLong(params[i].toString()));
				} else if (Float.class.isInstance(params[i])) {
					pStatement.setFloat(i + 1, Float.parseFloat(params[i].toString()));
				} else if (Double.class.isInstance(params[i])) {
					pStatement.setDouble(i + 1, Double.parseDouble(params[i].toString()));
				} else if (BigDecimal.class.isInstance(params[i])) {
					pStatement.setBigDecimal(i + 1, new BigDecimal(params[i].toString()));
				} else if (java.sql.Date.class.isInstance(params[i])) {
					pStatement.setDate(i + 1, java.sql.Date.valueOf(params[i].toString()));
				} else if (java.sql.Time.class.isInstance(params[i])) {
					pStatement.setTime(i + 1, java.sql.Time.valueOf(params[i].toString()));
				} else if (java.sql.Timestamp.class.isInstance(params[i])) {
					pStatement.setTimestamp(i + 1, java.sql.Timestamp.valueOf(params[i].toString()));
				} else {
					throw new Exception("SQL\u53c2\u6570\u4e2d\u5305\u542b\u4e0d\u652f\u6301\u7684\u81ea\u52a8\u6620\u5c04\u6570\u636e\u7c7b\u578b\uff1a" + params[i].getClass().getSimpleName());
				}
			}
		}

		// execute() returns true when the statement produced a result set, as a SELECT does;
		// otherwise the update count is used.
		if (((PreparedStatement) statement).execute()) {

			resultSet = statement.getResultSet();
			if (resultSet != null) {
				try {
					// Counts rows by jumping to the last one: with three rows getRow() reports 3,
					// then beforeFirst rewinds so absolute(1) or next() reads row one.
					resultSet.last();
					rowCount = resultSet.getRow();
					resultSet.beforeFirst();
				} catch (Throwable e) {
					// 不支持滚动的结果集无法预知行数；
					rowCount = Integer.MAX_VALUE;
				}

				columnCount = resultSet.getMetaData().getColumnCount();

				return rowCount;
			}
		}

		// This local shadows the field, so after an update the field keeps the 0 left by
		// resetState and getRowCount() reports no rows; getUpdateCount() gives -1 when there is no
		// count, and that is returned as 0.
		int rowCount = statement.getUpdateCount();
		if (rowCount < 0)
			rowCount=0;

		return rowCount;
	}

	/**
	 * 执行特定 SQL；
	 *
	 * @param command 相关 SQL 语句；
	 * @return 结果行数；
	 * @throws Exception
	 */
	public int execute(SqlCommand command) throws Exception {

		// The map is assigned and marked to be kept before executeStatement runs, so its
		// resetState does not drop the map.
		params=command.getValues();
		keepParams=true;

		return executeStatement(command.getSql(), command.getParams());
	}


	/**
	 * 获取数据行数；
	 * 
	 * @return 数据行数；
	 */
	public int getRowCount() {

		return this.rowCount;
	}

	/**
	 * 读取指定位置的数据集包含数据表行；
	 * 
	 * @param row
	 *            缓存区实例；
	 * @param rowIndex
	 *            需要获取的数据行顺序号；
	 */
	public Map<String, Object> readRow(Map<String, Object> row, int rowIndex) throws Exception {

		// Without a caller map a ConcurrentHashMap is used, which rejects null values; the null
		// replacements below keep put from failing.
		if (row == null)
			row = new ConcurrentHashMap<String, Object>();

		// rowIndex is 0-based; at or past the count there is no row, so null is returned.
		if (rowIndex >= getRowCount())
			return null;

		if (this.resultSet != null) {

			try {
				// absolute() is 1-based, so index 0 becomes row 1.
				rowIndex++;

				// A driver that cannot position answers false; the rows are then read in order.
				if (!this.resultSet.absolute(rowIndex)) throw new Exception("absolute");
			} catch (Throwable e) {
				// The fallback just moves to the next row, so on a forward-only result rowIndex is
				// ignored and rows must be read in order from the first.
				if (!this.resultSet.next()) {
					return null;
				}
			}

			ResultSetMetaData rsMetaData = this.resultSet.getMetaData();
			for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {

				String columnLabel = rsMetaData.getColumnLabel(i);
				// The label, which is an AS alias when one is given, becomes the map key; the
				// plain column name is used only when the label is empty.
				if (columnLabel == null || columnLabel.length() < 1) {
					columnLabel = rsMetaData.getColumnName(i);
				}

				int columnType = rsMetaData.getColumnType(i);

				// 将 SQL 列类型映射为对应的 Java 对象；
				if (columnType == Types.TINYINT) {
					// -6
					row.put(columnLabel, this.resultSet.getByte(i));
				} else if (columnType == Types.SMALLINT) {
					// 5
					row.put(columnLabel, this.resultSet.getShort(i));
				} else if (columnType == Types.INTEGER) {
					// 4
					row.put(columnLabel, this.resultSet.getInt(i));
				} else if (columnType == Types.BIGINT) {
					// -5
					row.put(columnLabel, this.resultSet.getLong(i));
				} else if (columnType == Types.REAL
					|| columnType == Types.FLOAT) {
					// 6
					// 7
					row.put(columnLabel, this.resultSet.getFloat(i));
				} else if (columnType == Types.DOUBLE) {
					// 8
					row.put(columnLabel, this.resultSet.getDouble(i));
				} else if (columnType == Types.NUMERIC
						|| columnType == Types.DECIMAL) {
					// 3
					// 2
					BigDecimal value = this.resultSet.getBigDecimal(i);
					// A NULL decimal becomes 0; the object types below likewise map NULL to an
					// empty string, to Date, Time or Timestamp at epoch 0, or to an empty byte
					// array.
					if (value == null) {
						value = new BigDecimal(0);
					}
					row.put(columnLabel, value);
				} else if (columnType == Types.BIT) {
					// -7
					row.put(columnLabel, resultSet.getBoolean(i));
				} else if (columnType == Types.CHAR
					|| columnType == Types.VARCHAR
					|| columnType == Types.NVARCHAR
					|| columnType == Types.LONGVARCHAR
					|| columnType == Types.CLOB) {
					// 1
					// 12
					// -9
					// -1
					// 2005
					String value = resultSet.getString(i);
					if (value == null)
						value = "";

					row.put(columnLabel, value);

				} else if (columnType == Types.DATE) {
					// 91
					Date value = this.resultSet.getDate(i);
					if (value == null)
						value = new Date(0);
					row.put(columnLabel, value);
				} else if (columnType == Types.TIME) {
					// 92
					java.sql.Time value = this.resultSet.getTime(i);
					if (value == null)
						value = new Time(0);
					row.put(columnLabel, value);
				} else if (columnType == Types.TIMESTAMP) {
					// 93
					java.sql.Timestamp value = this.resultSet.getTimestamp(i);
					if (value == null)
						value = new Timestamp(0);
					row.put(columnLabel, value);
				} else if (columnType == Types.BINARY
						|| columnType == Types.VARBINARY
						|| columnType == Types.LONGVARBINARY
						|| columnType == Types.BLOB) {
					// -2
					// -3
					// -4
					// 2004
					byte[] value = this.resultSet.getBytes(i);
					if (value == null)
						value = new byte[0];
					row.put(columnLabel, value);
				} else {
					// Any other column type aborts reading the whole row, with the numeric type
					// code in the message.
					throw new Exception("SQL\u7ed3\u679c\u96c6\u4e2d\u5305\u542b\u4e0d\u652f\u6301\u7684\u81ea\u52a8\u6620\u5c04\u6570\u636e\u7c7b\u578b\uff1a" + columnType);
				}
			}
		}

		return row;
	}

	/**
	 * 读取当前数据集包含的所有数据表行；
	 *
	 * @param result
	 *            缓存区实例；
	 */
	public List<Map<String, Object>> readRows(List<Map<String, Object>> result) throws Exception {

		if (result == null) {
			result = new CopyOnWriteArrayList<Map<String, Object>>();
		}

		// 转换结果集各行数据；
		if (resultSet != null) {
			// Stops at the first null row, which is how reading ends when rowCount is
			// Integer.MAX_VALUE for a result that could not be counted.
			for (int i = 0; i < getRowCount(); i++) {

				Map<String, Object> row = readRow(null,i);
				if (row == null)
					break;

				result.add(row);
			}
		}

		return result;
	}

	/**
	 * 执行数据库读取操作；
	 * 
	 * @param result
	 *            查询结果集字段缓存区实例；
	 * @param command
	 *            查询 SQL 语句；
	 * @return 查询结果行列表；
	 * @throws Exception
	 */
	public List<Map<String, Object>> query(List<Map<String, Object>> result, SqlCommand command) throws Exception {

		
		// Only the trimmed, lower-cased start of the SQL is checked: "  SELECT ..." passes, while
		// a statement starting with WITH or a comment is rejected before it runs.
		if (!command.getSql().toLowerCase().trim().startsWith("select")) {
			throw new Exception("the input sql dosen't start with select !");
		}

		execute(command);

		return readRows(result);
	}

	/**
	 * 执行数据库写操作；
	 * 
	 * @param command
	 *            更新 SQL 语句；
	 * @return 更新数据记录行数；
	 * @throws Exception
	 */
	public int update(SqlCommand command) throws Exception {

		// Returns the affected-row count, or the row count if the SQL produces a result set; a
		// statement that produces neither gives 0.
		return execute(command);
	}
}
