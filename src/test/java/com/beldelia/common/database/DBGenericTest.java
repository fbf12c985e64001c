package com.beldelia.common.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldelia.common.utils.CallResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Runs in the test working folder (target/test-work), on generic.db.
 */
class DBGenericTest {

    @Test
    void sqliteThroughDBGeneric() throws Exception {
        Files.createDirectories(Path.of("logs"));
        Files.deleteIfExists(Path.of("generic.db"));
        DBGeneric db = new DBGeneric(Database.SQLITE, "localhost", 0, "generic.db", "", "");
        assertTrue(db.connect().error);
        assertTrue(db.authError);
        assertEquals("Connector.Authentication error", db.checkConnection().message);

        db.updateInfo("user", "pass", 0);
        assertFalse(db.connect().error);
        assertEquals("Healthy", db.checkConnection().message);
        assertEquals("1", db.getFirstString("select ?", 1));

        java.sql.Connection first = db.conn;
        db.disconnect();
        assertTrue(first.isClosed());
        db.readOnly = false;
        assertFalse(db.connect().error);
        assertTrue(db.executeStructuralQuery("create table t (id integer, name text)"));
        assertFalse(db.execute("insert into t (id,name) values (?,?)", 7, "seven").error);
        assertEquals(7, db.selectID("select id from t where name=?", "seven"));
        assertEquals("{\"query\":\"select name from t\",\"rows\":[{\"name\":\"seven\"}],\"columns\":[],\"rowcount\":1}",
                db.selectAsJSON("select name from t"));
        assertFalse(db.healthy().error);
        assertFalse(db.execute("insert into t (id,name) values (?,?)", 8, null).error);
        assertEquals("8", db.getFirstString("select id from t where name=?", (Object) null));

        String day = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        String log = Files.readString(Path.of("logs/dbconnector_localhost_sqlite_generic.db_" + day + ".txt"));
        assertTrue(log.contains("ERROR sqlite - generic.db -  -- Connect.Credentials are not set"), log);
        assertTrue(log.contains("sqlite - generic.db - user -- Connected"), log);
    }

    @Test
    void serverTypesReachTheirDrivers() {
        for (String type : new String[]{Database.MYSQL, Database.HANA, Database.ORACLE, Database.MSSQL}) {
            DBGeneric db = new DBGeneric(type, "localhost", 1, "db", "user", "pass");
            CallResult result = db.connect();
            assertTrue(result.error);
            assertFalse(result.exception.startsWith("ClassNotFoundException"), type + ": " + result.exception);
            assertFalse(db.isConnected());
        }
    }
}
