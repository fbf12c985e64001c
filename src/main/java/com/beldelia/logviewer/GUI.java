/*
 * Static access to the viewer window: init builds a GUIMain unless the JVM is headless, and log
 * and status forward to it. Without a display, log prints the message and status does nothing.
 */
package com.beldelia.logviewer;

import com.beldelia.common.database.SRLogEntry;

import java.awt.GraphicsEnvironment;

public class GUI{	
	public static boolean available=false;
	public static LogViewer manager;
	public static GUIMain frame;


	public static boolean init(LogViewer gm){
		manager=gm;
		available=!GraphicsEnvironment.isHeadless();

		if(!available){
			System.out.println("GUI is not available");
			return false;
		}

		frame=new GUIMain(gm);
		return true;
	}

	public static void log(SRLogEntry log){
		if(available) frame.log(log);
		else 	System.out.println(log.message);
	}

	public static boolean status(String status,boolean good){
		if(available) frame.status(status,good);
		// The flag is returned so that readSignal can return this call directly.
		return good;
	}

	/**
	 * An interrupt prints its stack trace and returns false early.
	 */
	public static boolean sleep(long ms){
		try{
			Thread.sleep(ms);
		}
		catch(InterruptedException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
