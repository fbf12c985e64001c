/*
 * Common base for database back ends, holding the JDBC connection, its settings and state, and a
 * queue of open select results. Subclasses open the connection and run the statements. Results
 * they register in the shared queue are closed by tick once they reach a set age, or all at once
 * by dispose. close disposes those results before closing the connection, and selectAsJSON chains
 * select and QueryResult.toJSON into a JSON string.
 */
package com.beldelia.common.database;

import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.JsonUtils;
import com.beldelia.common.utils.Time;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Database {
	
	public static final String HANA = "hdb";
	public static final String ASE = "syb";
	public static final String ORACLE = "ora";
	public static final String DB2 = "db6";
	public static final String MAXDB = "ada";
	public static final String MSSQL = "mss";
	public static final String SQLITE = "sqlite";
	public static final String MYSQL = "mysql";
	

	/**
	 * Maps a short type code to a display name. The sqlite and mysql codes, and any unknown code,
	 * give null, and a null argument makes the switch throw NullPointerException.
	 */
	public static String typeName(String type) {
		switch (type) {
		case HANA:	return "Hana";
		case ASE:	return "SyBase";
		case ORACLE:return "Oracle";
		case DB2:	return "DB2";
		case MAXDB:	return "MaxDB";
		case MSSQL:	return "MsSQL";
		}
		return null;
	}

	/**
	 * True only for the codes that typeName names, so sqlite and mysql are rejected.
	 */
	public static boolean typeAllowed(String type) {
		return typeName(type)!=null;
	}

	// ############ Cleanup ###################
	public static final long DatabaseStatementClearPeriod = Time.MS_MINUTE;
	/**
	 * Select results in creation order, drained oldest first by tick and all at once by dispose.
	 */
	protected ConcurrentLinkedQueue<QueryResult> results = new ConcurrentLinkedQueue<>();

	// ############ Implemented Methods #######

	// Results are queued in creation order, so stop at the first one that is still fresh
	public void tick() {
		long current = System.currentTimeMillis();

		Iterator<QueryResult> it = results.iterator();
		QueryResult temp;


		while (it.hasNext()) {
			temp = it.next();

			// The test is strictly less than, so a result exactly one period old is closed.
			if (current - temp.time < DatabaseStatementClearPeriod) {
				break;
			}

			temp.close();
			it.remove();


		}


	}



	public boolean readOnly = false;


	public Connection conn;
	public String connectionString = "";
	public String name = "";
	protected volatile boolean connected = false;
	public String connectionError = "";


	public String type;
	public abstract CallResult connect();
	public abstract QueryResult execute(String query, Object ... objects);
	public abstract boolean executeStructuralQuery(String query);
	public abstract boolean doesExist(String query, Object ... objects);
	public abstract long selectID(String query, Object ... objects);
	public abstract QueryResult select(String query, Object ... objects);
	public abstract Database setConnectionError(String connectionError);
	public abstract String getFirstString(String query, Object ... objects);
	public abstract String safeTableName(String object);
	public abstract String getAllTables();
	public abstract void queue(SRQuery query);
	public abstract void queueAll(List<SRQuery> queries);
	public abstract boolean isConnected();
	public abstract void disconnect();
	public abstract void startQueue();
	
	/**
	 * Closes and removes every queued result; an exception ends the loop silently, leaving any
	 * later results in the queue.
	 */
	public void dispose() {
		try {
			Iterator<QueryResult> it = results.iterator();
			while (it.hasNext()) {
				it.next().close();
				it.remove();
			}
		}catch (Exception e) {}
	}
	
	
	/**
	 * Returns false when there is no connection or closing it throws; queued results are closed in
	 * either case.
	 */
	public boolean close() {
		dispose();
		if (conn==null) return false;
		try {
			conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * On error the result is closed here; otherwise toJSON reads all rows and closes the result
	 * itself.
	 */
	public String selectAsJSON(String query, Object ... params) {
		QueryResult result = select(query, params);
		if (result.error) {
			result.close();
			return JsonUtils.error("Database Error:" + result.errorMessage);
		}


		return result.toJSON().toString();
	}

	/**
	 * Strips every single quote, so O'Brien becomes OBrien.
	 */
	public static String escape(String in) {
		return in.replaceAll("\'", "");
	}

}
