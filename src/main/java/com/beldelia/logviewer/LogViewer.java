/*
 * Log viewer program that polls the SQLite "logs" database once per second. New srl_logs rows go
 * to the GUI with their id and formatted date, and the srl_signal row decides whether the service
 * is shown as running. lastLogTime holds the time of the last shown row, so each poll asks only
 * for newer ones. Polling pauses while read is false, which the tray sets when the window is
 * hidden. Garbage collection is requested every four hours, starting on the first pass.
 */
package com.beldelia.logviewer;

import com.beldelia.common.database.DatabaseSQLite;
import com.beldelia.common.database.QueryResult;
import com.beldelia.common.database.SRLogEntry;
import com.beldelia.common.utils.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogViewer extends Thread
{
	SimpleDateFormat df,dfTime;

	DatabaseSQLite db;
	private long lastLogTime=0;
	private volatile boolean read=true;
	private long tick=0;

	public String name="BeldeLia Log Viewer";

	public LogViewer(String[] args){
		// An optional first argument is added to the thread name and title, so "x" gives "BeldeLia
		// Log Viewer:x".
		super("BeldeLia Log Viewer"+(args.length>0?":"+args[0]:""));

		// name has to be final before GUI.init, because GUIMain and TrayManager read it for the
		// window title and tray tooltip.
		this.name+=(args.length>0?":"+args[0]:"");

		GUI.init(this);

		db=new DatabaseSQLite("logs");
		// The result of connect is not checked.
		db.connect();
	
		df= new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		dfTime= new SimpleDateFormat("HH:mm:ss");

		this.start();
	}

	public void run()
	{
		// If the first read fails, the thread ends and no polling follows, but the window stays
		// open.
		if(!readLogs()) return;
		Time t=new Time();

		while(true){
			if(read){
				readLogs();
				readSignal();
			}
				
			tick++;
			if(tick%10==0)
				db.tick();

			if(t.elaspsed(Time.MS_HOUR*4)){
				GUI.log(new SRLogEntry((byte)0,System.currentTimeMillis(),"System.GC"));
				System.gc();
			}
			 
			GUI.sleep(Time.MS_SECONDS);
		}
	}
	

	private boolean readLogs(){
		// latest 50 infos (type 0) and latest 50 errors (type 1) newer than the last read entry
		String q="select * from (select ROWID,tm,type,msg from srl_logs where tm>? and type=0 order by tm desc limit 50) "+
				 "union "+
				 " select * from (select ROWID,tm,type,msg from srl_logs where tm>? and type=1 order by tm desc limit 50) "+
				 " order by tm";

		// Both placeholders get the same cutoff; starting from 0, the first read shows the latest
		// 50 of each type.
		QueryResult res=db.select(q, lastLogTime , lastLogTime );

		if(res.error){
			res.close();
			return this.error("Cannot read log database:"+ res.errorMessage);
		}
		
		String msg,date;
		SRLogEntry log;

		while(res.next()){
			log=new SRLogEntry();
			log.type=res.getByte("type");
			log.time=res.getLong("tm");
			log.id=res.getLong("ROWID");

			msg=res.getString("msg");

			date=df.format(new Date(log.time));
			msg=msg.replaceAll("\n"," ");

			log.message= log.id + " "+ date +" " + msg;
			GUI.log(log);
			// Rows come in ascending tm order, so this ends at the newest time; rows written later
			// with that same tm fail the tm>? test and are skipped.
			this.lastLogTime=log.time;
		}

		res.close();
		return true;		
	}


	private boolean error(String msg){
		SRLogEntry log=new SRLogEntry((byte)1,System.currentTimeMillis(),msg);
		GUI.log(log);
		GUI.status(log.message, false);
		return false;
	}
	

	private boolean readSignal(){
		QueryResult res=db.select("select tm,status from srl_signal");

		try{

			if(res.error) return this.error(res.errorMessage);
			if(res.isEmpty()) return this.error("Cannot read signal from the app");

			res.next();

			long tt=res.getLong("tm");
			String status=res.getString("status");

			// A signal older than 10 s counts as not running; SRLogger refreshes it about every 5
			// s.
			if(tt<(System.currentTimeMillis()-(Time.MS_SECONDS*10)))
				return GUI.status("Service is not running",false);
			
			return GUI.status(" Service is running. ["+ status + "] -----" + dfTime.format(new Date(tt)),true);
		}
		catch(Exception e){
			// Errors raised while reading fields are shown as status too, and the finally block
			// closes the result on every return path.
			return this.error(e.getMessage());
		}
		finally{
			res.close();
		}
	}

	/**
	 * TrayManager calls this when it shows or hides the window.
	 */
	public void read(boolean r){
		this.read=r;
	}

	public static void main(String[] args){
		new LogViewer(args);
	}
}
