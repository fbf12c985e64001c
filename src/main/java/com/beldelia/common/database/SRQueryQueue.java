/*
 * Background writer thread. Any thread can add SRQuery objects to its concurrent queue, and every
 * wait milliseconds the thread drains them one at a time through db.execute. The caller must start
 * the thread; dispose ends the loop only after the current sleep and drain finish.
 */
package com.beldelia.common.database;

import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.Utils;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SRQueryQueue extends Thread {
    private Database db;
    private ConcurrentLinkedQueue<SRQuery> queries = new ConcurrentLinkedQueue<>();
    /**
     * Default of five seconds between drains; setWait applies from the next sleep onward.
     */
    private long wait = 5000;
    private volatile boolean exit = false;

    public SRQueryQueue(Database db) {
        super("BeldeLia-SRQueryQueue - " + db.name);
        this.db = db;
    }

    public void add(SRQuery query) {
        this.queries.add(query);
    }

    public void addAll(List<SRQuery> queries) {
        this.queries.addAll(queries);
    }

    public void setWait(long wait) {
        this.wait = wait;
    }

    /**
     * Keeps polling until the queue is empty, so queries added during a drain run in the same
     * pass. A failed query is not retried, and its error is reported only when debug is set.
     */
    private void executeQueries() {
        SRQuery q = queries.poll();
        while (q != null) {
            QueryResult result = db.execute(q.query, q.values);
            if (q.debug) {
                Debugger.info(q.query);
                if (result.error) Debugger.debug(db.name + " - " + result.errorMessage);
            }
            q = queries.poll();
        }

    }

    @Override
    public void run() {
        while (!exit) {
            Utils.sleep(wait);
            // Catching here keeps the thread alive when a single drain throws.
            try {
                executeQueries();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dispose() {
        exit = true;
    }

}
