package com.beldelia.common.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.SRLogger;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Runs in the test working folder (target/test-work).
 */
class ServiceTest {

    static class CountingApp extends SRApp {
        AtomicInteger ticks = new AtomicInteger();

        @Override
        public void tick() {
            ticks.incrementAndGet();
        }

        @Override
        public String status() {
            return "ticks " + ticks;
        }
    }

    static String logged(Connection c) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (ResultSet r = c.createStatement().executeQuery("select type,msg from srl_logs order by type,rowid")) {
            while (r.next()) sb.append(r.getInt(1)).append(' ').append(r.getString(2)).append('\n');
        }
        return sb.toString();
    }

    @Test
    void debuggerLogsToFilesAndDatabase() throws Exception {
        Files.createDirectories(Path.of("data"));
        Files.createDirectories(Path.of("logs"));
        for (String file : new String[]{"data/logs.db", "logs/logs.txt", "logs/errors.txt"})
            Files.deleteIfExists(Path.of(file));
        PrintStream out = System.out, err = System.err;
        Debugger.init(new CountingApp());
        System.out.println("an info");
        System.err.println("an error");

        try (Connection c = DriverManager.getConnection("jdbc:sqlite:data/logs.db")) {
            for (int i = 0; i < 100 && !logged(c).equals("0 an info\n1 an error\n"); i++) Thread.sleep(100);
            assertEquals("0 an info\n1 an error\n", logged(c));
            ResultSet r = c.createStatement().executeQuery("select status from srl_signal");
            assertTrue(r.next());
            assertEquals("ticks 0", r.getString(1));
            assertFalse(r.next());

            // dispose writes what is still queued, gives the streams back and ends the logger.
            SRLogger logger = Debugger.logger;
            System.out.println("a last info");
            Debugger.dispose();
            assertSame(out, System.out);
            assertSame(err, System.err);
            assertEquals("0 an info\n0 a last info\n1 an error\n", logged(c));
            logger.join(2000);
            assertFalse(logger.isAlive());
        } finally {
            Debugger.dispose();
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(Files.readString(Path.of("logs/logs.txt")).endsWith(" a last info\n"));
        assertTrue(Files.readString(Path.of("logs/errors.txt")).endsWith(" an error\n"));
    }

    @Test
    void tickerTicksUntilDisposed() throws Exception {
        CountingApp app = new CountingApp();
        Ticker ticker = new Ticker(app);
        Thread.sleep(5500);
        assertEquals(1, app.ticks.get());
        ticker.dispose();
        ticker.join(6000);
        assertFalse(ticker.isAlive());
    }
}
