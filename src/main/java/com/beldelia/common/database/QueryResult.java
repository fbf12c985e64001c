/*
 * Wraps one statement and its ResultSet with error details, typed getters that return a fixed
 * value instead of throwing, and conversion of the rows to JSON. Database.tick compares its period
 * against the creation time set in the constructor. close releases both JDBC objects and nulls
 * them, and toJSON calls it when done, so a result can be read only once.
 */
package com.beldelia.common.database;

import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.srjson.SRJsonNode;
import com.beldelia.common.utils.SRCloser;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class QueryResult {

	public ResultSet rst = null;
	public Statement statement = null;
	public boolean error = false;
	public String errorMessage = "";
	public String query = "";
	public long id;
	public long time = Long.MAX_VALUE;
	public Throwable exception = null;

	public QueryResult() {
		time = System.currentTimeMillis();
	}

	/**
	 * Empty on error, with no ResultSet, or when the cursor is neither before the first row nor on
	 * a row; an exception also counts as empty.
	 */
	public boolean isEmpty() {
		if (error) return true;
		if (rst == null) return true;
		try {
			if (!rst.isBeforeFirst() && rst.getRow() == 0) return true;
		} catch (Exception e) {
			return true;
		}
		return false;
	}

	/**
	 * Advances the cursor; returns -1 when there is no row or the read throws.
	 */
	public int getFirstInt(){
		int id = -1;
		try {
			if (!rst.next()) return -1;
			id = rst.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}
	/**
	 * Reads from the current row and returns -1 on SQLException, just as getByte, getBoolean,
	 * getString and getLong return 0, false, null and 0L.
	 */
	public int getInt(String label){
		try {
			return rst.getInt(label);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}
	public byte getByte(String label) {
		try {
			return rst.getByte(label);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public boolean getBoolean(String label) {
		try {
			return rst.getBoolean(label);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	public String getString(String label){
		try {
			return rst.getString(label);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public Long getLong(String label){
		try {
			return rst.getLong(label);
		} catch (SQLException e) {
		}
		return 0L;
	}
	/**
	 * Advances the cursor; returns an empty string when there is no row, but a SQL NULL gives
	 * null.
	 */
	public String getFirstString() {
		String s = "";
		try {
			if (!rst.next()) return "";
			s = rst.getString(1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return s;
	}


	/**
	 * Nulling both fields leaves the result unreadable afterwards.
	 */
	public void close() {
		SRCloser.close(statement);
		SRCloser.close(rst);
		statement = null;
		rst = null;
	}


	public boolean next() {
		try {
			return rst.next();
		} catch (SQLException e) {
			return false;
		}
	}


	public static QueryResult error(String err) {
		QueryResult r = new QueryResult();
		r.error = true;
		r.errorMessage = err;
		return r;
	}
	
	
	
	
	
	
	
	
	public SRJson toJSON() {
		return this.toJSON(null, 0, false);
	}
	public SRJson toJSON(String rowName) {
		return this.toJSON(rowName, 0, false);
	}
	/**
	 * The argument is not used; rows go under rows.
	 */
	public SRJson toJSON(QueryResult rst) {
		return this.toJSON("rows", 0, false);
	}
	public SRJson toJSON(String rowName, int limit) {
		return this.toJSON(rowName, limit, false);
	}
	/**
	 * A limit of 0 or less reads every row. The columns array is present even when hasColumns is
	 * false, in which case it stays empty.
	 */
	public SRJson toJSON(String rowName, int limit, boolean hasColumns) {
		if (rst == null) return SRJson.error("Empty");
		if (rowName == null) {
			rowName = "rows";
		}

		SRJson result  = new SRJson();
		result.add("query", query);
		SRJsonNode rows = result.addArray(rowName);
		SRJsonNode columns = result.addArray("columns");
		ResultSetMetaData metaData;
		SRJsonNode column, row;
		String key;
		Object value;
		int counter  = 0;
		try {
			metaData = rst.getMetaData();
			int columnCount = metaData.getColumnCount();

			if (hasColumns) {
				for (int i=1;i<=columnCount;i++) {
					column = new SRJsonNode();
					column.add("name",  metaData.getColumnName(i));
					column.add("label", metaData.getColumnLabel(i));
					column.add("class", metaData.getColumnClassName(i));
					columns.addToArray(column);

				}
			}

			while (rst.next()) {
				row = new SRJsonNode("row");
				for (int i = 1; i <= columnCount; i++ ) {
					key = metaData.getColumnLabel(i);
					value = rst.getObject(key);

					// Password columns are masked in the output
					if (key.equals("pass")) value ="*****";

					row.add(key, value);
				}

				rows.addToArray(row);

				counter++;
				if (limit > 0 && counter > limit) break;
			}
			result.add("rowcount", counter);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return SRJson.error(e.getMessage());
		}finally {
			// Runs on both success and failure, so the rows cannot be read again.
			close();
		}


	}

}
