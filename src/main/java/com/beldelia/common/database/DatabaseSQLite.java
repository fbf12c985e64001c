/*
 * SQLite back end that stores each database as a file under data/ and binds query parameters by
 * their runtime class. connect must run before any query, since every statement is prepared on
 * conn, and it also starts the queue that queue and queueAll feed. Results of select go into the
 * inherited results queue so that tick can close those a caller leaves open. The helpers selectID,
 * getFirstString and doesExist close theirs as soon as they have read them.
 */
package com.beldelia.common.database;

import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.srjson.SRJsonNode;
import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.JsonUtils;
import com.beldelia.common.utils.SRCloser;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

public class DatabaseSQLite extends Database {

	public SRQueryQueue queue;




	/**
	 * For the name users, the file is data/users.db and the connection string is
	 * jdbc:sqlite:data/users.db.
	 */
	public DatabaseSQLite(String name) {
		this.name = "data/"+name+".db";
		connectionString = "jdbc:sqlite:" + this.name;
		queue = new SRQueryQueue(this);
	}
	
	/**
	 * Left empty because connect starts the queue.
	 */
	@Override
	public void startQueue() {}



	/**
	 * connected is set only after the connection opens and the queue starts; any failure returns
	 * an error result carrying the exception.
	 */
	@Override
	public CallResult connect() {
		Debugger.print("Connecting Database:" + name);
		try {
			Class.forName("org.sqlite.JDBC");

			conn = DriverManager.getConnection(connectionString);
			if (conn == null) {
				System.err.println("Cannot connect to database");
				return CallResult.error("Cannot connect to database:" + name);
			}
			queue.start();
			connected = true;
			Debugger.print("Connected:" + name);
		} catch (Exception e) {
			e.printStackTrace();
			return CallResult.error(e.getMessage(), e);
		}
		return CallResult.success();
	}

	/**
	 * Runs an update with parameters bound by position from 1; its result never holds a ResultSet
	 * and is not added to results.
	 */
	@Override
	public QueryResult execute(String query, Object ... params) {
		QueryResult rst = new QueryResult();
		PreparedStatement s = null;
		try {
			s = conn.prepareStatement(query);
			String paramType;
			Object param;

			// A null parameter is bound as an empty string; classes not listed below, such as
			// Double, are bound as their String.valueOf text.
			for (int i = 0; i < params.length; i++) {
				param = params[i];
				paramType = "String";

				if (param != null) {
					paramType = param.getClass().getSimpleName();
				} else {
					param = "";
				}
				
				switch (paramType) {
				case "String":
					s.setString(i + 1, String.valueOf(param));
					break;
				case "Byte":
					s.setByte(i + 1, (Byte) param);
					break;
				case "Integer":
					s.setInt(i + 1, (Integer) param);
					break;
				case "Long":
					s.setLong(i + 1, (Long) param);
					break;
				default:
					s.setString(i + 1, String.valueOf(param));
					break;
				}
			}

			s.executeUpdate();
			
			s.close();
			rst.error = false;

		
		} catch (Exception e) {
			rst.error = true;
			rst.errorMessage = e.getMessage();
			rst.exception = e;
			SRCloser.close(s);
			Debugger.debug(e.getMessage()+" "+query);
		}

		return rst;
	}

	/**
	 * Runs SQL without parameters on a plain Statement; the result is not queued for tick, so the
	 * caller must close it.
	 */
	public QueryResult selectDirect(String query) {
		QueryResult r = new QueryResult();
		r.query=query;
		
		try {
			r.statement = conn.createStatement();
			r.rst = r.statement.executeQuery(query);
		} catch (Exception e) {
			r.errorMessage = e.getMessage();
			r.error = true;
		}
		
		return r;
	}
	
	/**
	 * Binds parameters as execute does and registers the open result for cleanup by tick; on
	 * failure the result is closed before it is returned with error set.
	 */
	@Override
	public QueryResult select(String query, Object ... params) {
		QueryResult rst = new QueryResult();
		rst.query=query;
		try {
			PreparedStatement stm = conn.prepareStatement(query);

			rst.statement = stm;
			String paramType;
			Object param;

			for (int i = 0; i < params.length; i++) {
				param = params[i];
				if (param == null) param = "";
				paramType = param.getClass().getSimpleName();
				switch (paramType) {
				case "String":
					stm.setString(i + 1, String.valueOf(param));
					break;
				case "Byte":
					stm.setByte(i + 1, (Byte) param);
					break;
				case "Integer":
					stm.setInt(i + 1, (Integer) param);
					break;
				case "Long":
					stm.setLong(i + 1, (Long) param);
					break;
				default:
					stm.setString(i + 1, String.valueOf(param));
					break;
				}
			}

			rst.rst = stm.executeQuery();
			results.add(rst);
			rst.error = false;

		} catch (Exception e) {
			e.printStackTrace();
			rst.errorMessage = e.getMessage();
			System.err.println(rst.errorMessage);
			rst.close();
			rst.error = true;
		}
		

		return rst;
	}
	

	/**
	 * Reads the first column of the first row as a long. It returns 0 for an error, an empty
	 * result or an exception, and closes the result whenever select returned one.
	 */
	@Override
	public long selectID(String query, Object ... params) {
		QueryResult rst = null;
		try {
			rst = select(query, params);
			if (rst.error) return 0;
			if (!rst.rst.next()) return 0;
			return rst.rst.getLong(1);
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (rst != null) rst.close();
		}
		return 0;
	}

	/**
	 * Returns an empty string for an error, no row, a SQL NULL or an exception.
	 */
	@Override
	public String getFirstString(String query, Object ... params) {
		QueryResult rst = select(query, params);
		
		if (rst.error) {
			Debugger.error(rst.errorMessage);
			return "";
		}
		try {
			if (!rst.rst.next()) {
				return "";
			}
			String s = rst.rst.getString(1);
			
			if (s == null) return "";
			return s;
		} catch (Exception e) {
			Debugger.debug(e);
			return "";
		}
		finally {
			if (rst != null) rst.close();
		}
	}

	/**
	 * True when the query yields at least one row.
	 */
	@Override
	public boolean doesExist(String query, Object ... params) {
		QueryResult r = select(query, params);
		if (r.error) return false;
		try {
			return r.rst.next();
		} catch (Exception e) {
			return false;
		}
		finally {
			r.close();
		}

	}

	/**
	 * Runs schema statements without parameters; try-with-resources closes the statement.
	 */
	@Override
	public boolean executeStructuralQuery(String query) {
		try (Statement s = conn.createStatement()) {
			s.execute(query);
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Also marks the database as disconnected.
	 */
	@Override
	public DatabaseSQLite setConnectionError(String connectionError) {
		connected = false;
		this.connectionError = connectionError;
		return this;
	}
	
	/**
	 * Matches the name against the catalog without regard to case and returns it in its stored
	 * case, e.g. USERS gives users if that table exists. With no match it returns an empty string.
	 */
	@Override
	public String safeTableName(String table) {
		try (ResultSet r = conn.getMetaData().getTables(null, null, null, null)) {

			while (r.next()) {
				String tableName = r.getString("TABLE_NAME");
				if (tableName.equalsIgnoreCase(table)) {
					return tableName;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Lists every table name under a tables array, one node per table, with the name under n.
	 */
	@Override
	public String getAllTables() {
		SRJson json = new SRJson();
		SRJsonNode tables = new SRJsonNode("tables");
		json.add(tables);
		tables.asArray();
		
		try (ResultSet tableResult = conn.getMetaData().getTables(null, null, null, null)) {
		
		
			while (tableResult.next()) {
				SRJsonNode t = new SRJsonNode("table");
				t.add("n", tableResult.getString("TABLE_NAME"));
				tables.addToArray(t);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			return JsonUtils.error("Error while getting database list");
		}
		
		return json.toString();
	}

	@Override
	public void queue(SRQuery query) {
		queue.add(query);
	}

	@Override
	public void queueAll(List<SRQuery> queries) {
		queue.addAll(queries);	
	}
	
	@Override
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * Only clears the flag; conn stays open until close.
	 */
	@Override
	public void disconnect() {
		connected = false;
		
	}

}
