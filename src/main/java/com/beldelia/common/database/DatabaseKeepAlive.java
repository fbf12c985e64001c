/*
 * Background thread, started by its constructor, that every two minutes writes a fresh value into
 * sr_dummy.keepalive so the Database's shared connection keeps receiving traffic. The loop never
 * ends. If the connection is closed, it reconnects first and skips the tick when that fails.
 */
package com.beldelia.common.database;

import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.SRCloser;
import com.beldelia.common.utils.Utils;

import java.sql.Connection;
import java.sql.Statement;

public class DatabaseKeepAlive extends Thread {
    private Database db;
    private long keepAliveTime = 120000;

    public DatabaseKeepAlive(Database db) {
        this.setName("BeldeLia-DatabaseKeepAlive - " + db.name);
        this.db = db;
        start();
    }

    @Override
    public void run() {
        while (true) {
            Utils.sleep(keepAliveTime);
            sendTick();
        }
    }

    private void sendTick() {
        // A timestamp plus 100 random characters makes each update write a new value.
        String str = Utils.timeStamp()+"_"+Utils.randomString(100);
        String command = "update sr_dummy set keepalive='"+str+"'";
        Connection conn = db.conn;
        Statement stmt = null;
        try {
            if (conn.isClosed())
                if (db.connect().error) return;
            // Reads db.conn again rather than the local copy, because connect may have replaced
            // the connection.
            stmt = db.conn.createStatement();
            stmt.executeUpdate(command);
            Debugger.print("Database KeepAlive:"+str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SRCloser.close(stmt);
    }

}
