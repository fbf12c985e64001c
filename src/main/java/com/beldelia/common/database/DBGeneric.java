/*
 * Wraps a single JDBC connection for several database kinds. init builds the URL, the driver class
 * name and the connection properties. connect loads the driver and opens the connection, and
 * checkConnection reconnects on demand. The query helpers bind positional parameters by their
 * runtime type and return QueryResult objects that the caller must close. Connection state is held
 * in the connected, connecting and authError flags plus connectionError, which error() and
 * setConnectionError update. Writes can be deferred to an SRQueryQueue, which exists only after
 * startQueue has run.
 */
package com.beldelia.common.database;

import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.srjson.SRJsonNode;
import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.JsonUtils;
import com.beldelia.common.utils.SRCloser;
import com.beldelia.common.utils.SRFileLogger;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

public class DBGeneric extends Database {
    private String className = "";
    private String user;
    private String password;
    private String host;
    private int port;
    Properties props = new Properties();
    public String connectionName = "";
    /**
     * Set at the start of connect and cleared on success or through error(); while it is set,
     * checkConnection returns at once instead of starting a second connect.
     */
    private volatile boolean connecting = false;
    /**
     * Set when the credentials are blank or the driver exception looks like an authorization
     * failure; checkConnection then stops reconnecting until a direct connect call succeeds and
     * clears it.
     */
    public volatile boolean authError = false;
    /**
     * Stays null until startQueue runs; until then queue and queueAll log an error and drop the
     * queries.
     */
    private SRQueryQueue queue;

    /**
     * Only records the name; type, user, password and the URL stay unset, so the six-argument init
     * must run before connect, which dereferences user.
     */
    public DBGeneric(String connectionName) {
        this.connectionName = connectionName;
    }

    public DBGeneric(String type, String host, int port, String dbName, String user, String password) {
        init(type, host, port, dbName, user, password);
    }

    public void init(String type, String host, int port, String dbName, String user, String password) {
        this.type = type;
        this.name = dbName;
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;
        // The credentials go into the properties here so that every non-SQLite driver receives
        // them with the URL.
        props.put("user", user);
        props.put("password", password);
        // Forced on by every init call, so connect always calls setReadOnly on a new connection.
        this.readOnly = true;
        switch (type) {
            case SQLITE:
                this.connectionString = "jdbc:sqlite:" + this.name;
                className = "org.sqlite.JDBC";
                // Drops the user and password added above, since the SQLite URL is only the file
                // path held in name.
                props.clear();
                // Lets connect set the read-only flag on an open SQLite connection.
                props.put("jdbc.explicit_readonly", "true");
                break;
            case ASE:
                this.connectionString = "jdbc:sybase:Tds:" + host + ":" + port + "/" + dbName;
                className = "com.sybase.jdbc4.jdbc.SybDriver";
                props.put("ENCRYPT_PASSWORD", "true");
                break;
            case HANA:
                // The HANA URL carries only host and port; dbName is not used in it.
                this.connectionString = "jdbc:sap://" + host + ":" + port;
                className = "com.sap.db.jdbc.Driver";
                props.put("nonBlockingIO", "false");
                break;
            case ORACLE:
                this.connectionString = "jdbc:oracle:thin:@//" + host + ":" + port + "/" + dbName;
                className = "oracle.jdbc.OracleDriver";
                break;
            case MSSQL:
                // The MSSQL URL asks for an encrypted link and does not trust the server
                // certificate blindly.
                this.connectionString = "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + dbName + ";encrypt=true;trustServerCertificate=false;";
                className = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                break;
            case MYSQL:
                this.connectionString = "jdbc:mysql://" + host + ":" + port + "/" + dbName;
                className = "com.mysql.cj.jdbc.Driver";
                break;
        }
    }

    @Override
    public void startQueue() {
        queue = new SRQueryQueue(this);
        queue.start();
    }

    /**
     * Re-runs the full setup from the stored fields, which rebuilds the URL and props after
     * updateInfo has changed the port or the credentials.
     */
    public void init() {
        init(type, host, port, name, user, password);
    }

    /**
     * A credential goes into props only when it differs from the stored value. The new port
     * reaches connectionString only after init() runs again.
     */
    public void updateInfo(String user, String password, int port) {
        if (!user.equals(this.user))
            props.put("user", user);
        if (!password.equals(this.password))
            props.put("password", password);
        this.user = user;
        this.password = password;
        this.port = port;
    }


    @Override
    public void disconnect() {
        // The flag is cleared before close so that a later checkConnection treats the connection
        // as gone and reconnects.
        connected = false;
        close();
    }

    @Override
    public CallResult connect() {

        connected = false;
        connecting = true;
        log("Connecting...");
        // This check applies to every type, SQLite included, so even a file database needs a
        // non-blank user and password.
        if (user.isBlank() || password.isBlank()) {
            authError = true;
            return error("Connect.Credentials are not set", null);
        }

        try {
            // Loading the class registers the driver with DriverManager; a missing driver throws
            // ClassNotFoundException, which is handled by the catch below.
            Class.forName(className);
            this.conn = DriverManager.getConnection(connectionString, props);
            if (conn == null) {
                Debugger.print("Cannot connect to database:" + this.name);
                return error("Cannot connect to database Host:" + host + "/" + port + " DB:" + this.name, null);
            }
            if (type.equals(HANA))
                conn.setClientInfo("APPLICATION", "BeldeLia");
            if (this.readOnly)
                conn.setReadOnly(true);
            connected = true;
            connecting = false;
            connectionError = "";
            authError = false;
            log("Connected");
            Debugger.print("Connected Database:" + this.name);
            return CallResult.success();
        } catch (Exception e) {
            // Because && binds tighter than ||, the "[414]" message test applies only to the SAP
            // JDBCDriverException; any exception whose class name contains "Authorization" also
            // counts as an auth error.
            if (e.getClass().getName().equals("com.sap.db.jdbc.exceptions.SQLInvalidAuthorizationSpecExceptionSapDB") || e.getClass().getName().contains("Authorization") || e.getClass().getName().equals("com.sap.db.jdbc.exceptions.JDBCDriverException") && e.getMessage().contains("[414]")) {
                authError = true;
            }
            // Closes whatever may have been opened, so a failed attempt leaves no half-open
            // connection behind.
            close();
            return error("Connect.Exception.Cannot connect to database", e);
        }
    }

    public String logFileName() {
        return "dbconnector_" + this.host + "_" + this.type + "_" + this.name;
    }

    /**
     * Clears both state flags and stores the message with the exception text in connectionError
     * and the daily log, but the returned CallResult carries only the bare message and the
     * exception.
     */
    private CallResult error(String string, Exception e) {
        connected = false;
        connecting = false;
        String message = string;
        if (e != null) message += " " + e.getMessage();
        connectionError = message;
        SRFileLogger.logDaily(logFileName(), "ERROR " + this.type + " - " + this.name + " - " + this.user + " -- " + message);
        return CallResult.error(string, e);
    }

    public void log(String string) {
        SRFileLogger.logDaily(logFileName(), this.type + " - " + this.name + " - " + this.user + " -- " + string);
    }

    /**
     * Reconnects when there is no connection or it is marked down, then probes it twice, first
     * with isValid and then with getCatalog. Any failure goes through error(), which clears
     * connected, so the next call attempts a fresh connect.
     */
    public CallResult checkConnection() {
        // A connect running on another thread is not waited for; the caller simply gets an error.
        if (connecting) return CallResult.error("Connecting...");
        if (conn == null || !connected) {
            if (authError) return error("Connector.Authentication error", null);
            CallResult result = connect();
            if (result.error) return result;
        }
        try {
            // A timeout of 0 means isValid waits without a time limit.
            if (!conn.isValid(0))
                return error("Database connection is not valid", null);
        } catch (Exception e) {
            return error("Database connection is not valid", e);
        }
        try {
            conn.getCatalog();
        } catch (Exception e) {
            return error(e.getMessage(), e);
        }
        return CallResult.success("Healthy");
    }


    /**
     * Reads only the flag and makes no round trip, so a dropped connection shows up here only
     * after checkConnection or an error has cleared connected.
     */
    public CallResult healthy() {
        if (!connected) return CallResult.error(connectionError);
        return CallResult.success();
    }

    @Override
    public String getAllTables() {
        SRJson json = new SRJson();
        SRJsonNode array = json.addArray("tables");
        // Null catalog, schema and name pattern ask the metadata for every table; each name
        // becomes a node with key "n" in the tables array.
        try (ResultSet rst = conn.getMetaData().getTables(null, null, null, null)) {
            while (rst.next()) {
                SRJsonNode node = new SRJsonNode("table");
                node.add("n", rst.getString("TABLE_NAME"));
                array.addToArray(node);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return JsonUtils.error("Error while getting database list");
        }
        return json.toString();
    }


    /**
     * Runs a data-changing statement. Success is reported only through the error flag; the update
     * count is discarded. The statement is closed on both paths.
     */
    @Override
    public QueryResult execute(String query, Object... params) {
        QueryResult result = new QueryResult();
        PreparedStatement s = null;
        try {
            s = conn.prepareStatement(query);
            for (int i = 0; i < params.length; i++) {
                Object obj = params[i];
                // A null parameter keeps the default "String" type and is bound as an empty
                // string.
                String paramType = "String";
                if (obj != null) paramType = obj.getClass().getSimpleName();
                else obj = "";
                // JDBC indexes are 1-based, hence i + 1. Only Long, Integer and Byte get typed
                // setters; anything else goes through String.valueOf, so 5L binds with setLong(1,
                // 5) while 2.5 binds with setString(1, "2.5").
                switch (paramType) {
                    case "Long" -> s.setLong(i + 1, (Long) obj);
                    case "Integer" -> s.setInt(i + 1, (Integer) obj);
                    case "Byte" -> s.setByte(i + 1, (Byte) obj);
                    default -> s.setString(i + 1, String.valueOf(obj));
                }
            }


            s.executeUpdate();
            s.close();
            result.error = false;
        } catch (Exception e) {
            result.error = true;
            result.errorMessage = e.getMessage();
            result.exception = e;
            SRCloser.close(s);
            Debugger.debug(e.getMessage() + " " + query);
        }
        return result;

    }

    @Override
    public boolean executeStructuralQuery(String query) {
        try (Statement s = conn.createStatement()) {
            s.execute(query);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean doesExist(String query, Object... params) {
        QueryResult result = select(query, params);
        if (result.error) return false;
        try {
            return result.rst.next();
        } catch (Exception e) {
            return false;
        } finally {
            result.close();
        }
    }

    @Override
    public QueryResult select(String query, Object... params) {
        QueryResult result = new QueryResult();
        result.query = query;
        try {
            PreparedStatement s = conn.prepareStatement(query);
            result.statement = s;
            int count = s.getParameterMetaData().getParameterCount();
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    // Extra parameters beyond the placeholder count only print a note; binding
                    // still goes on.
                    if (i >= count) {
                        Debugger.print("I>Paramcount");
                    }
                    Object obj = params[i];
                    // As in execute, a null parameter is bound as an empty string.
                    if (obj == null) obj = "";
                    switch (obj.getClass().getSimpleName()) {
                        case "Long" -> s.setLong(i + 1, (Long) obj);
                        case "Integer" -> s.setInt(i + 1, (Integer) obj);
                        case "Byte" -> s.setByte(i + 1, (Byte) obj);
                        default -> s.setString(i + 1, String.valueOf(obj));
                    }
                }
            }

            result.rst = s.executeQuery();

            result.error = false;
            this.results.add(result);
            return result;
        } catch (SQLException e) {
            result.errorMessage = "SQLError:" + e.getMessage();
            result.close();
            result.error = true;
            return result;
        }

    }


    @Override
    public long selectID(String query, Object... params) {
        QueryResult r = null;
        try {
            r = select(query, params);
            if (r.error) return 0;
            if (!r.rst.next()) return 0;
            return r.rst.getLong(1);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (r != null)
                r.close();

        }
    }


    @Override
    public DBGeneric setConnectionError(String connectionError) {
        this.connected = false;
        this.connectionError = connectionError;
        return this;
    }

    @Override
    public String getFirstString(String query, Object... params) {
        QueryResult result = select(query, params);
        if (result.error) return "";
        try {
            result.rst.next();
            String str = result.rst.getString(1);
            if (str == null) str = "";
            return str;
        } catch (SQLException e) {
            Debugger.debug(e);
        } finally {
            if (result != null) result.close();
        }
        return "";
    }


    @Override
    public String safeTableName(String tblName) {
        try (ResultSet rst = conn.getMetaData().getTables(null, null, null, null)) {
            String tname;
            while (rst.next()) {
                tname = rst.getString("TABLE_NAME");
                if (tname.equalsIgnoreCase(tblName))
                    return tname;
            }


        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    @Override
    public void queue(SRQuery query) {
        if (queue == null) {
            Debugger.error(name + " Queue is not started");
            return;
        }
        queue.add(query);
    }

    @Override
    public void queueAll(List<SRQuery> queries) {
        if (queue == null) {
            Debugger.error(name + " Queue is not started");
            return;
        }
        queue.addAll(queries);
    }


    @Override
    public boolean isConnected() {
        return connected;
    }

}
