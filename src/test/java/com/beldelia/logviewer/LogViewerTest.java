package com.beldelia.logviewer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Runs in the test working folder (target/test-work), headless.
 */
class LogViewerTest {

    static void waitFor(ByteArrayOutputStream out, String text) throws InterruptedException {
        // Waits up to 100 × 100 ms = 10 s for the viewer's background output.
        for (int i = 0; i < 100 && !out.toString().contains(text); i++) Thread.sleep(100);
        assertTrue(out.toString().contains(text), "missing \"" + text + "\" in:\n" + out);
    }

    @Test
    void printsLogLinesHeadless() throws Exception {
        Files.createDirectories(Path.of("data"));
        Files.deleteIfExists(Path.of("data/logs.db"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));

        // No tables exist yet, so this first run must report the unreadable log database.
        LogViewer.main(new String[0]);
        waitFor(out, "GUI is not available");
        waitFor(out, "Cannot read log database:");

        try (Connection c = DriverManager.getConnection("jdbc:sqlite:data/logs.db"); Statement s = c.createStatement()) {
            s.execute("create table srl_logs (tm integer, type integer, msg text)");
            s.execute("create table srl_signal (tm integer, status text)");
            // Rows go in out of tm order; the expected output lists them by ascending tm, each
            // line starting with its type.
            s.execute("insert into srl_logs (tm,type,msg) values (2000,1,'an error'),(1000,0,'an info')");
        }
        LogViewer.main(new String[0]);
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        waitFor(out, "2 " + df.format(new Date(1000)) + " an info\n1 " + df.format(new Date(2000)) + " an error\n");
        // srl_signal stays empty, so the viewer must report that no signal was read.
        waitFor(out, "Cannot read signal from the app");
    }
}
