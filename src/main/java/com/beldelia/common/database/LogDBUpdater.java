package com.beldelia.common.database;

/**
 * Gives the log database the tables that SRLogger writes and the log viewer reads. srl_signal
 * holds one row, which SRLogger only updates.
 */
public class LogDBUpdater {

    public LogDBUpdater(Database db) {
        db.executeStructuralQuery("create table if not exists srl_logs (tm integer, type integer, msg text)");
        db.executeStructuralQuery("create table if not exists srl_signal (tm integer, status text)");
        // doesExist is true once any row exists, so the seed row is inserted only on first setup.
        // The 0L is bound with setLong, and status starts as "".
        if (!db.doesExist("select tm from srl_signal"))
            db.execute("insert into srl_signal (tm,status) values (?,?)", 0L, "");
    }
}
