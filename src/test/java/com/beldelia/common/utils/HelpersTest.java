package com.beldelia.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldelia.common.database.Database;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class HelpersTest {

    @Test
    void debuggerWritesByLevel() {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));
        try {
            Debugger.print("title", "plain");
            assertFalse(Debugger.debug("hidden"));
            assertFalse(Debugger.error("bad"));
            Debugger.info("note");
            assertFalse(Debugger.exception(new IOException("disk")));
            Debugger.debug = true;
            Debugger.print("title", "shown");
            assertFalse(Debugger.debug("visible"));
        } finally {
            Debugger.debug = false;
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals("plain\n[INFO]  note\ntitle - shown\n", o.toString());
        assertEquals("[ERROR] bad\n[ERROR] disk\n[ERROR] visible\n", e.toString());
    }

    @Test
    void databaseTypesAndEscape() {
        assertEquals("Hana", Database.typeName(Database.HANA));
        assertNull(Database.typeName(Database.SQLITE));
        assertTrue(Database.typeAllowed(Database.MSSQL));
        assertFalse(Database.typeAllowed(Database.MYSQL));
        assertEquals("ONeil", Database.escape("O'Neil"));
    }

    @Test
    void callResultJson() {
        CallResult result = CallResult.error("line one\r\n\nline \"two\"", new IOException("disk"));
        assertEquals("{\"success\":false,\"error\":\"line one line \\\"two\\\"\",\"exception\":\"IOException Cause:>disk\"}", result.json());
        assertEquals("{\"success\":true,\"error\":\"\",\"exception\":\"\"}", CallResult.success().json());
        assertEquals("{\"success\":false,\"error\":\"tab\\u0009\"}", JsonUtils.error("tab\t"));
    }

    @Test
    void timeElapsesOncePerWindow() throws InterruptedException {
        Time time = new Time();
        assertTrue(time.elaspsed(Time.MS_MINUTE));
        assertFalse(time.elaspsed(Time.MS_MINUTE));
        Thread.sleep(20);
        assertTrue(time.elaspsed(10));
    }
}
