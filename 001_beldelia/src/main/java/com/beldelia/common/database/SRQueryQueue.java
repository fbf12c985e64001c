package com.beldelia.common.database;

import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.Utils;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SRQueryQueue extends Thread {

	private Database db;
	private ConcurrentLinkedQueue<SRQuery> queries = new ConcurrentLinkedQueue<>();
	/**
	 * Delay in ms between passes; the first pass also waits this long.
	 */
	private long wait = 5000;
	
	public SRQueryQueue(Database db) {
		super("BeldeLia-SRQueryQueue - " + db.name);
		this.db = db;
	}
	
	
	public void add(SRQuery query) {
		queries.add(query);
	}
	
	public void addAll(List<SRQuery> queries) {
		this.queries.addAll(queries);
	}
	
	public void setWait(long millis) {
		wait = millis;
	}
	
	/**
	 * Drains everything queued, including queries added during the pass. Execution errors are
	 * logged only for queries marked debug.
	 */
	private void executeQueries() {
		SRQuery q = queries.poll();
		QueryResult r;
		while(q!=null) {
			r = db.execute(q.query, q.values);
			if (q.debug) {
				Debugger.debug(q.query);
				if (r.error) {
					Debugger.debug(r.errorMessage);
				}
			}
			q = queries.poll();
		}
	} 
	
	@Override
	public void run() {
		// Never exits, and the thread is not a daemon, so it keeps the JVM alive.
		while (true) {
			Utils.sleep(wait);
			try { executeQueries(); } catch (Exception e) {e.printStackTrace();}
		}
	}
	
}
