package com.beldelia.common.database;

import com.beldelia.common.utils.CallResult;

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
     * Display name for a type code; SQLite and MySQL map to null and so fail typeAllowed even
     * though DBGeneric can connect to them.
     */
    public static String typeName(String name) {
        return switch (name) {
            case HANA -> "Hana";
            case ASE -> "SyBase";
            case ORACLE -> "Oracle";
            case DB2 -> "DB2";
            case MAXDB -> "MaxDB";
            case MSSQL -> "MsSQL";
            default -> null;
        };
    }

    public static boolean typeAllowed(String name) {
        return typeName(name) != null;
    }

    /**
     * Milliseconds a select result may live before tick() closes it.
     */
    public static final long DatabaseStatementClearPeriod = 60000;

    protected ConcurrentLinkedQueue<QueryResult> results = new ConcurrentLinkedQueue<>();

    public abstract CallResult connect();

    public abstract QueryResult execute(String sql, Object... prms);

    public abstract QueryResult executeStructuralQuery(String sql);

    public abstract boolean doesExist(String query, Object... prms);

    public abstract long selectID(String sql, Object... prms);

    public abstract QueryResult select(String query, Object... prms);

    public abstract String selectAsJSON(String query, Object... prms);

    public abstract Database setConnectionError(String string);

    public abstract String getFirstString(String str, Object... prms);

    public abstract String safeTableName(String table);

    public abstract String getAllTables();

    public abstract void queue(SRQuery query);

    public abstract void queueAll(List<SRQuery> queries);

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract void startQueue();

    public boolean readOnly = false;
    public Connection conn;
    public String connectionString = "";
    public String name = "";
    protected volatile boolean connected = false;
    public String connectionError = "";
    public String type;

    public void tick() {
        long now = System.currentTimeMillis();
        // Results are queued in creation order; stop at the first one that is still recent
        for (Iterator<QueryResult> iterator = results.iterator(); iterator.hasNext(); ) {
            QueryResult dq = iterator.next();
            long dif = now - dq.time;
            if (dif < DatabaseStatementClearPeriod)
                break;
            dq.close();
            iterator.remove();
        }

    }

    /**
     * Exceptions are swallowed so that close() always goes on to close the connection.
     */
    public void dispose() {
        try {
            for (Iterator<QueryResult> iterator = results.iterator(); iterator.hasNext(); ) {
                QueryResult dq = iterator.next();
                dq.close();
                iterator.remove();
            }
        } catch (Exception ex) {

        }
    }

    public boolean close() {
        dispose();
        if (this.conn == null) return false;
        try {
            this.conn.close();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String escape(String in) {
        // Removes single quotes outright rather than doubling them, so "O'Neil" becomes "ONeil".
        return in.replaceAll("\'", "");
    }


}
