package com.beldelia.common.database;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Runs in the test working folder (target/test-work) and waits the keep-alive's two minutes once.
 */
class DatabaseKeepAliveTest {

    @Test
    void writesAFreshValueAfterTwoMinutes() throws Exception {
        Files.createDirectories(Path.of("data"));
        // A leftover file from an earlier run would make the create table statement fail.
        Files.deleteIfExists(Path.of("data/keepalive.db"));
        DatabaseSQLite db = new DatabaseSQLite("keepalive");
        db.connect();
        db.executeStructuralQuery("create table sr_dummy (keepalive text)");
        db.execute("insert into sr_dummy (keepalive) values (?)", "old");
        new DatabaseKeepAlive(db);
        // Sleeps one second past the two-minute period so at least one keep-alive write has
        // finished before the read.
        Thread.sleep(121_000);
        String value = db.getFirstString("select keepalive from sr_dummy");
        // The insert of "old" must have been replaced by a timestamp, an underscore and 100
        // letters or digits.
        assertTrue(value.matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d_[A-Za-z0-9]{100}"), value);
    }
}
