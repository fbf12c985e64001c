/*
 * Static console helpers print tagged messages to standard out or error, and the debug flag
 * decides whether titles and stack traces appear. init creates an SRLogger, which wraps both
 * streams, so from then on most of these prints are also written to the log files and the log
 * database; dispose stops that logger.
 */
package com.beldelia.common.utils;

import com.beldelia.common.app.SRApp;

public class Debugger
{
	public static boolean debug=false;

	public static boolean print(String title,String msg)
	{
		// The title is only shown in debug mode.
		if(debug)
			System.out.println(title+" - "+msg);
		else
			System.out.println(msg);
		return true;	
	}

	public static boolean print(String msg)
	{
		System.out.println(msg);
		return true;
	}

	public static boolean error(String msg){
		System.err.println("[ERROR] "+msg);
		return false;
	}

	public static boolean error(Throwable e){
		System.err.println("[ERROR] " + e.getMessage());
		return false;
	}

	public static void info(String msg){
		System.out.println("[INFO]  " + msg);
	}

	public static boolean log(String msg){
		System.out.println("[INFO]  " + msg);
		return true;
	}

	/**
	 * Prints nothing unless debug is set, and returns false either way.
	 */
	public static boolean debug(Throwable e){
		if(!debug) return false;
		e.printStackTrace();
		return false;
	}

	public static boolean debug(String msg){
		if(!debug) return false;
		System.err.println("[ERROR] " + msg);
		return false;
	}

	public static boolean trace(Throwable e)
	{
		e.printStackTrace();
		return false;
	}

	/**
	 * Prints the class, method and line of every frame, but not the exception message.
	 */
	public static boolean traceAllLines(Throwable e){
		StackTraceElement ele[]= e.getStackTrace();
		StackTraceElement now;
		for(int i=0;i<ele.length;i++){
			now=ele[i];
			System.err.println(now.getClassName() + " " + now.getMethodName() + " " + now.getLineNumber());
		}
		return false;
	}

	public static boolean exception(Throwable e){
		if(debug){
			e.printStackTrace();
		}else{
			System.err.println("[ERROR] " + e.getMessage());
		}
		return false;
	}

	public static SRLogger logger;

	/**
	 * A logger created by an earlier call is replaced without being disposed.
	 */
	public static void init(SRApp app){
		logger=new SRLogger(app);
	}

	public static void dispose(){
		if(logger!=null) logger.dispose();

		logger=null;
	}

}
