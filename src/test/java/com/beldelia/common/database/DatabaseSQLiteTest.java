package com.beldelia.common.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs in the test working folder (target/test-work), on data/unit.db.
 */
class DatabaseSQLiteTest {
    DatabaseSQLite db;

    @BeforeEach
    void connect() throws Exception {
        Files.createDirectories(Path.of("data"));
        // Each test starts from an empty file so the create table statement in setup succeeds.
        Files.deleteIfExists(Path.of("data/unit.db"));
        db = new DatabaseSQLite("unit");
        db.queue.setWait(200);
        assertFalse(db.connect().error);
        assertTrue(db.executeStructuralQuery("create table users (id integer, name text, pass text)"));
        // Both rows go in one statement, mixing an int and a long id, and leave bob's pass null.
        assertFalse(db.execute("insert into users (id,name,pass) values (?,?,?),(?,?,?)", 1, "ann", "secret", 2L, "bob", null).error);
    }

    @Test
    void queriesWithParametersAndQueuedWrite() throws Exception {
        assertTrue(db.isConnected());
        assertEquals(2, db.selectID("select id from users where name=?", "bob"));
        // A null parameter is bound as the empty string that execute stored for it.
        assertEquals(2, db.selectID("select id from users where pass=?", (Object) null));
        assertEquals("ann", db.getFirstString("select name from users where id=?", 1));
        // No row has id 3 yet, so this checks that an empty result reads back as the empty string.
        assertEquals("", db.getFirstString("select pass from users where id=?", 3));
        assertTrue(db.doesExist("select id from users where name=?", "ann"));
        assertFalse(db.doesExist("select id from users where name=?", "carl"));
        assertTrue(db.select("select id from users where id>?", 5).isEmpty());
        assertFalse(db.select("select id from users where id>?", 1).isEmpty());
        QueryResult direct = db.selectDirect("select count(*) from users");
        assertEquals(2, direct.getFirstInt());
        direct.close();
        assertEquals("users", db.safeTableName("USERS"));
        assertTrue(db.execute("insert into nowhere values (?)", 1).error);

        db.queue(new SRQuery("insert into users (id,name) values (?,?)", 3, "carl"));
        // Polls for up to 50 × 100 ms = 5 s for the queued insert to land.
        for (int i = 0; i < 50 && !db.doesExist("select id from users where id=3"); i++) Thread.sleep(100);
        assertTrue(db.doesExist("select id from users where name=?", "carl"));
        db.queue.dispose();
        // Bounded at 2 s so a queue thread that ignores dispose fails the test instead of hanging
        // it.
        db.queue.join(2000);
        assertFalse(db.queue.isAlive());
        assertTrue(db.close());
    }

    @Test
    void logTablesAndJson() {
        new LogDBUpdater(db);
        // A second construction on the same database must not add another signal row, so the count
        // stays 1.
        new LogDBUpdater(db);
        assertEquals("1", db.getFirstString("select count(*) from srl_signal"));
        assertEquals("{\"tables\":[{\"n\":\"sqlite_schema\"},{\"n\":\"srl_logs\"},{\"n\":\"srl_signal\"},{\"n\":\"users\"}]}", db.getAllTables());
        // The pass column comes back masked as "*****" and the columns list is empty.
        assertEquals("{\"query\":\"select name,pass from users where id=?\",\"rows\":[{\"name\":\"ann\",\"pass\":\"*****\"}],"
                + "\"columns\":[],\"rowcount\":1}", db.selectAsJSON("select name,pass from users where id=?", 1));
        assertEquals("{\"success\":false,\"error\":\"Database Error:[SQLITE_ERROR] SQL error or missing database (no such table: nowhere)\"}",
                db.selectAsJSON("select * from nowhere"));
        // A limit of 1 stops after the second row.
        assertEquals("{\"query\":\"select id from users\",\"list\":[{\"id\":1},{\"id\":2}],"
                + "\"columns\":[{\"name\":\"id\",\"label\":\"id\",\"class\":\"java.lang.Integer\"}],\"rowcount\":2}",
                db.select("select id from users").toJSON("list", 1, true).toString());
    }

    @Test
    void tickClosesOnlyResultsPastThePeriod() {
        QueryResult old = db.select("select id from users");
        QueryResult fresh = db.select("select name from users");
        // Backdating by exactly one period is enough for tick to treat the result as expired.
        old.time -= Database.DatabaseStatementClearPeriod;
        db.tick();
        assertNull(old.rst);
        assertNotNull(fresh.rst);
    }
}
