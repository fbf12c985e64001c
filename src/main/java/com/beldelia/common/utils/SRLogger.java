/*
 * Captures each println(String) on standard out and error, appends it to logs/logs.txt or
 * logs/errors.txt, and queues it as a row for the SQLite "logs" database. The constructor wraps
 * both streams so that each line is echoed and then put on one of two concurrent queues. Its own
 * thread drains those queues once a second, writes a heartbeat row every fifth pass, and deletes
 * rows older than 30 days about once a day. dispose restores the streams, flushes what is left and
 * closes the database after its query queue ends.
 */
package com.beldelia.common.utils;

import com.beldelia.common.app.SRApp;
import com.beldelia.common.database.DatabaseSQLite;
import com.beldelia.common.database.LogDBUpdater;
import com.beldelia.common.database.SRLogEntry;
import com.beldelia.common.database.SRQuery;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SRLogger extends Thread
{
	SimpleDateFormat df;
	/**
	 * Each queue holds about 10,000 entries at most, and lines printed while a queue is over that
	 * size are dropped.
	 */
	private ConcurrentLinkedQueue<SRLogEntry> errors=new ConcurrentLinkedQueue<SRLogEntry>();
	private ConcurrentLinkedQueue<SRLogEntry> infos=new ConcurrentLinkedQueue<SRLogEntry>();

	private DatabaseSQLite db;
	private long tick=0;
	private SRApp app;
	/**
	 * Field initializers run before the constructor body replaces the streams, so these keep the
	 * originals for dispose.
	 */
	private PrintStream out=System.out,err=System.err;
	private volatile boolean exit=false;

	public SRLogger(SRApp app){
		super("SRLogger");

		this.app=app;

		db=new DatabaseSQLite("logs");
		db.queue.setWait(2000);

		CallResult con=db.connect();
		// A failed connection is only reported, and the logger keeps running.
		if(con.error) Debugger.error("Cannot connect to log database");

		new LogDBUpdater(db);

		df= new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

		// Only println(String) is overridden, so text written with print or printf reaches the
		// console without being queued.
		System.setErr(new PrintStream(System.err){
	        public void println(String line)
	        {
				super.println(line);
				if(errors.size()>10_000) 
					return;
				// Type 1 marks errors and 0 marks infos; the viewer's query selects on exactly
				// these two values.
				errors.add(new SRLogEntry((byte)1, System.currentTimeMillis(), line));
	        }
		});

		System.setOut(new PrintStream(System.out){
	        public void println(String line)
	        {
				super.println(line);
				if(infos.size()>10_000) 
					return;
				
				infos.add(new SRLogEntry((byte)0, System.currentTimeMillis(), line));
	        }
		});

		this.start();
	}

	public void run(){
		Time t=new Time();

		while(!exit){
			// One pass per second, so with tick counting passes the heartbeat is sent about every
			// 5 s, starting with the first pass.
			Utils.sleep(Time.MS_SECONDS);
				
			this.writeErrors();
			this.writeInfos();

			if(tick % 5==0) this.signal();
			
			// The Time starts at 0, so the first pass also runs clear, and after that it runs
			// about every 24 hours.
			if(t.elaspsed(Time.MS_DAY))
				this.clear();
			
			tick++;
		}
	}

	public DatabaseSQLite database(){
		return db;
	}

	private void signal(){
		long now=System.currentTimeMillis();
		// The update has no where clause, so every existing row of srl_signal gets the latest time
		// and status; with no rows it changes nothing.
		SRQuery q=new SRQuery("update srl_signal set tm=?,status=?",now,app.status());
		db.queue(q);
	}

	private void writeErrors(){
		if(errors.isEmpty()) return;

		// The file is opened in append mode on each pass, relative to the working directory. An
		// exception ends the pass quietly, and entries still queued wait for the next one.
		try(BufferedWriter bw = new BufferedWriter(new FileWriter("logs/errors.txt",true))){
			SRLogEntry entry;
			String e;

			while(!errors.isEmpty()){
				entry=errors.poll();
				// Newlines become spaces so that each entry takes one line of the file.
				e=df.format(new Date(entry.time))+" "+entry.message.replaceAll("\n"," ");
				
				bw.write(e + "\n");
				this.addToDB(entry);
			}
		}
		catch(Exception e){}
	}

	private void writeInfos(){
		if(infos.isEmpty()) return;

		try(BufferedWriter bw = new BufferedWriter(new FileWriter("logs/logs.txt",true))){
			SRLogEntry entry;
			String e;

			while(!infos.isEmpty()){
				entry=infos.poll();
				e=df.format(new Date(entry.time))+" "+entry.message.replaceAll("\n"," ");
				
				bw.write(e + "\n");
				this.addToDB(entry);
			}
		}
		catch(Exception e){}
	}

	private void addToDB(SRLogEntry e){
		SRQuery q=new SRQuery("insert into srl_logs (tm,type,msg) values (?,?,?)",e.time,e.type,e.message);
		db.queue(q);
	}

	private void clear(){
		long now=System.currentTimeMillis();
		now=now-Time.MS_MONTH;
		// The cutoff is now minus 30 × 86,400,000 = 2,592,000,000 ms.
		SRQuery q=new SRQuery("delete from srl_logs where tm<"+now);
		db.queue(q);
	}


	public void dispose(){
		// The thread sees the flag at the end of its current pass; dispose flushes the queues
		// itself instead of waiting.
		exit=true;
		try{
			// Restoring the streams first means later println calls no longer queue entries after
			// the final flush.
			System.setOut(out);
			System.setErr(err);
		}catch(Exception e){}

		this.writeErrors();
		this.writeInfos();

		// The queue runs its last pass before it ends, so the entries just queued reach the database.
		db.queue.dispose();
		try{ db.queue.join(); }catch(InterruptedException e){}
		db.close();
	}
}
