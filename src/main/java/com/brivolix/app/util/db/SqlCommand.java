package com.brivolix.app.util.db;

import java.util.HashMap;
import java.util.Map;

/**
 * SQL 数据库访问命令参数包装；
 */
public class SqlCommand {

	private String sql = null;

	/**
	 * Positional parameters bound in order to the ? placeholders; null means no binding.
	 */
	private Object[] params=null;

	/*java.sql中常用的参数类型有： 
	 * -Boolean
	 * -Byte
	 * -Short
	 * -Integer
	 * -Long
	 * -BigDecimal
	 * -Float
	 * -Double
	 * -String
	 * -byte[]
	 * -java.sql.Timestamp 
	 * -java.sql.Time 
	 * -java.sql.Date，
	 * */

	private Map<String, Object> values = new HashMap<String, Object>();

	public SqlCommand(String sql, Object[] params) {
		this.sql=sql;
		this.params=params;
	}

	public static SqlCommand create(String sql, Object[] params) {
		return new SqlCommand(sql,params);
	}

	public String getSql(){
		return sql;
	}
	
	public Object[] getParams(){
		return params;
	}

	/**
	 * Map handed to SqlProxy.execute as its params for the duration of the statement; it starts
	 * empty here.
	 */
	public Map<String, Object> getValues(){
		return values;
	}
}
