package com.beldelia.common.database;

/**
 * One log line; type 0 is info, 1 is error.
 */
public class SRLogEntry {
    public byte type;
    public long time;
    public long id;
    public String message;

    public SRLogEntry() {
    }

    public SRLogEntry(byte type, long time, String message) {
        this.type = type;
        this.time = time;
        this.message = message;
    }
}
